package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

/**
 * Rate-the-app prompt. It only appears after at least three launches and three days since the
 * first one, and never again once dontshowagain is set.
 */
public class VoteActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Quitar el titulo que viene por defecto en cualquier ventana y activar
		// la ventana nueva
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_rate);

		// Recuperar preferencia
		final SharedPreferences prefs = getSharedPreferences("apprater", MODE_PRIVATE);

		// Comprobar si está marcado el no volver a preguntar
		if (prefs.getBoolean("dontshowagain", false)) {
			finish();
		} else {
			// Every launch is counted until dontshowagain is set.
			SharedPreferences.Editor editor = prefs.edit();

			// Recuperar y aumentar el contador de inicios
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);

			// Recuperar fecha de primer uso
			long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

			// Si no exite la fecha, poner la acutal
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstLaunch);
			}

			// Saved before the checks so the count and first-launch time persist even when the
			// dialog closes at once.
			editor.commit();

			// Aplicar condiciones: tres inicios y tres días
			if (launch_count < 3
					|| System.currentTimeMillis() < date_firstLaunch + 3 * DateUtils.DAY_IN_MILLIS) {
				// Closes on launches 1 and 2, and until 3 * 86,400,000 = 259,200,000 ms after the
				// first launch. E.g. a fourth launch on day two still closes.
				finish();
			} else {
				showRateDialog(editor);
			}
		}
	}

	/**
	 * The same editor is reused by the buttons, so each write is committed on its own.
	 */
	public void showRateDialog(final SharedPreferences.Editor editor) {
		// Lanzar evento
		CodeUtils.sendEventGoogleAnalystics(this, "PushButton",
				"SHOW_RATE_DIALOG");

		Button bt_rate = (Button) findViewById(R.id.bt_rate);
		bt_rate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rate and No both set dontshowagain, so onCreate finishes immediately from then
				// on.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}

				// Lanzar evento
				CodeUtils.sendEventGoogleAnalystics(VoteActivity.this,
						"PushButton", "RATE_OK");

				// Lanzar Google Play
				Uri uri = Uri.parse("market://details?id="
						+ Repo.NamePackage);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				finish();
			}
		});

		Button bt_late = (Button) findViewById(R.id.bt_late);
		bt_late.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Lanzar evento
				CodeUtils.sendEventGoogleAnalystics(VoteActivity.this,
						"PushButton", "RATE_LATE");

				// Reiniciar contador
				editor.putLong("launch_count", 0);
				// Only the count resets. The first-launch time stays, so the prompt returns after
				// three more launches.
				editor.commit();

				finish();
			}
		});

		Button bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Lanzar evento
				CodeUtils.sendEventGoogleAnalystics(VoteActivity.this,
						"PushButton", "RATE_NO");

				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				finish();
			}
		});
	}
}
