/*
 * Holds one feed item's title, link and description, and shows as its title.
 */
package com.xg.todaysday;

/**
 * 历史记录
 */
public class History
{
	/**
     * 标题
     */
	String title;
	
	/**
     * 链接
     */
	String link;
	
	/**
     * 描述
     */
	String description;

	@Override
	public String toString()
	{
		return title;
	}


}
