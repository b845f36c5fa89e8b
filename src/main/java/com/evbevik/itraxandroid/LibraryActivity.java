package com.evbevik.itraxandroid;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Library screen: lists the saved clips by name. The list comes from the "library" extra, or from
 * the Library when no extra is given. A tap returns that clip as the "track" extra with
 * RESULT_OK and "success" true.
 */
public class LibraryActivity extends ListActivity {
	
	private ArrayList<Track> library;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myitraxs);
		
		library = (ArrayList<Track>) getIntent().getSerializableExtra("library");
		if(library == null)
			library = new Library().getLibrary();
		if(library == null)
			library = new ArrayList<Track>();
		
		ArrayList<String> names = new ArrayList<String>();
		for(Track t : library){
			names.add(t.getTrackName());
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, names));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent();
		in.putExtra("success", true);
		in.putExtra("track", library.get(position));
		setResult(RESULT_OK, in);
		finish();
	}
}
