package com.brimeza.ivuelosp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/* Keeps the process, and with it the widgets' data in Repo, alive while widgets exist */
public class iVuelosService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
