/*
 * Shows the text of the "question" extra with yes and no buttons. Either button returns RESULT_OK
 * with the answer in the boolean "result" extra and closes the activity.
 */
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

/**
 * Yes/no dialog: shows the "question" extra and answers the boolean extra "result".
 */
public class QuestionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_question);

		TextView txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		// The starting intent must carry extras; without them getExtras() is null and this line
		// throws.
		txtQuestion.setText(getIntent().getExtras().getString("question"));

		Button bt_yes = (Button) findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(true);
			}
		});

		Button bt_no = (Button) findViewById(R.id.bt_no);
		bt_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(false);
			}
		});
	}

	private void answer(boolean result) {
		Intent intent = new Intent();
		intent.putExtra("result", result);
		// Both answers return RESULT_OK. Leaving with the back button gives the default
		// RESULT_CANCELED, with no "result" extra.
		setResult(RESULT_OK, intent);
		finish();
	}
}
