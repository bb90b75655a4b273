/*
 * Holds application-wide state in public static fields that any class can read or overwrite: the
 * package name, an InfoProvider, paging counters, widget data, a notification id, an analytics
 * tracker, the version name, a stop flag, a loading Handler, a flight-insert listener and a
 * language code.
 */
package com.brimeza.ivuelosp.object;

import android.os.Handler;

import com.brimeza.ivuelosp.providers.GetInfoFlight;
import com.brimeza.ivuelosp.providers.InfoProvider;
import com.brimeza.ivuelosp.utils.DataWidget;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Repo {

	public static String NamePackage="com.brimeza.ivuelosp";
	
	public static InfoProvider infPrv;

	public static String countryCode="";
	public static int MAX_RECENT=20;
	public static boolean departure=false;
	public static int page=1;
	public static int maxpages=1;
	public static boolean googlePosition=false;
	
	//Widgets Utils
	public static DataWidget dataWidgets=new DataWidget();
	public static boolean widgetsStop=false;
	public static int idNotifi=4;
	
	//Gogle Anaytics
	public static GoogleAnalyticsTracker tracker=null;
	
	//Version Application
	public static String versionName="";
	
	//Stop Service
	public static boolean STOP_SERVICE=false;
	//Handler para manejar el estado de la carga de datos
	public static Handler loadingHandler=null;
	
	/**
	 * Stays null, like tracker and loadingHandler, until other code assigns it, so callers need a
	 * null check before using it.
	 */
	public static GetInfoFlight.OnInsertFlightListener  insertFlightListener=null;
	
	//For languages translate
	public static String lang;
}
