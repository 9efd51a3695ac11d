// Stand-in for the RSS feed server of HttpHelp.DEFAULT_URL: serves stubs/rss.xml at /rss.xml on 127.0.0.1:80.
package com.lssdjt;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FeedServer
{
	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/rss.xml", exchange -> {
			byte[] body = Files.readAllBytes(Paths.get("stubs/rss.xml"));
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=gb2312");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}
}
