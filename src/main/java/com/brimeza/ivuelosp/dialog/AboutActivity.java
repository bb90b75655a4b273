/*
 * Shows an about screen with no title bar. It builds a heading from the app name, Repo.versionName
 * and the build number from CodeUtils, and fills several text blocks from string resources. Three
 * underlined entries hand off to other apps when tapped: two open a web address with ACTION_VIEW,
 * and the third prepares an email through a chooser. The back button only finishes the activity.
 */
package com.brimeza.ivuelosp.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brimeza.ivuelosp.R;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.utils.CodeUtils;

public class AboutActivity extends Activity {
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android throws once the
        // content view has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);	
        
        setContentView(R.layout.dialog_about);
        
        // Kept final because the email click handler reuses it as the subject line. For example,
        // app name "A", versionName "2.1" and version code 15 give "A 2.1 , b15".
        final String name = getString(R.string.app_name)+" "+ Repo.versionName+" , b"+CodeUtils.getVersionCode(this);
    	
    	TextView title = (TextView)findViewById(R.id.txtTitle);
    	title.setText(name);
    	
    	TextView about1 = (TextView)findViewById(R.id.txtAbout1);
    	// Joins three string resources: the first two on one line separated by a space, then a
    	// blank line before the third.
    	about1.setText(getString(R.string.about1)+" "+getString(R.string.about2)+"\n\n"+getString(R.string.about3));
    	
    	TextView about2 = (TextView)findViewById(R.id.txtAbout2);
    	SpannableString content = new SpannableString("http://www.developer.example");
    	// The underline spans the whole text, from 0 to length, so the entry reads as a link; a
    	// flag of 0 uses the default span behaviour.
    	content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
    	about2.setText(content);
    	about2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parsed address must match the text shown above, because the click handler
				// does not read it from the view.
				Uri uri = Uri.parse("http://www.developer.example"); 
    	            	
    	   		    //call this intent 
    	   		    Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uri); 
    	   		    startActivity(launchBrowser); 
			}
    	});
    	
    	TextView about3 = (TextView)findViewById(R.id.txtAbout3);
    	SpannableString content2 = new SpannableString("http://twitter.com/exampleDeveloper");
    	content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
    	about3.setText(content2);
    	about3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://twitter.com/exampleDeveloper"); 
		   		    	            	
		   		//call this intent 
		   		Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uri); 
		   		startActivity(launchBrowser); 
			}
    	});
    	
    	
    	TextView about4 = (TextView)findViewById(R.id.txtAbout4);
    	// The leading newline adds a gap above this block.
    	about4.setText("\n"+getString(R.string.about4));
    	
    	TextView about5 = (TextView)findViewById(R.id.txtAbout5);
    	SpannableString content3 = new SpannableString("contact@developer.example");
    	content3.setSpan(new UnderlineSpan(), 0, content3.length(), 0);	
    	about5.setText(content3);
    	about5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // ACTION_SEND carries the recipient as a String array in EXTRA_EMAIL and reuses
				 // the heading text as EXTRA_SUBJECT.
				 Intent i = new Intent(Intent.ACTION_SEND);
				 i.setType("plain/text");
				 i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@developer.example"} );
				 i.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
				 i.putExtra(android.content.Intent.EXTRA_TEXT   , "");
				
				 // createChooser lets the user pick which installed app handles the send on every
				 // tap; the chooser title is empty.
				 startActivity(Intent.createChooser(i, ""));
			}	
    	});
    	
    	TextView about6 = (TextView)findViewById(R.id.txtAbout6);
    	about6.setText(getString(R.string.Thank));
    	
    	ImageButton bt_back = (ImageButton)findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
    }
}
