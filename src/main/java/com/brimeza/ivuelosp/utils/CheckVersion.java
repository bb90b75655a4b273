package com.brimeza.ivuelosp.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.Connection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Asks the maker's site for the lowest version still served: an older app stops its service.
 * Then the stop message, or the rating dialog (which decides by itself whether to ask).
 */
public class CheckVersion extends AsyncTask<Void, Void, Void> {

	private Context context;

	public CheckVersion(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			HttpResponse response = Connection.getConn().execute(
					new HttpGet("http://www.flightapp.example/ivuelos/version.txt"));
			String data = CodeUtils.readInputStream(response.getEntity().getContent());
			if (response.getStatusLine().getStatusCode() == 200)
				Repo.STOP_SERVICE = CodeUtils.getVersionCode(context) < Integer.parseInt(data.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		if (Repo.STOP_SERVICE)
			CodeUtils.stopService(context);
		else
			CodeUtils.showActivity(context, "dialog.VoteActivity");
	}
}
