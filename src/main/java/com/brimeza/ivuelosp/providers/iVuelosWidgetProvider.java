/*
 * Drives the home-screen flight widgets from broadcasts, keeping per-widget state in the shared
 * Repo.dataWidgets store. onEnabled stores the context and widget manager there and starts the
 * background service. onUpdate registers each widget id and wires its refresh, setup and info
 * buttons. onReceive handles four custom actions: advancing a six-step frame animation, starting a
 * flight refresh for one widget, and raising take-off or landing warnings. onDisabled cancels the
 * alarms keyed by those actions and by each widget id, then stops the service.
 */
package com.brimeza.ivuelosp.providers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.brimeza.ivuelosp.InfoWidgetActivity;
import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.RefreshWidgetActivity;
import com.brimeza.ivuelosp.SetupWidgetActivity;
import com.brimeza.ivuelosp.iVuelosService;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/* Provider para los widgets de iVuelos */
public class iVuelosWidgetProvider extends AppWidgetProvider {
	/**
	 * Action strings for the broadcasts handled in onReceive; the cancels in onDisabled must build
	 * intents with these same strings to match the registered alarms.
	 */
	public static String CLOCK_WIDGET_ANIMATION = "com.brimeza.ivuelos.widget.animation";
	public static String CLOCK_WIDGET_UPDATE = "com.brimeza.ivuelos.widget.update";
	public static String CLOCK_WIDGET_WARN_TAKE = "com.brimeza.ivuelos.widget.warn.takeoff";
	public static String CLOCK_WIDGET_WARN_LAND = "com.brimeza.ivuelos.widget.warn.landing";
	/**
	 * Handed to Repo before the refresh task runs; its handleMessage is empty, so any message sent
	 * to it is dropped.
	 */
	private Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class first passes the standard widget broadcasts on to onUpdate, onEnabled and
		// onDisabled; the custom actions below are handled only here.
		super.onReceive(context, intent);
		if (CLOCK_WIDGET_ANIMATION.equals(intent.getAction())) {

			Bundle extras = intent.getExtras();
			// getInt returns 0 when the "id" extra is absent.
			int idWidget = extras.getInt("id");
			int indFrame = Repo.dataWidgets.getIndFrame(idWidget);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(),
					R.layout.ivuelos_widget);

