/*
 * Holds a category code and name with its untyped item list and count.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class NewsCategory {

	public List items;

	public int count;

	public String code;

	public String name;
}
