package com.brimeza.ivuelosp.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.SetupWidgetActivity;
import com.brimeza.ivuelosp.object.FlightData;
import com.brimeza.ivuelosp.object.MyDataWidget;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Refreshes one app widget. The widget id is passed as params[0]. The task blanks the widget,
 * waits for any other widget's refresh to finish, then loads the flight into the shared
 * Repo.infPrv. It then draws delays, schedules warnings and reports changes.
 */
public class GetInfoFlightWidget extends AsyncTask<String, Void, Void>{
	
	/** Data flight **/
	FlightData data;
	
	/** The context. */
	private Context context;
	
	/** Alarm. */
	PendingIntent pendingIntentAnimation;
	
	/**This widget number*/
	private int idWidget = 0;
	
	/**Ensure that the Downloads complete before the next********/
	private final ReentrantLock lock = new ReentrantLock();
	
	/** Create a backup data variable. */
	//Used to control any changes in flights info
	MyDataWidget backupData = new MyDataWidget();
	
	/**
	 * Constructor for the class
	 * @param context
	 */
	public GetInfoFlightWidget(Context context){
        super();
        this.context = context;
    }

	@Override
    protected void onPreExecute() {
        Connection.getConn();
    }
    
    @Override
    protected Void doInBackground(String... params) {
    	
    	// params[0] must be a decimal widget id, or parseInt throws NumberFormatException before
    	// anything is drawn.
    	idWidget = Integer.parseInt(params[0]);
    	
		//Clear data first
	    RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);
		updateViews.setTextViewText(R.id.labelUpdate, "--:--");
		updateViews.setTextViewText(R.id.labelOrig, "");
		updateViews.setTextViewText(R.id.labelDes, "");
		updateViews.setTextViewText(R.id.labelOrigTime, "");
		updateViews.setTextViewText(R.id.labelDesTime, "");
		updateViews.setTextViewText(R.id.labelStatus, "");
		updateViews.setTextViewText(R.id.labelDate, "");
		updateViews.setTextViewText(R.id.labelDesTimeDelay, "");
		updateViews.setTextViewText(R.id.labelOrigTimeDelay, "");
		// The flight code is kept while everything else is blanked, so the widget still shows
		// which flight is loading.
		updateViews.setTextViewText(R.id.labelCode, Repo.dataWidgets.getFlycode(idWidget));
		//No visible the refresg and Info button
		updateViews.setViewVisibility(R.id.bt_refresh, View.INVISIBLE);
		updateViews.setViewVisibility(R.id.bt_info, View.INVISIBLE);
		// This is pushed at once, so the cleared widget and hidden buttons are visible during the
		// wait and download. Only the found-flight branch of onPostExecute makes the buttons
		// visible again.
		Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);
		
		//Ensure that the Downloads complete before the next
		lock.lock();
		// Each task has its own lock, so ordering between widgets rests on Repo.widgetsStop. It is
		// set true below and cleared only in onPostExecute, so a task waits here until the
		// previous one has posted its result.
		while(Repo.widgetsStop) {
		    // This task cannot finish while it is still inside doInBackground, so get() times out
		    // after one second. Its exceptions are ignored, and the loop ends only when the flag
		    // turns false.
		    try {
		    	get(1000, TimeUnit.MILLISECONDS);
		    }catch (InterruptedException | ExecutionException | TimeoutException e) {
		    	}
		}
		// The flag is claimed before Repo.infPrv is touched, because that provider is shared by
		// every widget.
		Repo.widgetsStop = true;
    	
		Repo.infPrv.setNumflight(Repo.dataWidgets.getFlycode(idWidget));
    	Repo.infPrv.setLink("");
    	
    	//Start the animation
    	startAnimation();
    	
    	//Create a backup data variable.
 		backupData.setFliData(Repo.dataWidgets.getfliData(idWidget));

		// The backup was taken above, before this fetch and the store below, so checkData compares
		// the previous data against the new data. Data is cleared first, so a fetch that fails all
		// three tries leaves an empty company and is shown as not found.
		Repo.infPrv.getFliData().clearData();
		// Up to 3 attempts are made, stopping at the first one without an exception. Each failed
		// attempt logs an analytics event.
		for(int i = 0; i < 3; i++){
			Repo.infPrv.getDataFromFlight(context, 0);
			//Detect any exception
			if(!Repo.infPrv.exception){
				break;
			}else{
				CodeUtils.sendEventGoogleAnalystics(context,"RETRY_GET_DATA_1", Repo.infPrv.getNumflight());
			}
		}
		
		//Set the data to the original file
		Repo.dataWidgets.setfliData(idWidget, Repo.infPrv.getFliData());
		//Retrieve data
		data = Repo.dataWidgets.getfliData(idWidget);
		
		//Finally using the status estimate at this time
		data.setStatus(CodeUtils.getStatusFlight(data.getStatus(),
				data.getOriTimeGate(), data.getOriTimeRunWay(),
				data.getDesTimeGate(), data.getDesTimeRunWay()));

	    // An empty company means the flight was not found, so weather is fetched only for flights
	    // that exist.
	    if(!Repo.infPrv.getFliData().getCompany().equals("")){
	    	GetWeatherInformation();
		}
	    
	    //Release the lock
    	lock.unlock();
    	
    	//Stop the animation
    	stopAnimation();
		
		// The animation alarm is cancelled only after the download and weather calls return, so it
		// keeps firing for their whole duration.
		return null;
    }

    
	@Override
	protected void onPostExecute(Void unsed) {
		// This runs on the UI thread, which the Toasts shown by the helpers rely on.
		// Repo.widgetsStop is cleared below on both branches, which releases the next waiting
		// task.
		RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);

		//Check if the flight exists
	 	if (data.getCompany().equals("")) { 
			//If not exist no update anymore
			//Get day and hour
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			// Today's date in dd/MM/yyyy form is appended to the not-found message.
			String currentTime = df.format(new Date());
			//Mostrarlo en la pantalla
			updateViews.setTextViewText(R.id.labelOrig, context.getString(R.string.msgErrorNotExits2)+" "+currentTime);
			//Make it invisible
			updateViews.setViewVisibility(R.id.animation, View.INVISIBLE);
 		}
	 	else{
	 		//Set the information in the widget    	
			updateViews.setTextViewText(R.id.labelOrig,CodeUtils.myLowString(data.getOrigin()));
			updateViews.setTextViewText(R.id.labelDes,CodeUtils.myLowString(data.getDestination()));
			updateViews.setTextViewText(R.id.labelOrigTime, data.getOriTimeScheduled());
			updateViews.setTextViewText(R.id.labelDesTime, data.getDesTimeScheduled());
			updateViews.setTextViewText(R.id.labelCode, data.getNumflight());
			updateViews.setTextViewText(R.id.labelDate, data.getOridate());
			
			//Make visible the buttons
	 		updateViews.setViewVisibility(R.id.bt_refresh, View.VISIBLE);
			updateViews.setViewVisibility(R.id.bt_info, View.VISIBLE);
	 		
			//Calculate the delays
			calculateDelays(updateViews);

			//Post the status updated
			updateViews.setTextViewText(R.id.labelStatus, data.getStatus());
			
			//Raise the warning flag
			raiseWarm();
			
			//Modify the alarm timer
			if(Repo.dataWidgets.getUpdatePeriod(idWidget) > 0){
				// The timer icon replaces the animation only when periodic updates are on. An
				// update period of 0 or less hides it.
				updateViews.setImageViewResource(R.id.animation, R.drawable.timerw);
			}else{
				updateViews.setViewVisibility(R.id.animation, View.INVISIBLE);
			}
			
			//Store the flight number of the widget in the local database
			SetupWidgetActivity.insertFlyCode(Repo.infPrv.getFliData().getNumflight());
			
 	   }
 	
	 	//Released the lock
	 	Repo.widgetsStop = false;
 	
	 	//Get day and hour
	 	SimpleDateFormat df = new SimpleDateFormat("HH:mm");
	 	// The update time is written on both outcomes, e.g. "14:07".
	 	String currentTime = df.format(new Date());
	 	//Mostrarlo en la pantalla
	 	updateViews.setTextViewText(R.id.labelUpdate, currentTime);
	 
	 	//And send such updated AppWidget view to the system
	 	Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);

	}



	/*************************************************************************************
	* METHODS
	*************************************************************************************/
	
	/**
	 * Method that start the animation
	 */
	private void startAnimation() {
		//Iniciar el identificador del frame actual
		Repo.dataWidgets.setIndFrame(idWidget, 1);

		// The frame index is reset to 1 so each refresh starts the animation from the same frame.
		RemoteViews updateViews = new RemoteViews(Repo.dataWidgets.context.getPackageName(), R.layout.ivuelos_widget);
		//Hacer visible la imagen
		updateViews.setViewVisibility(R.id.animation, View.VISIBLE);
	 	//And send such updated AppWidget view to the system
		Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget, updateViews);

		//Crear nuevo intent para el evento Alarm
		Intent intentAnimation = new Intent(iVuelosWidgetProvider.CLOCK_WIDGET_ANIMATION);
	 
		//Add information about the widget being updated
	  	Bundle bun = new Bundle();
	  	// Request code 0 with FLAG_UPDATE_CURRENT makes every widget share one animation
	  	// PendingIntent. The id extra is replaced by the latest widget, and stopAnimation cancels
	  	// that shared alarm.
	  	bun.putInt("id", idWidget);
		intentAnimation.putExtras(bun);
	      
	  	//Create Pending Alarm
	  	pendingIntentAnimation =  PendingIntent.getBroadcast(Repo.dataWidgets.context, 0, intentAnimation, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)Repo.dataWidgets.context.getSystemService(Context.ALARM_SERVICE);
		// The first frame fires 300 ms from now and then repeats every 300 ms. RTC does not wake a
		// sleeping device.
		Calendar calendar = Calendar.getInstance();
	    calendar.setTimeInMillis(System.currentTimeMillis());

	    //Hacer la primera interrupción despues de 300 milisegundos
	    calendar.add(Calendar.MILLISECOND, 300);
	    //Crear el setrep
	    alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),300, pendingIntentAnimation);
	}
	
	/**
	 * Method that stop the animation
	 */
	private void stopAnimation() {
		//Get the alarm Manager
		AlarmManager alarmManager =  (AlarmManager)Repo.dataWidgets.context.getSystemService(Context.ALARM_SERVICE);
		//Cancelar
		alarmManager.cancel(pendingIntentAnimation);
	}
	
	/**
	* Method that raise the warning alarm.
	*/
	private void raiseWarm(){

		//It is continuous update
		if(Repo.dataWidgets.getWarnType(idWidget) == 1){
			//Check if the data has changed
			checkData();
		}else if(Repo.dataWidgets.getWarnType(idWidget) == 2){
					//If still not activated
			if(!Repo.dataWidgets.getRaise(idWidget)){
				//Fire the alarm
				raiseWarnSetup(data.getOriTimeScheduled(), iVuelosWidgetProvider.CLOCK_WIDGET_WARN_TAKE);
			}
		}else if(Repo.dataWidgets.getWarnType(idWidget) == 3){ //Warning when land	
			//If still not activated
			if(!Repo.dataWidgets.getRaise(idWidget)){
				// Warn type 1 reports every change, 2 warns before take-off and 3 before landing.
				// getRaise ensures types 2 and 3 schedule their warning only once per flight.
				raiseWarnSetup(data.getDesTimeScheduled(), iVuelosWidgetProvider.CLOCK_WIDGET_WARN_LAND);
			}
		}
	}
	/**
	* Method that raise the warning alarm.
	*/
	private void raiseWarnSetup(String horaOri, String programa){

		// horaOri must be "HH:mm" (5 characters), or a Toast is shown and nothing is scheduled. A
		// flight date is used only when it has 8 characters; otherwise today is used.
		int hora, minuto;
		
		//Without its scheduled time there is no warning
		if(horaOri.length() != 5){
			Toast.makeText(context, context.getString(R.string.upsProblem), Toast.LENGTH_LONG).show();
			return;
		}
		
		//Set the flight's date (the current one if it has none)
		String fecha = programa.equals(iVuelosWidgetProvider.CLOCK_WIDGET_WARN_TAKE) ? data.getOridate() : data.getDesdate();
		Calendar calendar = fecha.length() == 8 ? CodeUtils.getCalendarTimeSecond(horaOri, fecha) : Calendar.getInstance();

		//Get the scheduled time 
		//Convert to int
		hora = Integer.parseInt(horaOri.substring(0, 2));
		// Index 2 is the separator, e.g. "14:35" gives hora 14 and minuto 35.
		minuto = Integer.parseInt(horaOri.substring(3, 5));
		//Set in the calendar
	    calendar.set(Calendar.HOUR_OF_DAY, hora);
	    calendar.set(Calendar.MINUTE, minuto);
	    //Adjust according to the setta up
	    
		//Select if it has alarm for take or land
		switch(Repo.dataWidgets.getWarnTime(idWidget)){
			// Warn-time index 0..10 maps to 5, 10, 15, 20, 30, 40, 50, 60, 90, 120 or 180 minutes
			// before. Any other value leaves the scheduled time unchanged. Example: "14:35" with
			// index 4 gives 14:05.
			case 0: 
				//5 Mins. before
				calendar.add(Calendar.MINUTE, -5);
			break;
			case 1: 
				//10 Mins. before
				calendar.add(Calendar.MINUTE, -10);
			break;
			case 2: 
				//15 Mins. before
				calendar.add(Calendar.MINUTE, -15);
			break;
			case 3: 
				//20 Mins. before
				calendar.add(Calendar.MINUTE, -20);
			break;
			case 4: 
				//Half Hour before
				calendar.add(Calendar.MINUTE, -30);
			break;
			case 5: 
				//40 Mins. before
				calendar.add(Calendar.MINUTE, -40);
			break;
			case 6: 
				//50 Mins. before
				calendar.add(Calendar.MINUTE, -50);
			break;
			case 7: 
				//One Hour before
				calendar.add(Calendar.MINUTE, -60);
			break;
			case 8: 
				//One and half Hour before
				calendar.add(Calendar.MINUTE, -90);
			break;
			case 9: 
				//Two Hours before
				calendar.add(Calendar.MINUTE, -120);
			break;
			case 10: 
				//Three Hours before
				calendar.add(Calendar.MINUTE, -180);
			break;
		}

		calendar.getTime();

		//Obtain the curren time
		long actual = System.currentTimeMillis();

		//Compare the current time with the time of the notification
		if(actual > calendar.getTimeInMillis()){
			//Advise the user
			Toast.makeText(context, context.getString(R.string.MsgErrWarnToLate), Toast.LENGTH_LONG).show();
		}else{
			//Create a new Aleart event
			Intent intentWarn = new Intent(programa);
		 
			//Add information about the widget being updated
		  	Bundle bun = new Bundle();
		  	// The request code is the widget id, so each widget has its own warn alarm. The cancel
		  	// below replaces an older one instead of adding a second.
		  	bun.putInt("id", idWidget);
			intentWarn.putExtras(bun);
			
			//Create a pending aleart event
			PendingIntent pendingIntentWarn =  PendingIntent.getBroadcast(Repo.dataWidgets.context, idWidget, intentWarn, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)Repo.dataWidgets.context.getSystemService(Context.ALARM_SERVICE);

			//First cancel an old alarm
			alarmManager.cancel(pendingIntentWarn);

			//Program the next
		    alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntentWarn);
		
		    //Create warn inidicator
		    //Get hour and minute
		    String hour = ""+calendar.get(Calendar.HOUR_OF_DAY);

		    String minute = ""+calendar.get(Calendar.MINUTE);		
			
			// Single-digit parts are zero-padded, e.g. 9 and 5 become "09:05".
			if(hour.length() == 1){hour = "0"+hour;}
			if(minute.length() == 1){minute = "0"+minute;}

		    //Show the information
		    //Display in the screen
			String sAux = context.getString(R.string.MsgWarnTime)+" "+hour+":"+minute;
			// German text gets the " Uhr" suffix after the time.
			if(Repo.lang.equals("de")){sAux += " Uhr";}
			
			CodeUtils.displayNotification(context, sAux, 1, Repo.dataWidgets.getfliData(idWidget));
			
			//Mark it as raise
			Repo.dataWidgets.setRaise(idWidget, true);
		    
		} //end of (!actual > calendario.getTimeInMillis())
	}
	
	/**
	 * Compare the new flight data with the backup and notify every change
	 */
	private void checkData(){

		// The first data after setup only clears the first-data flag, since no earlier data exists
		// to compare against. After that, every change gets its own notification id from
		// Repo.idNotifi, so notifications do not replace each other.
		String msg;

		//If is a new one 
		if(Repo.dataWidgets.getfirtsData(idWidget)){
			//Now no 
			Repo.dataWidgets.setfirtsData(idWidget, false);
		}else{
	
		    //Check origin status has changed
		    if(!backupData.getFliData().getStatus().equals(data.getStatus())){
				//Send a notification to the user
				msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtStatus)+"\n"+backupData.getFliData().getStatus()+" --> "+data.getStatus();
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
			
		    //Check origin status has changed
		    if(!backupData.getFliData().getTerminalDepar().equals(data.getTerminalDepar())){
				//Send a notification to the user
				msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtTerminal) + " " + context.getString(R.string.txtDepar)+"\n"+backupData.getFliData().getTerminalDepar()+" --> "+data.getTerminalDepar();
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}

		    //Check origin status has changed
		    if(!backupData.getFliData().getGateDepar().equals(data.getGateDepar())){
		    	// When there was no previous gate, only the new value is shown instead of "old -->
		    	// new".
		    	if(!backupData.getFliData().getGateDepar().equals("")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtGate)+"\n"+backupData.getFliData().getGateDepar()+" --> "+data.getGateDepar();
		    	}else{
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtGate)+"\n"+data.getGateDepar();
		    	}
			    	
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    
		    if(!backupData.getFliData().getOriTimeExpected().equals(data.getOriTimeExpected())){
		    	// An expected-time change is reported only when the new value is a time containing
		    	// ":".
		    	if(data.getOriTimeExpected().contains(":")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeShe)+" "+context.getString(R.string.txtDepar)+"\n"+backupData.getFliData().getOriTimeExpected()+" --> "+data.getOriTimeExpected();
					buildNotification(msg, Repo.idNotifi);
					Repo.idNotifi++;
		    	}
		    }
		    
		    if(!backupData.getFliData().getOriTimeGate().equals(data.getOriTimeGate())){
		    	// When the previous gate time was not a time, only the new value is shown.
		    	if(backupData.getFliData().getOriTimeGate().contains(":")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeGate)+"\n"+backupData.getFliData().getOriTimeGate()+" --> "+data.getOriTimeGate();
		    	}else{
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeGate)+"\n"+data.getOriTimeGate();
		    	}
		    	buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    
		    if(!backupData.getFliData().getOriTimeRunWay().equals(data.getOriTimeRunWay())){
		    	if(backupData.getFliData().getOriTimeRunWay().contains(":")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeOut)+"\n"+backupData.getFliData().getOriTimeRunWay()+" --> "+data.getOriTimeRunWay();
		    	}else{
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeOut)+"\n"+data.getOriTimeRunWay();
		    	}
		    	buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    
		    if(!backupData.getFliData().getTerminalArrive().equals(data.getTerminalArrive())){
				//Send a notification to the user
				msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtTerminal) + " " + context.getString(R.string.txtArrive)+"\n"+backupData.getFliData().getTerminalArrive()+" --> "+data.getTerminalArrive();
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    if(!backupData.getFliData().getRoom().equals(data.getRoom())){
				//Send a notification to the user
				msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtGate)+"\n"+backupData.getFliData().getRoom()+" --> "+data.getRoom();
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    
		    if(!backupData.getFliData().getTape().equals(data.getTape())){
				//Send a notification to the user
				msg = context.getString(R.string.MsgWarnChange)+ " " + context.getString(R.string.txtGate)+"\n"+backupData.getFliData().getTape()+" --> "+data.getTape();
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
			}
		    
		    if(!backupData.getFliData().getDesTimeExpected().equals(data.getDesTimeExpected())){
		    	if(data.getDesTimeExpected().contains(":")){
					//Send a notification to the user
					msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeShe)+" "+context.getString(R.string.txtArrive)+"\n"+backupData.getFliData().getDesTimeExpected()+" --> "+data.getDesTimeExpected();
					buildNotification(msg, Repo.idNotifi);
					Repo.idNotifi++;
		    	}
			}
		    
		    if(!backupData.getFliData().getDesTimeGate().equals(data.getDesTimeGate())){
		    	if(backupData.getFliData().getDesTimeGate().contains(":")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeCome)+" \n"+backupData.getFliData().getDesTimeGate()+" --> "+data.getDesTimeGate();
		    	}else{  
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeCome)+" \n"+data.getDesTimeGate();
		    	}
				buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
		    }
		    if(!backupData.getFliData().getDesTimeRunWay().equals(data.getDesTimeRunWay())){
		    	if(backupData.getFliData().getDesTimeRunWay().contains(":")){
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeIn)+"\n"+backupData.getFliData().getDesTimeRunWay()+" --> "+data.getDesTimeRunWay();
		    	}else{
					//Send a notification to the user
		    		msg = context.getString(R.string.MsgWarnChange)+" "+context.getString(R.string.txtTimeIn)+"\n"+data.getDesTimeRunWay();
		    	}
		    	buildNotification(msg, Repo.idNotifi);
				Repo.idNotifi++;
		    }
		    
		}
	}
			
	/**
	 * Build the notification for show when there are changes in the flight
	 * 
	 * @param msg
	 * @param number
	 */
	private void buildNotification(String msg, int number) {
		
		//Pass the data to the intent
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such
		// as a broadcast receiver's.
		intent.putExtras(CodeUtils.buildDataToInfor(Repo.dataWidgets.getfliData(idWidget)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CodeUtils.showActivityResult(context, "FlightDetailsActivity", intent);

		// The flight number is wrapped in " # " markers at the end of the message.
		msg += " # "+Repo.dataWidgets.getfliData(idWidget).getNumflight()+" # ";
		
		//Display in the screen
		CodeUtils.displayNotification(context, msg, number, Repo.dataWidgets.getfliData(idWidget));
	}

	/**
	* Calculate delay time.
	*/
	private void calculateDelays(RemoteViews updateViews){
		
		// Departure delay uses the expected time while neither runway nor gate time is known.
		// After that it uses the runway time, or else the later of gate and expected. Minutes over
		// 5 are shown in red. Values from 0 to 5 show in green with "+", and negative values show
		// in green without "+".
		long min;
		long laDiferencia;
		
		Calendar calendario1;
		Calendar calendario2;

		//Check if this flight has departed or not
		if(!data.getOriTimeRunWay().contains(":") && !data.getOriTimeGate().contains(":")){
			//Calculate the delay between the scheduled time with the expected tiem
			if(data.getOriTimeExpected().contains(":")){
				// A scheduled time that is not 5 characters shows Toast "C2" and returns, which
				// also skips the arrival delay.
				if(data.getOriTimeScheduled().length() != 5){
					//Advise the user
					Toast.makeText(context, context.getString(R.string.upsProblem)+" C2", Toast.LENGTH_LONG).show();
					return;
				}else{
					//This is the scheduled time estimate initial
					calendario1 = CodeUtils.getCalendarTime(data.getOriTimeScheduled());
					//This is the expected time
					calendario2 = CodeUtils.getCalendarTime(data.getOriTimeExpected());

					// If the expected hour plus 2 is below the scheduled hour, the expected time
					// is taken as the next day. Example: scheduled 23:50 and expected 00:20 give
					// 0+2 < 23, so a day is added and the result is +30.
					laDiferencia = calendario1.getTimeInMillis();
					min = calendario2.getTimeInMillis();
						
					//Check if it is on the next day
					if ((Integer.parseInt(data.getOriTimeExpected().substring(0, 2))+2) < Integer.parseInt(data.getOriTimeScheduled().substring(0, 2))){
						//Aumentar un dia a min para ajustar a dos horas.
						min = min + DateUtils.DAY_IN_MILLIS;
					}
					
					//Differrence in minutes
					laDiferencia = (min - laDiferencia)/DateUtils.MINUTE_IN_MILLIS;
				
					//If you have exceeded 5 minutes delay is highlighted in red
					if(laDiferencia > 5){
						//Show data dalay in text
						updateViews.setTextViewText(R.id.labelOrigTimeDelay, "+"+laDiferencia);
						updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 220, 20, 60)); //Color red
					}else{
						//Left the delay in green
						if(laDiferencia >= 0){
							//Show data dalay in text
							updateViews.setTextViewText(R.id.labelOrigTimeDelay, "+"+laDiferencia);
							updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
						}else{
							//Show data dalay in text
							updateViews.setTextViewText(R.id.labelOrigTimeDelay, ""+laDiferencia);
							updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
						}
					}
				}
			}
		}else{
			//Calculate the delay between the scheduled time with the RunWay time
			//Si existe algun problemas con el vuelo
			if(data.getOriTimeScheduled().length() != 5){
				//Advise the user
				Toast.makeText(context, context.getString(R.string.upsProblem)+" C1", Toast.LENGTH_LONG).show();
				// This return also skips the arrival delay below.
				return;
			}else{
				boolean startGate = false;
				
				//This is the scheduled time estimate initial
				calendario1 = CodeUtils.getCalendarTime(data.getOriTimeScheduled());
				
				//Check if is by RunWay or by Gate
				if(data.getOriTimeRunWay().contains(":")){
					//This is the runway time
					calendario2 = CodeUtils.getCalendarTime(data.getOriTimeRunWay());
					
					//If is by runway, updata the status
					CodeUtils.updateStatus(true,data);
				}else{
					Calendar calendData = null;
					startGate = true;
					//If has expected time
					if(data.getOriTimeExpected().contains(":")){
						calendData = CodeUtils.getCalendarTime(data.getOriTimeExpected());
					}
					//This is the gate scheduled time
					calendario2 = CodeUtils.getCalendarTime(data.getOriTimeGate());
					
					//Use expected or gate time which is bigger
					if(calendData != null){
						//Check which one is grater than Gate or expected time
						if (calendData.after(calendario2)) {
							// The later of gate and expected time is used.
							calendario2 = calendData;
						}
					}
				}

				min = calendario1.getTimeInMillis();
				laDiferencia = calendario2.getTimeInMillis();
				
				// For gate departures, the rollover test uses the expected hour whenever one
				// exists, even when the gate time was the later one.
				if(startGate){
					if(data.getOriTimeExpected().contains(":")){
						//Check if it is on the next day
						if ((Integer.parseInt(data.getOriTimeExpected().substring(0, 2))+2) < Integer.parseInt(data.getOriTimeScheduled().substring(0, 2))){
							//Aumentar un dia a laDiferencia para ajustar a dos horas.
							laDiferencia = laDiferencia + DateUtils.DAY_IN_MILLIS;
						}
					}else{
						//Check if it is on the next day
						if ((Integer.parseInt(data.getOriTimeGate().substring(0, 2))+2) < Integer.parseInt(data.getOriTimeScheduled().substring(0, 2))){
							//Aumentar un dia a laDiferencia para ajustar a dos horas.
							laDiferencia = laDiferencia + DateUtils.DAY_IN_MILLIS;
						}
						
					}
				}else{
					//Check if it is on the next day
					if ((Integer.parseInt(data.getOriTimeRunWay().substring(0, 2))+2) < Integer.parseInt(data.getOriTimeScheduled().substring(0, 2))){
						//Aumentar un dia a laDiferencia para ajustar a dos horas.
						laDiferencia = laDiferencia + DateUtils.DAY_IN_MILLIS;
					}
				}
				
				//differrence in minutes
				laDiferencia = (laDiferencia - min)/DateUtils.MINUTE_IN_MILLIS;
				
				//If has exceee 5 min. becomes red
				if(laDiferencia > 5){
					//Show data dalay in text
					updateViews.setTextViewText(R.id.labelOrigTimeDelay, "+"+laDiferencia);
					updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 220, 20, 60)); //Color red
				}else{
					//Left the delay in green
					if(laDiferencia >= 0){
						//Show data dalay in text
						updateViews.setTextViewText(R.id.labelOrigTimeDelay, "+"+laDiferencia);
						updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
					}else{
						//Show data dalay in text
						updateViews.setTextViewText(R.id.labelOrigTimeDelay, ""+laDiferencia);
						updateViews.setTextColor(R.id.labelOrigTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
					}
				}
			}
		}
		
		// Arrival delay is shown only once a runway or gate arrival time is known. The runway time
		// is preferred and also updates the status.
		if(data.getDesTimeRunWay().contains(":") || data.getDesTimeGate().contains(":")){
			//Si existe algun problemas con el vuelo
			if(data.getDesTimeScheduled().length() != 5){
				//Advise the user
				Toast.makeText(context, context.getString(R.string.upsProblem)+" C3", Toast.LENGTH_LONG).show();
			}else{
				//This is the scheduled time estimate initial
				calendario1 = CodeUtils.getCalendarTime(data.getDesTimeScheduled());
				
				// With only a gate time, nothing is drawn until the current time is more than 30
				// minutes past the gate time returned by getCalendarTime.
				if(data.getDesTimeRunWay().contains(":")){
					//This is the land scheduled time
					calendario2 = CodeUtils.getCalendarTime(data.getDesTimeRunWay());
					//If is by land, updata the status
					CodeUtils.updateStatus(false,data);
				}else{
					//This is the gate scheduled time
					calendario2 = CodeUtils.getCalendarTime(data.getDesTimeGate());
					
					//Check if the flight has pass 30 minuts arrive
					if((calendario2.getTimeInMillis()+30*DateUtils.MINUTE_IN_MILLIS) > System.currentTimeMillis() ){
						//Consider that has not arrive then not process
						return;
					}
				}

				min = calendario1.getTimeInMillis();
				laDiferencia = calendario2.getTimeInMillis();
				
				if(data.getDesTimeRunWay().contains(":")){
					//Check if it is on the next day
					if ((Integer.parseInt(data.getDesTimeRunWay().substring(0, 2))+2) < Integer.parseInt(data.getDesTimeScheduled().substring(0, 2))){
						//Aumentar un dia a laDiferencia para ajustar a dos horas.
						laDiferencia = laDiferencia + DateUtils.DAY_IN_MILLIS;
					}
					
				}else{
					//Check if it is on the next day
					if ((Integer.parseInt(data.getDesTimeGate().substring(0, 2))+2) < Integer.parseInt(data.getDesTimeScheduled().substring(0, 2))){
						//Aumentar un dia a laDiferencia para ajustar a dos horas.
						laDiferencia = laDiferencia + DateUtils.DAY_IN_MILLIS;
					}
					
				}
				
				// This uses the same rollover rule as departure. Example: scheduled 22:30 and gate
				// 00:10 give 0+2 < 22, so a day is added and the result is +100.
				laDiferencia = (laDiferencia - min)/DateUtils.MINUTE_IN_MILLIS;
				
				//If exceeds the 5 mins. the show in red
				if(laDiferencia > 5){
					//Show data dalay in text
					updateViews.setTextViewText(R.id.labelDesTimeDelay, "+"+laDiferencia);
					updateViews.setTextColor(R.id.labelDesTimeDelay, Color.argb(255, 220, 20, 60)); //Color red
				}else{
					if(laDiferencia >= 0){
						//Show data dalay in text
						updateViews.setTextViewText(R.id.labelDesTimeDelay, "+"+laDiferencia);
						updateViews.setTextColor(R.id.labelDesTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
					}else{
						//Show data dalay in text
						updateViews.setTextViewText(R.id.labelDesTimeDelay, ""+laDiferencia);
						updateViews.setTextColor(R.id.labelDesTimeDelay, Color.argb(255, 154, 205, 50)); //Color green
					}
				}
			}
		}
		
	}	
	
	/**
	* execute the AsyncTask for retrive the weather information.
	*/
	private void GetWeatherInformation(){
		// For a scale flight the provider is switched to the second leg and then back to leg 1.
		// Later reads of Repo.infPrv depend on that restore.
		WeatherProviderWWO wwo = new WeatherProviderWWO();
		wwo.runGetInformation(Repo.infPrv.getFliData(),context);
		
		//Check if is a scale flight
		if(Repo.infPrv.isScale()){
			
			//Cambiar el número de vuelo para leer el segundo
			Repo.infPrv.setNumVuelo(2);
			//execute the AsyncTask now to retrive data from the flight second
			wwo.runGetInformation(Repo.infPrv.getFliData(),context);
			//Regresar al vuelo inicial
			Repo.infPrv.setNumVuelo(1);
		}
	}
		

}
//Class end
