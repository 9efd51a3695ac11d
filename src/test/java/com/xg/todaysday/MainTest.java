/*
 * Robolectric tests that drive Main through a local feed server, hand-written cache files and the
 * history screen. Each test builds Main, idles the main looper until loading ends, then checks the
 * title, list rows, cache file, menu actions or started intents. Tests that start no server see
 * the network load fail, so they depend only on the cache files they write themselves.
 */
package com.xg.todaysday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lssdjt.FeedServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@RunWith(RobolectricTestRunner.class)
public class MainTest
{
	/**
	 * Matches the date Main shows after the app name and uses as today's cache file name, as the
	 * assertions below check.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	/**
	 * The titles the list must show for the feed served from stubs/rss.xml, in order.
	 */
	private static final List<String> TITLES = Arrays.asList("1903年 莱特兄弟首次试飞动力飞机", "1969年 阿波罗11号登月");
	private HttpServer server;

	@After
	public void stopServer()
	{
		// Only tests that start a server set it, and stopping it frees port 80 for the next test's
		// FeedServer.start().
		if (server != null)
			server.stop(0);
	}

	private static String feed(String title)
	{
		return "<rss><channel><title>channel</title><item><title>" + title + "</title></item></channel></rss>";
	}

	private static File cache(String name)
	{
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
	}

	/** Idles the main looper until Main's background load has shown the list or the error (ten seconds at most). */
	private static Main waitForLoad(Main main) throws InterruptedException
	{
		// On timeout it returns anyway, leaving the failure to the caller's assertions.
		for (int i = 0; i < 100 && main.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return main;
	}

	private static Main startMain() throws InterruptedException
	{
		return waitForLoad(Robolectric.buildActivity(Main.class).setup().get());
	}

	private static List<String> titles(Main main)
	{
		ListView listView = (ListView) main.findViewById(R.id.listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < listView.getCount(); i++)
			titles.add(listView.getItemAtPosition(i).toString());
		return titles;
	}

	@Test
	public void launchListsTodaysFeedAndCachesIt() throws Exception
	{
		server = FeedServer.start();
		Main main = startMain();
		assertEquals(main.getString(R.string.app_name) + "  " + TODAY, main.getTitle().toString());
		assertEquals(TITLES, titles(main));
		// The no-argument call must give the same titles; toString is compared so the list types
		// may differ.
		assertEquals(TITLES.toString(), HttpHelp.getHistories().toString());
		// The feed is written after the list is posted.
		String feed = String.join("", Files.readAllLines(Paths.get("stubs/rss.xml"), Charset.forName("GB2312")));
		// Polls for up to ten seconds until the cache is as long as that UTF-8 text.
		for (int i = 0; i < 100 && cache(TODAY).length() < feed.getBytes("UTF-8").length; i++)
			Thread.sleep(100);
		assertEquals(feed, new String(Files.readAllBytes(cache(TODAY).toPath()), "UTF-8"));
	}

	@Test
	public void cachedDayIsListedWithoutServer() throws Exception
	{
		Files.write(cache(TODAY).toPath(), feed("cached").getBytes("UTF-8"));
		// No server runs here, so the row can only come from the cached file.
		assertEquals(Arrays.asList("cached"), titles(startMain()));
	}

	@Test
	public void loadFailureShowsErrorAndCachesNothing() throws Exception
	{
		// Neither a server nor a cache file exists, so the load fails.
		Main main = startMain();
		TextView message = (TextView) main.findViewById(R.id.loading_msg);
		assertEquals(main.getString(R.string.load_error), message.getText().toString());
		assertFalse(cache(TODAY).exists());
	}

	@Test(expected = ParseException.class)
	public void malformedFeedThrowsParseException() throws Exception
	{
		// The title element is never closed.
		HttpHelp.getHistories("<rss><channel><item><title>x</item>");
	}

	@Test
	public void menuOpensHistoryAndExits() throws Exception
	{
		Main main = startMain();
		ShadowActivity shadow = shadowOf(main);
		// Menu item 1 starts HistoryAcitvity for a result; item 2 finishes Main.
		main.onOptionsItemSelected(shadow.getOptionsMenu().findItem(1));
		assertEquals(HistoryAcitvity.class.getName(), shadow.getNextStartedActivityForResult().intent.getComponent().getClassName());
		main.onOptionsItemSelected(shadow.getOptionsMenu().findItem(2));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tappingARowOpensItsPage() throws Exception
	{
		server = FeedServer.start();
		Main main = startMain();
		// Row 1 is the second item of the served feed.
		shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.lssdjt.com/d/2.htm", intent.getStringExtra(Main.LINK));
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		assertEquals("http://www.lssdjt.com/d/2.htm", shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// A day picked from history has loaded but is not shown yet: a tap still opens the shown row.
		Files.write(cache("2026.12.14").toPath(), feed("fourteenth").getBytes("UTF-8"));
		// Delivered directly, as if the history screen returned that name; this starts loading the
		// cached day.
		main.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra(Main.FILE_NAME, "2026.12.14"));
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		// Waits for the load's message, leaving it unhandled.
		for (int queued = queue.internalGetSize(), i = 0; i < 100 && queue.internalGetSize() == queued; i++)
			Thread.sleep(100);
		shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(1);
		// The link must still come from today's feed, not from the day just loaded.
		assertEquals("http://www.lssdjt.com/d/2.htm", shadowOf(main).getNextStartedActivity().getStringExtra(Main.LINK));
	}

	@Test
	public void historyReopensAnEarlierDay() throws Exception
	{
		// Today has no cache and no server runs, so only these two files exist when the history
		// screen reads the directory.
		Files.write(cache("2026.12.14").toPath(), feed("fourteenth").getBytes("UTF-8"));
		Files.write(cache("2026.12.15").toPath(), feed("fifteenth").getBytes("UTF-8"));
		Main main = startMain();
		main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(1));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		HistoryAcitvity history = Robolectric.buildActivity(HistoryAcitvity.class, request).setup().get();
		ListView listView = (ListView) history.findViewById(R.id.listview);
		assertEquals(2, listView.getCount());
		// Names sort ascending, so row 0 is the earlier day.
		shadowOf(listView).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
		// Hands the history result back to Main, which loads that day from its cache file.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(history).getResultIntent());
		waitForLoad(main);
		assertEquals(main.getString(R.string.app_name) + "  2026.12.14", main.getTitle().toString());
		assertEquals(Arrays.asList("fourteenth"), titles(main));
	}
}
