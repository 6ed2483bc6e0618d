/*
 * Holds three strings: a title, a link and content text.
 */
package com.fensavio.newslocker.bean;

public class ShareInfo {

	public String title;

	public String url;

	public String content;
}
