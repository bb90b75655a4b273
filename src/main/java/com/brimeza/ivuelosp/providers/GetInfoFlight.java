package com.brimeza.ivuelosp.providers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.iVuelosActivity;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.util.Calendar;

/**
 * Clase con la tarea Asíncrona para obtener los datos de un vuelo según número de vuelo.
 */
public class GetInfoFlight extends AsyncTask<String, Void, Void>{
	
	/**
	 * Interface para definir el Listener que se lanza para indicar que se ha cargado la información del vuelo.
	 */
	public interface OnInsertFlightListener{
		public abstract void onInsertFlightLoaded(String numFlight);
	}
	
	private Context context;
	private boolean refresh = false;
	private OnInsertFlightListener onInsertFlightLoaded = null;
	
	/**
	 * Constructor de la clase.
	 * @param context Contexto, debe implementar la interface OnInsertFlightListener.
	 */
	public GetInfoFlight(Context context) {
		this.context = context;
		this.onInsertFlightLoaded = (OnInsertFlightListener)context;
	}
	
	@Override
	protected void onPreExecute() {

		if (Repo.infPrv== null)
			CodeUtils.getLocationUser(context);

		// Obtenemos la conexión.
		Connection.getConn();				
	}
	
	@Override
	protected Void doInBackground(String... params) {
		
		// The first parameter is always the refresh flag. With one parameter the flight comes from
		// the number or link already stored in the provider; with two, the second is the link.
		if (params[0].equals("true"))
			refresh = true;
		
		// Reseteamos los datos.
		Repo.infPrv.resetData();
		
		// Un parámetro y sin link: buscamos por número de vuelo.
		if (params.length==1 && Repo.infPrv.getLink().equals("")) { 

			// A retry happens only when the provider reports an exception. Each failed attempt
			// sends an analytics event. After three failures the data stays as the failed call
			// left it.
			for (int i=0;i<3;i++) { // Máximo 3 intentos.
				// Obtenemos los datos del vuelo.
				Repo.infPrv.getDataFromFlight(context, 0);
				
				if (!Repo.infPrv.exception)
				{
					// Weather is fetched only when a company was parsed. It runs inside
					// doInBackground, so it stays off the UI thread.
					if (!Repo.infPrv.getFliData().getCompany().equals(""))
						GetWeatherInformation();
					break;
				}
				
				CodeUtils.sendEventGoogleAnalystics(context, "RETRY_GET_DATA_1", Repo.infPrv.getNumflight());
			}
		}

		// Un parámetro y con link: usamos el link guardado.
		if (params.length==1 && !Repo.infPrv.getLink().equals("")) { 

			for (int i=0;i<3;i++) { // Máximo 3 intentos.
				// Obtenemos los datos del vuelo.
				Repo.infPrv.getDataFromFlightDirect(Repo.infPrv.getLink(),context);

				if (!Repo.infPrv.exception) 
				{
					if (!Repo.infPrv.getFliData().getCompany().equals(""))
						GetWeatherInformation();
					
					break;
				}
					
				CodeUtils.sendEventGoogleAnalystics(context, "RETRY_GET_DATA_2", Repo.infPrv.getNumflight());
			}
		}
		
		// Dos parámetros: el segundo es el link del vuelo.
		if (params.length==2) { 
			
			for (int i=0;i<3;i++) { // Máximo 3 intentos.
				// Obtenemos los datos del vuelo.
				Repo.infPrv.getDataFromFlightDirect(params[1],context);	

				if (!Repo.infPrv.exception)
				{
					if (!Repo.infPrv.getFliData().getCompany().equals(""))
						GetWeatherInformation();
					
					return null;
				}
					
				CodeUtils.sendEventGoogleAnalystics(context, "RETRY_GET_DATA_3", Repo.infPrv.getNumflight());
			}
		}
		
		return null;
	}
	
	@Override
    protected void onPostExecute(Void unsed) {
		Intent intent=null;

    	// On refresh, no screen is opened and no error is shown, but the loading dialog below is
    	// still closed.
    	if (!refresh) {
    		// The flight counts as found only if both company and origin2 are non-empty. Anything
    		// else is reported as not existing.
    		if (!Repo.infPrv.getFliData().getCompany().equals("")
    				&& !Repo.infPrv.getFliData().getOrigin2().equals("")) {
	    		// Mostramos la información del vuelo.
	    		intent = new Intent();
	    		intent.putExtras(CodeUtils.buildDataToInfor(Repo.infPrv.getFliData()));
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		CodeUtils.showActivity(context,"FlightDetailsActivity",intent);
	    		
	    		// Si tenemos código para la notificación de inserción de vuelo, lo lanzamos.
	    		if (onInsertFlightLoaded!=null)
	    			onInsertFlightLoaded.onInsertFlightLoaded(Repo.infPrv.getFliData().getNumflight());
    		}
    		else
    		{	
    			Calendar calendar = Calendar.getInstance();
    			String onlyDate = CodeUtils.buildStringDate(calendar);
    			String searchDate;
    			
				// An empty search date means today, so the message shows today's date.
				if (iVuelosActivity.dateSearch.equals(""))
					searchDate = onlyDate;
				else
					searchDate = iVuelosActivity.dateSearch;
				
    			String msg=context.getString(R.string.msgErrorNotExits) + " " + searchDate;

    			Toast.makeText(context, msg,Toast.LENGTH_LONG).show();
    			
    			CodeUtils.sendEventGoogleAnalysticsEx(context, "NOT_EXITS", 
    					Repo.infPrv.getNumflight(),
    					searchDate);
    		}
    	}

    	// Cerramos el diálogo de carga de datos.
		if (Repo.loadingHandler!=null)
			Repo.loadingHandler.sendEmptyMessage(1000);
    }
	
	/**
	 * Se obtiene información del tiempo para los datos del vuelo actual.
	 */
	private void GetWeatherInformation() {
		WeatherProviderWWO wwo = new WeatherProviderWWO();
		wwo.runGetInformation(Repo.infPrv.getFliData(),context);		
	}
	
}
