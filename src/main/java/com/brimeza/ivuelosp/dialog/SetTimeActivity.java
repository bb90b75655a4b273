/*
 * Lets the user pick an alarm time for a flight's departure or arrival, starting from the
 * scheduled time passed in the intent extras. Hour and minute are stepped one unit at a time,
 * wrapping around. A repeat flag is toggled from a checkbox-style text. On confirm, the choice is
 * returned to the caller as "HH:MM" plus the repeat flag, but only if that moment is still in the
 * future.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.utils.CodeUtils;

public class SetTimeActivity extends Activity {

	// PROPIEDADES
	private TextView txtHour = null;
	private TextView txtMinute = null;
	/**
	 * Scheduled time from the extras; confirm is refused unless it contains a colon.
	 */
	private String oficialHour = "";
	private boolean repeat = false;
	private final String ALARM = "ALARM";
	private final String REPEAT = "REPEAT";
	/**
	 * Scheduled date, combined with the chosen time by CodeUtils.getCalendarTimeSecond for the
	 * future check.
	 */
	private String date = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Quitar el titulo que viene por defecto en cualquier ventana y activar
		// la ventana nueva
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_set_time);

		ImageButton bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving here sets no result, so the caller gets the default cancelled result.
				finish();
			}
		});

		// Establecer datos
		setData();
	}

	private void setData() {
		// Recuperar parametros y su fecha correspondiente
		Bundle b = getIntent().getExtras();

		// A true "takeoff" extra selects the origin time and date; otherwise the destination pair
		// is used.
		if (b.getBoolean("takeoff")) {
			oficialHour = b.getString("getOriTimeScheduled");
			date = b.getString("getOridate");
		} else {
			oficialHour = b.getString("getDesTimeScheduled");
			date = b.getString("getDesdate");
		}

		txtHour = (TextView) findViewById(R.id.txtHour);
		txtMinute = (TextView) findViewById(R.id.txtMinute);

		// Poner la hora y minutos con la que es dada (sin ella, 00:00)
		if (oficialHour.length() == 5) {
			// Only a five-character value is split, e.g. "14:35" gives "14" and "35"; otherwise
			// the layout's own text stays.
			txtHour.setText(oficialHour.substring(0, 2));
			txtMinute.setText(oficialHour.substring(3, 5));
		}

		ImageButton bt_add_hour = (ImageButton) findViewById(R.id.bt_add_hour);
		bt_add_hour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Wraps 23 to 0 and pads to two digits, so 9 shows as "09".
				int hour = Integer.parseInt(txtHour.getText().toString()) + 1;

				if (hour > 23)
					hour = 0;

				if (hour < 10)
					txtHour.setText("0" + hour);
				else
					txtHour.setText("" + hour);
			}
		});

		ImageButton bt_add_minute = (ImageButton) findViewById(R.id.bt_add_minute);
		bt_add_minute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Minutes do not carry into the hour: 59 becomes 00 and the hour stays the same.
				int minute = Integer.parseInt(txtMinute.getText().toString());

				minute++;

				if (minute > 59)
					minute = 0;

				if (minute < 10)
					txtMinute.setText("0" + minute);
				else
					txtMinute.setText("" + minute);
			}
		});

		ImageButton bt_minus_hour = (ImageButton) findViewById(R.id.bt_minus_hour);
		bt_minus_hour.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Wraps 0 back to 23.
				int hour = Integer.parseInt(txtHour.getText().toString()) - 1;

				if (hour < 0)
					hour = 23;

				if (hour < 10)
					txtHour.setText("0" + hour);
				else
					txtHour.setText("" + hour);
			}
		});

		ImageButton bt_minus_minute = (ImageButton) findViewById(R.id.bt_minus_minute);
		bt_minus_minute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Wraps 00 to 59 with no borrow from the hour.
				int minute = Integer.parseInt(txtMinute.getText().toString());

				minute--;

				if (minute < 0)
					minute = 59;

				if (minute < 10)
					txtMinute.setText("0" + minute);
				else
					txtMinute.setText("" + minute);
			}
		});

		final TextView txtRepeat = (TextView) findViewById(R.id.txtRepeat);
		txtRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each tap flips the flag and swaps the check icon; the flag only leaves this
				// screen through the confirm result.
				if (repeat) {
					repeat = false;
					txtRepeat.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.check_off, 0, 0, 0);
				} else {
					repeat = true;
					txtRepeat.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.check_on, 0, 0, 0);
				}
			}
		});

		Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Built from the two padded fields, e.g. "07:05".
				String alarm = txtHour.getText().toString() + ":"
						+ txtMinute.getText().toString();

				// Accepted only when the scheduled time had a colon and the alarm falls after the
				// current time; otherwise a toast is shown and the dialog stays open.
				if (oficialHour.contains(":")
						&& CodeUtils.getCalendarTimeSecond(alarm, date)
								.getTimeInMillis() > System
								.currentTimeMillis()) {
					Intent intent = new Intent();
					Bundle bun = new Bundle();
					bun.putString(ALARM, alarm);
					bun.putBoolean(REPEAT, repeat);
					intent.putExtras(bun);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(SetTimeActivity.this,
							getString(R.string.errorHourAlarm),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