			// Frames cycle through steps 1 to 6, and step 6 reuses frame03, so the images run
			// 1,2,3,4,5,3. A stored value outside 1..6 draws nothing on this tick.
			switch (indFrame) {
			case 1:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame01);
				break;
			case 2:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame02);
				break;
			case 3:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame03);
				break;
			case 4:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame04);
				break;
			case 5:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame05);
				break;
			case 6:
				updateViews.setImageViewResource(R.id.animation,
						R.drawable.frame03);
				break;
			}
			// Advance and wrap: 6 becomes 7, which resets to 1, so the next broadcast draws
			// frame01 again; a stored 0 also becomes 1.
			indFrame++;
			if (indFrame == 7)
				indFrame = 1;

			Repo.dataWidgets.setIndFrame(idWidget, indFrame);

			// Only the frame changes: the rest of the widget stays as it is
			if (Repo.dataWidgets.appWidgetManager != null) {
				// partiallyUpdateAppWidget exists only from Honeycomb on. Older devices get a full
				// update whose RemoteViews carries only the new frame image.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					Repo.dataWidgets.appWidgetManager.partiallyUpdateAppWidget(idWidget,
							updateViews);
				else
					Repo.dataWidgets.appWidgetManager.updateAppWidget(idWidget,
							updateViews);
			}

		} else if (CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
			// A widget is refreshed only if its id matches the broadcast's "id" extra and its
			// getMiliseconds value is positive; a broadcast without the extra matches id 0.
			for (int i = 0; i < Repo.dataWidgets.dataWidgets.size(); i++) {
				// each widget's alarm refreshes that widget
				if (Repo.dataWidgets.dataWidgets.get(i).getMiliseconds() > 0
						&& Repo.dataWidgets.dataWidgets.get(i).getId() == intent.getIntExtra("id", 0)) {
					// The empty handler replaces whatever handler an earlier caller left in
					// Repo.loadingHandler.
					Repo.loadingHandler = loadingHandler;
					GetInfoFlightWidget getInfoWidget = new GetInfoFlightWidget(
							context);
					// The task receives the widget id as a string.
					getInfoWidget.execute(Repo.dataWidgets.dataWidgets.get(i)
							.getId() + "");
				}
			}
		} else if (CLOCK_WIDGET_WARN_TAKE.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			int idWidget = extras.getInt("id");
			// Take-off warnings pass 2 and landing warnings pass 3 as the id given to
			// displayNotification.
			raiseWarn(context, idWidget, context.getString(R.string.Op3Warn), 2);
		} else if (CLOCK_WIDGET_WARN_LAND.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			int idWidget = extras.getInt("id");
			raiseWarn(context, idWidget, context.getString(R.string.Op4Warn), 3);
		}
	}

	/**
	 * Opens the flight detail screen for the widget's flight, clears the widget's raise flag, then
	 * posts a notification with the flight code, the warning text and the chosen lead time.
	 */
	private void raiseWarn(Context context, int appWidgetId, String msg, int id) {
		Intent intent = new Intent();

		intent.putExtras(CodeUtils.buildDataToInfor(Repo.dataWidgets
				.getfliData(appWidgetId)));
		// NEW_TASK is required because a receiver's context has no activity task to start into.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CodeUtils.showActivityResult(context, "FlightDetailsActivity", intent);

		Repo.dataWidgets.setRaise(appWidgetId, false);
		// getWarnTime must be a valid index into the WarnRefresh array, or the lookup below throws
		// ArrayIndexOutOfBoundsException.
		CharSequence[] times = context.getResources().getStringArray(
				R.array.WarnRefresh);
		CodeUtils.displayNotification(
				context,
				context.getString(R.string.MsgWarnMsg)
						+ " "
						+ Repo.dataWidgets.getFlycode(appWidgetId)
						+ "\n"
						+ msg
						+ " "
						+ times[Repo.dataWidgets.getWarnTime(appWidgetId)], id,
				Repo.dataWidgets.getfliData(appWidgetId));
	}

	/*
	 * When the last instance of the widget is removed
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// PendingIntent matching ignores extras, so this cancels any animation alarm registered
		// with request code 0 and this action, whatever widget id it carried.
		Intent intentani = new Intent(CLOCK_WIDGET_ANIMATION);
		PendingIntent pendingAnimation = PendingIntent.getBroadcast(context, 0,
				intentani, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingAnimation);

		// The refresh and warning alarms of each widget
		for (int i = 0; i < Repo.dataWidgets.dataWidgets.size(); i++) {
			// Per-widget alarms are matched by action plus the widget id as request code, so each
			// widget's three alarms must have been created with its own id.
			int idWidget = Repo.dataWidgets.dataWidgets.get(i).getId();
			Intent intentup = new Intent(CLOCK_WIDGET_UPDATE);
			PendingIntent pendingUpdated = PendingIntent.getBroadcast(context, idWidget,
					intentup, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingUpdated);

			Intent intentwar1 = new Intent(CLOCK_WIDGET_WARN_TAKE);
			PendingIntent pendingwar1 = PendingIntent.getBroadcast(context, idWidget,
					intentwar1, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingwar1);

			Intent intentwar2 = new Intent(CLOCK_WIDGET_WARN_LAND);
			PendingIntent pendingwar2 = PendingIntent.getBroadcast(context, idWidget,
					intentwar2, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.cancel(pendingwar2);
		}

		// Repo.tracker.dispatch() then sends queued analytics before the service is stopped.
		CodeUtils.sendGoogleAnalyticsReport(context, "/WidgetonDisabled",
				"WidgetActivity", "onDisabled");
		Repo.tracker.dispatch();
		context.stopService(new Intent(context, iVuelosService.class));

	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The animation path in onReceive and the first update in onUpdate read these shared
		// fields; until onEnabled runs they stay null and those updates are skipped.
		Repo.dataWidgets.context = context;
		Repo.dataWidgets.appWidgetManager = AppWidgetManager
				.getInstance(context);
		context.startService(new Intent(context, iVuelosService.class));
		CodeUtils.getLocationUser(context);
		CodeUtils.sendGoogleAnalyticsReport(context, "/WidgetonEnabled",
				"WidgetActivity", "onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		CodeUtils.getLocationUser(context);
		final int N = appWidgetIds.length;
		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.ivuelos_widget);

			Bundle bun = new Bundle();
			bun.putInt("id", appWidgetId);
			// Registers the id in the shared store, where onReceive later looks widgets up by id.
			Repo.dataWidgets.addWidget(appWidgetId);
			views.setImageViewBitmap(R.id.backgroundWidget,
					CodeUtils.updateAlphaImage(context, 255));

			// This first push shows only the background image. The full view, with buttons and
			// time added to the same views object, is pushed through the passed-in manager at the
			// end of the loop.
			if (Repo.dataWidgets.appWidgetManager != null) {
				Repo.dataWidgets.appWidgetManager.updateAppWidget(appWidgetId,
						views);
			}

			Intent intentRefresh = new Intent(context,
					RefreshWidgetActivity.class);
			intentRefresh.putExtras(bun);
			// Each button's PendingIntent uses the widget id as its request code. With the same
			// request code, FLAG_UPDATE_CURRENT would overwrite the extras, so distinct codes keep
			// each widget's "id" extra separate.
			PendingIntent refresh = PendingIntent.getActivity(context,
					appWidgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bt_refresh, refresh);

			// Create an Intent to launch the setup activity
			Intent intentSetup = new Intent(context, SetupWidgetActivity.class);
			intentSetup.putExtras(bun);
			PendingIntent setup = PendingIntent.getActivity(context,
					appWidgetId, intentSetup, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bt_setup, setup);

			Intent intentInfo = new Intent(context, InfoWidgetActivity.class);
			intentInfo.putExtras(bun);
			PendingIntent info = PendingIntent.getActivity(context, appWidgetId,
					intentInfo, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.bt_info, info);

			// The label shows the local time of this update in 24-hour HH:mm form.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			String currentTime = df.format(new Date());
			views.setTextViewText(R.id.labelUpdate, currentTime);
			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
