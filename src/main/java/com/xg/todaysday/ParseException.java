/*
 * Checked exception HttpHelp throws on a malformed feed, with optional cause.
 */
package com.xg.todaysday;

/**
 * 获取或解析历史记录失败
 */
public class ParseException extends Exception
{
	public ParseException(String message)
	{
		super(message);
	}

	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
