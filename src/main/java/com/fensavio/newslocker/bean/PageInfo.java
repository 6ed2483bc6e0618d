/*
 * Paging numbers (total, page size, index, page count) plus an untyped list.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class PageInfo {
	public int total;
	public int pageSize;
	public int pageIndex;
	public int totalPages;
	public List items;

}
