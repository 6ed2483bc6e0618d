/*
 * Pairs an untyped list with a separate count field.
 */
package com.fensavio.newslocker.bean;

import java.util.List;

public class ListResult {
    public int count;

    public List list;
}
