/*
 * Lists share targets as rows with an icon and a name. Each row is tagged with its ItemInfo and
 * wired to one click listener supplied by the caller, which reads the tag to tell which target was
 * chosen. The icon dims while the row is pressed, and the label colour is taken from the current
 * theme on each bind.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.model.ItemInfo;

import java.util.List;

public class ShareAdapter extends BaseAdapter 
{
	Context context;
	List items;
	View.OnClickListener itemClickListener;
	
	public ShareAdapter(Context context, View.OnClickListener itemClickListener) 
	{
		this.context = context;
		this.itemClickListener = itemClickListener;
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
		// Throws if setItems has not been called; there is no null fallback here.
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return this.items.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.share_item_layout, null);
		}

		ItemInfo itemInfo = (ItemInfo) items.get(position);
		final ImageView imageView = (ImageView) convertView.findViewById(R.id.share_app_icon);
		TextView textView = (TextView) convertView.findViewById(R.id.share_app_name);
		// The colour is reapplied on every bind, so recycled rows pick up a theme that has changed
		// since they were inflated.
		textView.setTextColor(ThemeManager.getInstance().getThemeColor("_share_text_color"));
		
		convertView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				switch (event.getAction()) 
				{
					case MotionEvent.ACTION_DOWN:
						imageView.setAlpha(0.7f);
						
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						imageView.setAlpha(1.0f);
						
						break;
				}
				// Returning false leaves the event unconsumed, so the click listener set below
				// still fires after the press effect.
				return false;
			}
		});
		
		// The click listener finds the chosen target through this tag.
		convertView.setTag(itemInfo);
		convertView.setOnClickListener(itemClickListener);
		
		// The type field holds a drawable resource id.
		imageView.setImageResource(itemInfo.type);
		textView.setText(itemInfo.description);
		
		return convertView;
	}
}
