/*
 * Shows a menu screen whose four image buttons share one listener that dispatches on the clicked
 * view's id. One button only finishes, revealing the activity beneath it. Another opens the
 * library screen and finishes, so this one leaves the back stack. The other two open web addresses
 * through ACTION_VIEW and leave this screen underneath.
 */
package com.evbevik.itraxandroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;

public class SettingsActivity extends Activity {
	private SimpleCursorAdapter sc;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		// One shared listener serves every button, so a new button needs both registration here
		// and a matching case in onClick.
		ButtonListener bl = new ButtonListener();
		
		ImageButton iTraxsButton = (ImageButton) findViewById(R.id.iTraxsButtonLoad);
		iTraxsButton.setOnClickListener(bl);
		
		ImageButton myiTraxsButton = (ImageButton) findViewById(R.id.myITraxsButtonLoad);
		myiTraxsButton.setOnClickListener(bl);
		
		
		ImageButton webpage = (ImageButton) findViewById(R.id.webpage);
		webpage.setOnClickListener(bl);
		
		ImageButton video1 = (ImageButton) findViewById(R.id.video1);
		video1.setOnClickListener(bl);
		
	}
	
	private class ButtonListener implements View.OnClickListener 
    {
        public void onClick(View view) 
        {
        	int id = view.getId();
        	// Ids with no matching case fall through the switch and do nothing.
        	switch( id )
        	{
	        	case R.id.iTraxsButtonLoad:
	        		finish();
	        		break;
	        		
	        	case R.id.myITraxsButtonLoad:	        		
	        		Intent i = new Intent(getApplicationContext(), LibraryActivity.class);
		        	startActivity(i);
		        	// Finishing after the launch means pressing back from the library skips this
		        	// screen.
		        	finish();
		            break;
		            
	        	case R.id.webpage:
	        		// The system picks an app for the http address; startActivity throws
	        		// ActivityNotFoundException if none can handle it.
	        		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.app-maker.example/"));
	        		startActivity(browserIntent);
		            break;
		            
	        	case R.id.video1:
	        		Intent video = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=08nj3dymUzw&feature=plcp/"));
	        		startActivity(video);
		            break;
        	}
        }
    }
}
