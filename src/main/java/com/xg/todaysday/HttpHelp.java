/*
 * Downloads the RSS feed over HTTP and turns its XML into a list of History items. queryApi
 * returns a URL's body as one string, and any failure comes out as ParseException. The
 * getHistories overloads all end in the Reader version. Its pull-parser loop tracks the current
 * tag name and fills the fields of the most recently opened item.
 */
package com.xg.todaysday;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Http 助手类提供获取网上数据的
 */
public class HttpHelp
{
	public final static String DEFAULT_URL = "http://www.lssdjt.com/rss.xml";
	public static String queryApi(String url)throws ParseException
	{
		// A new client is made for each call, and the finally block shuts down its connection
		// manager, so no connection outlives the call.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try
		{
			HttpGet httpGet = new HttpGet(url);
			
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				throw new ParseException("HTTP status " + response.getStatusLine());
			}
			HttpEntity httpEntity = response.getEntity();
			// The body is decoded as GB2312, whatever charset the response declares.
			InputStreamReader is = new InputStreamReader(httpEntity.getContent(), "GB2312");
			BufferedReader bufferedReader = new BufferedReader(is);
			StringBuilder sb = new StringBuilder();
			String temp;
			// readLine drops line terminators, so the result has no line breaks. Breaks between
			// tags are only whitespace, but breaks inside text content are lost.
			while ((temp = bufferedReader.readLine()) != null)
			{
				sb.append(temp);
			}
			return sb.toString();
		} catch (Exception e)
		{
			// Any exception from the request or from reading is rethrown as ParseException, with
			// the original as its cause.
			throw new ParseException("Problem calling forecast API", e);
		} finally
		{
			// Closes the connection and so the response stream.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	public static ArrayList<History> getHistories(Reader reader)throws ParseException
	{
		ArrayList<History> histories = new ArrayList<History>();
		try
		{
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
			
			XmlPullParser xpp = pullParserFactory.newPullParser();
			 xpp.setInput(reader);
	        
			String thisTag = null;
			History history = null;
			int eventType = xpp.getEventType();
			// begin stays false until the first item opens, so the channel's own title, link and
			// description are ignored.
			boolean begin = false;
		    while (eventType != XmlPullParser.END_DOCUMENT) 
		    {
		 
		    	 if(eventType == XmlPullParser.START_TAG)//开始
		         {
		        	 thisTag= xpp.getName();
		        	 // Each item start creates a History and adds it at once, so the list keeps
		        	 // document order even if an item's fields are never filled.
		        	 if("item".equals(thisTag))
		        	 {
		        		history = new History();
		        		histories.add(history);
		        		begin = true;
		        	 }
		         } else if(eventType == XmlPullParser.TEXT)//内容
		         {
		        	 if(begin)
		        	 {
		        		 // Text goes to the field named by the latest start tag. Whitespace
		        		 // between <item> and <title> arrives while thisTag is "item", so it
		        		 // matches no field.
		        		 if("title".equals(thisTag))
		        		 {
		        			 history.title = xpp.getText();
		        		 }
		        		 else if("link".equals(thisTag))
		        		 {
		        			 history.link = xpp.getText();
		        		 }
		        		 else if("description".equals(thisTag))
		        		 {
		        			 history.description = xpp.getText();
		        		 }
		        	 }
		        	
		         }else if(eventType == XmlPullParser.END_TAG)//结束
		         {
		        	 // Clearing the tag at every end tag keeps the whitespace after </title> from
		        	 // overwriting the title with blank text.
		        	 thisTag = null;
		         }
		         eventType = xpp.next();  
		     }
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new ParseException("XmlPullParserException");
		}
		return histories;
	}
	
	/**
     * 获取历史记录
     * @throws ParseException
     */
	public static ArrayList<History> getHistories()throws ParseException
	{
		// Fetches and parses in one step without keeping the raw text, unlike Main.run, which
		// caches it.
		String content = queryApi(DEFAULT_URL);
		return getHistories(content);
	}
	
	/**
     * 获取历史记录
     * @param content 
     * @throws ParseException
     */
	public static ArrayList<History> getHistories(String content)throws ParseException
	{
		Reader reader = new StringReader(content);
		return getHistories(reader);
	}
}
