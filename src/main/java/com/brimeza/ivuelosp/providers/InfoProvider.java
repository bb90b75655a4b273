package com.brimeza.ivuelosp.providers;

import android.content.Context;

import com.brimeza.ivuelosp.object.Flight;
import com.brimeza.ivuelosp.object.FlightData;
import com.brimeza.ivuelosp.object.ResultData;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Clase base abstracta que implementa los procedimientos generales para obtener la información del proveedor
 * correspondiente. Habría que crear una nueva clase si se quiere obtener de una nueva fuente.
 */
public abstract class InfoProvider {
	
	private String numflight = "";
	private String link = "";
	private FlightData fliData = new FlightData();   // Ida sin escala / Escala origen.
	private FlightData fliData2 = new FlightData();  // Escala destino.
	private int numVuelo = 1;  // Ida.
	private boolean scale = false;
	/**
	 * GetInfoFlight reads this after each fetch and retries while it is true.
	 */
	public boolean exception = false;
	
	/**
	 * @param numflight Número de vuelo. propio del proveedor.
	 */
	public void setNumflight(String numflight) {
		this.numflight  = numflight;
		// The number is copied only into the first leg's data, whatever numVuelo is.
		this.fliData.setNumflight(numflight);
	}
	
	/**
	 * @return Número de vuelo propio del proveedor.
	 */
	public String getNumflight() {
		return numflight;
	}
	
	/**
	 * Resetaremos los datos de los dos objetos FlightData para futuras llamadas,
	 * y desactivaremos la opción escala.
	 */
	public void resetData() {
		// numVuelo and link are not reset here. GetInfoFlight checks the link after this call, so
		// a stored link survives between calls.
		this.fliData.clearData();
		this.fliData2.clearData();
		this.scale = false;
	}
	
	/**
	 * @return Datos del tramo indicado por numVuelo.
	 */
	public FlightData getFliData() {
		// 1 selects the first leg; any other value selects the second. The first leg is returned
		// until setNumVuelo changes it.
		if (this.numVuelo==1)
			return this.fliData;
		else
			return this.fliData2;
	}
	
	/**
	 * Si es un vuelo con escala, al procesarlo, se indicaría el número de tramo.
	 * @param numVuelo Número de vuelo a procesar.
	 */
	public void setNumVuelo(int numVuelo) {
		this.numVuelo  = numVuelo;
	}
	
	/**
	 * Se indica que el vuelo procesado es con escala.
	 * @param scale Vuelo con escala / Vuelo sin escala.
	 */
	public void setScale(boolean scale) {
		this.scale = scale;
	}
	
	/**
	 * @return Vuelo con escala.
	 */
	public boolean isScale() {
		return this.scale;
	}

	/**
	 * Se inserta el link al vuelo / recurso para ser procesado posteriormente. */
	public void setLink(String link) {
		this.link  = link;
	}
	
	/**
	 * @return Link.
	 */
	public String getLink() {
		return this.link;
	}
	
	/**
	 * Se implementaría uno por proveedor.
	 * @param context Contexto de referencia.
	 * @param steps Pasos de la barra de progreso (0: tres).
	 */
	public abstract void getDataFromFlight(Context context, int steps);
	
	/**
	 * Se implementaría uno por proveedor.
	 * @param airport Aeropuerto.
	 * @param sort Orden de la búsqueda.
	 * @param country País elegido.
	 * @param filter Filtro.
	 * @param typeFilter Tipo de filtro (0 ninguno, 1 destino, 2 compañía, 3 terminal).
	 * @param m_flights Array de vuelos a rellenar.
	 * @param context Contexto de referencia
	 */
	public abstract void getDataFromAirport(String airport, String sort, 
		String country, String filter, String typeFilter, ArrayList<Flight> m_flights, Context context);
	
	/**
	 * Se implementaría uno por proveedor.
	 * @param sUrl URL de la que obtener los datos.
	 * @param context Contexto de referencia.
	 */
	public abstract void getDataFromFlightDirect(String sUrl, Context context);
	
	/**
	 * Se crea y se devuelve un objeto httppost para ser utilizado en las llamadas al WebService.
	 * @param url Url de la que obtener la información
	 * @param nameValuePairs Parámetros necesarios para procesar correctamente la llamada.
	 * @return Objeto Httppost con la info necesaria para la llamada.
	 */
	protected HttpPost getHttppost(String url, ArrayList<NameValuePair> nameValuePairs) {
		
		HttpPost httppost = new HttpPost(url);
        HttpEntity formEntity;
        try {
        	formEntity = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			// The entity uses the default form charset, which is always supported, so this is
			// treated as unreachable.
			throw new AssertionError(e);
		} 
        CodeUtils.addHeader(httppost);
        // The form content type is added as an explicit header as well as being carried by the
        // entity.
        httppost.addHeader(formEntity.getContentType());
        httppost.setEntity(formEntity);
		
		return httppost;
	}
	
	/**
	 * Extrae el texto comprendido entre dos marcas.
	 * @param sHtml String con los datos a procesar.
	 * @param sBegin Marca de inicio para procesar el String.
	 * @param sEnd Marca de final para procesar el String.
	 * @param index Posición inicial del String desde donde procesarlo.
	 * @return Resultado con el texto encontrado y la posición de la marca final.
	 */
	protected ResultData getParseContent(String sHtml, String sBegin, String sEnd, int index) {
		
		int iIni;
		int iFin;
		String sResultado = "";
		ResultData rs = new ResultData();
		
		iIni=sHtml.indexOf(sBegin,index); 
		if (iIni>=0)
		{		
			// The end mark is searched only after the begin mark. For "<b>AB</b>" with "<b>",
			// "</b>" and index 0, iIni is 0, iFin is 5, the result is "AB" and end is 5, which
			// callers can pass as the next index.
			iFin = sHtml.indexOf(sEnd,iIni+sBegin.length());
			// If either mark is missing, the ResultData is returned without result or end set.
			if (iFin>0)
			{	
				sResultado = sHtml.substring(iIni+sBegin.length(), iFin);
				rs.setResult(sResultado);
				rs.setEnd(iFin);
			}
		}
			
		return rs;
	}
	
}
