/*
 * Displays categories as icon and name rows, capped at 12 entries unless showAll is set, with no
 * delete or drag handling. addItem and removeSelectedItem change the caller's list in place and
 * refresh the view. In showAll mode the last row can be blanked with setLastItemVisible.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.item.ItemHolder;
import com.fensavio.newslocker.util.Logger;

import java.util.List;

public class ClassifySimpleAdapter extends BaseAdapter {
    /**
     * The same reference as the list passed to the constructor.
     */
    public List items;
    private Context context;
    public int selectedPosition = -1;
    boolean lastItemVisible = true;
    private boolean showAll = false;

    public ClassifySimpleAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        if (showAll) {
            return items.size();
        }
        // Example: 20 categories show 12 rows until setShowAll(true), then all 20.
        return (items.size() > 12) ? 12 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getClassifyItem(position);
    }

    public ConfigItem getClassifyItem(int position) {
        // Returns null for a null or empty list; any other position has to be in range.
        return (items == null || items.size() == 0) ? null : (ConfigItem) items
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConfigItem item = getClassifyItem(position);

        ItemHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classfy_item_layout,null);
            holder = new ItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.classfy_icon);
            holder.title = (TextView) convertView.findViewById(R.id.classfy_name);
            // The text size is chosen once for each inflated view, from the selected language.
            if (LanguageManager.getInstance().getSelectLanguage().equals(context.getString(R.string.language_id_zh))) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.classfy_textsize_zh));
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.classfy_textsize_other));
            }
            holder.title.setTextColor(ThemeManager.getInstance().getThemeColor("_classfy_item_text_color"));
            convertView.setTag(holder);
        } else {
            Logger.info("classfy", "getView");
            holder = (ItemHolder) convertView.getTag();
        }
        holder.title.setText(item.value);
        convertView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_classfy_list_item_bg_selector"));
        holder.icon.setImageResource(item.flag);
        // Visibility is only set in showAll mode; with lastItemVisible false, the last row keeps
        // its slot but shows nothing over the detail background colour.
        if (showAll) {
            if (position == getCount() - 1) {
                if (lastItemVisible) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.title.setVisibility(View.INVISIBLE);
                    convertView.setBackgroundColor(ThemeManager
                            .getInstance().getThemeColor("_detail_bg_color"));
                }
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void addItem(ConfigItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void removeSelectedItem() {
        // selectedPosition has to hold a valid index before this call, and it is reset to -1
        // afterwards.
        items.remove(selectedPosition);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setLastItemVisible(boolean visible) {
        // Takes effect on the next bind; unlike setShowAll, this doesn't refresh the view.
        lastItemVisible = visible;
    }

    public void setShowAll(boolean show) {
        showAll = show;
        notifyDataSetChanged();
    }
}
