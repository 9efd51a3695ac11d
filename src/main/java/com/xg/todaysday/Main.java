/*
 * Shows one day's feed items in a list and opens a tapped item's link in a detail screen. onCreate
 * stamps dateString and starts run on a worker thread. run parses the cache file named by
 * dateString, or downloads the feed, then posts SUCCESS or ERROR to handler, which updates the
 * views on the UI thread. Picking a saved day from the history screen replaces dateString and runs
 * the load again.
 */
package com.xg.todaysday;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.admogo.AdMogoManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Main extends Activity implements Runnable, AdapterView.OnItemClickListener
{
	private final static String TAG = "Main";
	public final static String FILE_NAME = "file_name";
	public final static String LINK = "link";
	/**
	 * The worker thread sets this before posting SUCCESS, and handler reads it on the UI thread to
	 * build the adapter.
	 */
	private ArrayList<History> histories;
	private ListView listView;
	private View progressBar;
	private TextView textView;
	private static final int SUCCESS = 0;
	private static final int ERROR = 1;
	/**
	 * Serves both as the title suffix and as the cache file name; onActivityResult may replace it
	 * with a saved day's name.
	 */
	private String dateString;
	/**
	 * It is built on the UI thread when the activity is constructed, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Both outcomes hide the spinner and set the title from the current dateString, which
			// may have changed since onCreate.
			progressBar.setVisibility(View.GONE);
			setTitle(getString(R.string.app_name) + "  " + dateString);
			switch (msg.what)
			{
			case SUCCESS:
				textView.setVisibility(View.GONE);
				ArrayAdapter<History> adapter = new ArrayAdapter<History>(Main.this, 
						android.R.layout.simple_list_item_1, histories);
				listView.setAdapter(adapter);
				break;
			// On error textView stays visible with the error text, and any list already shown is
			// left in place.
			case ERROR:	
				textView.setText(R.string.load_error);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Gives year.month.day, with a four-digit year and two-digit month and day, which also
		// names the cache file.
		dateString = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// The thread starts before the views are looked up, but its message is handled only after
		// onCreate returns on the UI thread, so the view fields are set by then.
		new Thread(this).start();
		
		setContentView(R.layout.main);
		listView = (ListView) findViewById(R.id.listview);
		progressBar = findViewById(R.id.progress);
		
		textView = (TextView) findViewById(R.id.loading_msg);
		
		listView.setOnItemClickListener(this);
		setTitle(getString(R.string.app_name) + "  " + dateString);
	}

	@Override
	public void run()
	{
		// One cache file per day string, so a day that already has a file is read from disk
		// instead of downloaded.
		File file = new File(getCacheDir().getPath() + File.separator + dateString);
		String content = null;
		boolean isStore = false;
		try
		{
			if (!file.exists())
			{
				content = HttpHelp.queryApi(HttpHelp.DEFAULT_URL);
				histories = HttpHelp.getHistories(content);
				// This is set only after parsing succeeds, so a failed download or parse writes no
				// cache file.
				isStore = true;
			} else
			{
				try
				{
					FileReader reader = new FileReader(file);
					try
					{
						histories = HttpHelp.getHistories(reader);
					} finally
					{
						try
						{
							reader.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e)
				{
			        // The file disappeared between the exists check and opening it, so the code
			        // falls back to a fresh download.
			        e.printStackTrace();
			        content = HttpHelp.queryApi(HttpHelp.DEFAULT_URL);
					histories = HttpHelp.getHistories(content);
					isStore = true;
				}
				
			}
			handler.sendEmptyMessage(SUCCESS);
		} catch (ParseException e1)
		{
			e1.printStackTrace();
			// On error, histories keeps whatever it held before.
			handler.sendEmptyMessage(ERROR);
		}
		
		// The cache is written after the UI has been notified, so the list can appear before the
		// disk write finishes.
		if(isStore)
		{
			FileWriter writer = null;
			try
			{
				writer = new FileWriter(file);
				
				// The raw feed text is stored, so a later run for the same day parses it again
				// from the file.
				writer.write(content);
				writer.flush();
			} catch (IOException e)
			{
				e.printStackTrace();
			}finally
			{
				if(writer != null)
				{
					try
					{
						writer.close();
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 1 and 2 are matched by the switch in onOptionsItemSelected.
		menu.add(0, 1, 0, R.string.history).setIcon(R.drawable.url_history);
		menu.add(0, 2, 0, R.string.exit).setIcon(R.drawable.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1:
			// The chosen day comes back through onActivityResult.
			startActivityForResult(new Intent(Main.this, HistoryAcitvity.class), 0);
			break;
		case 2:
			finish();
			break;
		
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries FILE_NAME triggers a reload; cancelling leaves the list
		// as it is.
		if (resultCode == RESULT_OK && data != null)
		{
			String fileName = data.getStringExtra(FILE_NAME);
			if (fileName != null)
			{
				// run then looks for the cache file with this name.
				dateString = fileName;
				progressBar.setVisibility(View.VISIBLE);
				// The loading text shows again until handler hides it on success.
				textView.setVisibility(View.VISIBLE);
				new Thread(this).start();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, DetailActivity.class);
		// position indexes the shown adapter's list; histories may already hold a newer load.
		intent.putExtra(LINK, ((History) parent.getItemAtPosition(position)).link);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		// Clears the ad manager before the activity's own teardown.
		AdMogoManager.clear();
		super.onDestroy();
	}

}
