/*
 * Opens the system share chooser with a plain-text message, titled by the Share string.
 */
package com.brimeza.ivuelosp.utils;

import android.content.Context;
import android.content.Intent;

import com.brimeza.ivuelosp.R;

public class Dialogs {

	private Context context;

	public Dialogs(Context context) {
		this.context = context;
	}

	/** Opens the system's share chooser with the text. */
	public void shareText(String msg) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// startActivity is called on the context given to the constructor.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.Share)));
	}
}
