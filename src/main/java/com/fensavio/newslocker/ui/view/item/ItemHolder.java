/*
 * Plain holder for one row's index and its icon, title and arrow views.
 */
package com.fensavio.newslocker.ui.view.item;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemHolder
{
  public int index;
  public ImageView icon;
  public TextView title;
  public ImageView arrow;
}
