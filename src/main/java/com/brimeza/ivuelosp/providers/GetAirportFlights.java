package com.brimeza.ivuelosp.providers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Flight;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.util.ArrayList;

/**
 * Clase con la tarea Asíncrona para obtener los vuelos según aeropuerto (y Origen / Destino).
 */
public class GetAirportFlights extends AsyncTask<String, Void, Void>{
	
	/**
	 * Interface para definir el Listener que se lanza para indicar que se ha cargado el array de vuelos.
	 */
	public interface OnFlightsListener{
		public abstract void onFlightsLoaded(ArrayList<Flight> flights);
	}
	
	private Context context;
	private ArrayList<Flight> m_flights = null;
	private OnFlightsListener onFlightsLoaded = null;
	
	/**
	 * Constructor.
	 * @param context Contexto, debe implementar el Listener anterior.
	 * @param flights Array de vuelos.
	 */
	public GetAirportFlights(Context context, ArrayList<Flight> flights) {
		this.context = context;
		this.m_flights = flights;
		// The context must implement OnFlightsListener, or construction fails with a
		// ClassCastException. The context is also used for the Toast and the provider calls.
		this.onFlightsLoaded = (OnFlightsListener)context;
	}
	
	@Override
	protected void onPreExecute() {
		// This runs on the UI thread before doInBackground, which dereferences Repo.infPrv without
		// a null check.
		if (Repo.infPrv == null)
			CodeUtils.getLocationUser(context);

		// Obtenemos la conexión.
		Connection.getConn();			
	}
	
	@Override
	protected Void doInBackground(String... params) {
		
		// Limpiamos, por si tuvo anteriormente información.
		Repo.infPrv.getFliData().clearData();
		
        // The params must be, in order: airport, sort, country, filter and typeFilter, so at least
        // five are needed. The list is filled here off the UI thread and only read back in
        // onPostExecute.
        Repo.infPrv.getDataFromAirport(params[0],params[1],params[2],params[3],params[4],m_flights,
        		context);

        return null;
	}
	
	@Override
    protected void onPostExecute(Void unsed) {

        // Cerramos el diálogo de carga de datos.
		if (Repo.loadingHandler!=null)
			Repo.loadingHandler.sendEmptyMessage(1000);
		
		// An empty result still reaches the listener after the Toast, so the caller always gets
		// the list, possibly empty.
		if (m_flights.size()==0)
			Toast.makeText(context, context.getString(R.string.NoFlights), Toast.LENGTH_LONG).show();
		
    	// Si tenemos código para la notificación de carga de vuelos, la lanzamos.
    	if (onFlightsLoaded!=null)
    		onFlightsLoaded.onFlightsLoaded(m_flights);
    }
	

}
