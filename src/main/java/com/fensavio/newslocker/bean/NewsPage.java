/*
 * Pairs a NewsItem2 header with an untyped list of items.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class NewsPage {

	public NewsItem2 header;

	public List items;
	
}
