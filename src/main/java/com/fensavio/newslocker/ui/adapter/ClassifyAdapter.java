/*
 * Fills a list or grid with category entries held as ConfigItem objects. Each row shows a
 * selection mark when the item is enabled, an icon looked up by the item's label, and the item's
 * value as text. Callers swap the backing list through setItems and can read it back, and a null
 * list counts as empty.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends BaseAdapter
{
	Context context;
	List items = new ArrayList();

	public ClassifyAdapter(Context context)
	{
		this.context = context;
	}

	public void setItems(List items)
	{
		this.items = items;
	}
	
	public List getItems()
	{
		return this.items;
	}
	
	@Override
	public int getCount() 
	{
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// The cast only checks the element type; a position outside the list still throws.
		return items != null ? (ConfigItem) items.get(position) : null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null)
		{
			// Rows are inflated only when there is no recycled view, so every branch below must
			// set each child's state again.
			convertView = LayoutInflater.from(context).inflate(R.layout.welcome_classfy_item, null);
		}

		ConfigItem item = (ConfigItem) items.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.classfy_item_icon);
		TextView textView = (TextView) convertView.findViewById(R.id.classfy_item_name);
		View selectIconView = (View) convertView.findViewById(R.id.classfy_item_select_icon);
		
		if (item.enabled)
		{
			selectIconView.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the item is
			// selected.
			selectIconView.setVisibility(View.INVISIBLE);
		}
		
		try
		{
			// The label is used as a drawable resource name in this app's package. For example, a
			// label of "news" resolves to the id of a drawable named news, or to 0 when no such
			// drawable exists.
			int resId = context.getResources().getIdentifier(item.label, "drawable", context.getPackageName());

			if(0 != resId)
			{
				imageView.setImageResource(resId);
			}
			else
			{
				// Clearing the image stops a recycled row from keeping the previous item's icon.
				imageView.setImageDrawable(null);
			}
		}
		catch (Exception e)
		{
			imageView.setImageDrawable(null);
		}

		textView.setText(item.value);
		
		return convertView;
	}
}
