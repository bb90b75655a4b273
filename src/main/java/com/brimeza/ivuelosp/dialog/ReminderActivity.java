package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.receiver.ReminderReceiver;
import com.brimeza.ivuelosp.utils.AlarmsManager;
import com.brimeza.ivuelosp.utils.CodeUtils;

/**
 * Reminder dialog shown when a flight alarm fires. Yes opens the flight search, No just closes,
 * and both first clear the alarm unless it still repeats.
 */
public class ReminderActivity extends Activity {

	// PROPIEDADES
	private final String FLIGHT = "FLIGHT";
	/**
	 * RANDOM identifies the alarm. It must be a decimal integer string when the alarm gets
	 * cancelled, because clearAlarm parses it.
	 */
	private final String REPEAT = "REPEAT";
	private final String RANDOM = "RANDOM";
	private TextView txtRepeat = null;
	private String flight = "";
	private String random = "";
	private boolean repeat = false;
	/**
	 * Set only when the user unchecks repeat here. The scheduled alarm is then cancelled as well
	 * as deleted from the database.
	 */
	private boolean delete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Quitar el titulo que viene por defecto en cualquier ventana y activar
		// la ventana nueva
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_reminder);

		// Recuperar parametros
		flight = getIntent().getExtras().getString(FLIGHT);
		repeat = getIntent().getExtras().getBoolean(REPEAT);
		random = getIntent().getExtras().getString(RANDOM);

		TextView txtText = (TextView) findViewById(R.id.txtReminder);
		txtText.setText(String.format(
				ReminderActivity.this.getString(R.string.alarmDescription),
				flight, CodeUtils.getHour()));

		Button bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sendo evento
				CodeUtils.sendEventGoogleAnalystics(ReminderActivity.this,
						"PushButton", "ALARM_REMINDER_YES");

				// Eliminamos la alarma
				clearAlarm();
				// clearAlarm runs first because searchFlight finishes this activity.
				searchFlight();
			}
		});

		Button bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sendo evento
				CodeUtils.sendEventGoogleAnalystics(ReminderActivity.this,
						"PushButton", "ALARM_REMINDER_NO");

				// Eliminamos la alarma
				clearAlarm();
				finish();
			}
		});

		txtRepeat = (TextView) findViewById(R.id.txtRepeat);
		// The toggle only appears for repeating alarms. For one-off alarms repeat stays false, so
		// clearAlarm always deletes.
		if (!repeat) {
			txtRepeat.setVisibility(View.GONE);
			txtRepeat.setClickable(false);
		} else {
			txtRepeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (repeat) {
						delete = true;
						repeat = false;
						txtRepeat
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_off, 0, 0, 0);
					} else {
						repeat = true;
						txtRepeat
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.check_on, 0, 0, 0);
					}
				}
			});
		}
	}

	/**
	 * Stores the flight as the one to look up, opens ProgressActivity and closes this dialog.
	 */
	private void searchFlight() {
		// Si no se ha capturado la clave del país intentar capturarlo
		if ("".equals(Repo.countryCode)) {
			// Localización del usuaario
			CodeUtils.getLocationUser(this);
		}

		// Enviar evento
		CodeUtils.sendEventGoogleAnalysticsEx(this, "PushButton",
				"SEARCH_FLIGHT", flight);

		Repo.infPrv.setNumflight(flight);
		Repo.infPrv.setLink("");

		// Abrir la actividad del progreso
		Intent intent = new Intent(this, ProgressActivity.class);

		// Creo un bundle con los datos necesarios y ponerlo como key al
		// intent entre la clase actual y la ProgressActivity
		Bundle bun = new Bundle();
		bun.putString("title", ReminderActivity.this
				.getString(R.string.gettingFlight));
		bun.putString("params0", "false");
		intent.putExtras(bun);
		startActivity(intent);
		finish();
	}

	/**
	 * Does nothing while repeat is still checked. Otherwise the stored alarm is removed, but the
	 * scheduled one is cancelled only if the user unchecked it in this dialog.
	 */
	private void clearAlarm() {
		// Si no hay que repetir elminarla
		if (!repeat) {
			// Eliminamos de base de datos
			AlarmsManager.deleteAlarm(this, random);

			// Sehabía desmarcado hasta ahora
			if (delete) {
				ReminderReceiver.CancelAlarm(ReminderActivity.this,
						Integer.parseInt(random), flight, true);
			}
		}
	}
}
