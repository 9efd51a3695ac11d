/*
 * Lists every file in the app's cache directory, sorted by name, and when one is tapped hands its
 * name back to the caller as the Main.FILE_NAME extra with RESULT_OK, then closes.
 */
package com.xg.todaysday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Arrays;

/**
 * 列出已缓存的日期，选中一天交回 Main
 */
public class HistoryAcitvity extends Activity implements AdapterView.OnItemClickListener
{
	private String[] fileNames;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		// Main.run names each day's cache file by its date.
		fileNames = getCacheDir().list();
		// Names in yyyy.MM.dd form sort lexicographically in date order, so the earliest day comes
		// first.
		Arrays.sort(fileNames);
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The adapter shows this same array, so position picks the tapped name.
		setResult(RESULT_OK, new Intent().putExtra(Main.FILE_NAME, fileNames[position]));
		finish();
	}
}
