/*
 * Collects a track name from a text field and hands it back as this activity's result. Tapping the
 * save button checks the name. A rejected name shows an alert and keeps the screen open. An
 * accepted name goes into the result intent under the "name" extra with RESULT_OK, and the
 * activity finishes. Only a caller that started this activity for a result receives it.
 */
package com.evbevik.itraxandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class SaveActivity extends Activity {

	ImageButton savebutton;
	EditText edit;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.savetrack);
	    edit = (EditText)findViewById(R.id.editText);
	    
	    System.out.println("BLAH1");
	    
	    savebutton = (ImageButton)findViewById(R.id.savebutton);
	    savebutton.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View view) {
	    		// The text is read at click time, so it reflects whatever the user has typed by
	    		// then.
	    		String name = edit.getText().toString();
	    		    		
	    		// Titles with commas or slashes, or empty titles, are rejected
	    		if(name.contains(",") || name.contains("/") || name.length() == 0) {
		    		 showAlert("Invalid song title");
	    		} else {
	    		
		    		// The caller receives this intent's extras; its target class does not navigate
		    		// anywhere.
		    		Intent in = new Intent(getApplicationContext(), MainActivity.class);
		    		in.putExtra("name", name);
		    		setResult(RESULT_OK, in);
		    		finish();
	    		}
			}
				
	    }
	    );
	}
	
	void showAlert(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			   .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
	               // The empty handler still lets the button dismiss the dialog, returning the
	               // user to the field to correct the title.
	               public void onClick(DialogInterface dialog, int id) {

	               }
	           });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
