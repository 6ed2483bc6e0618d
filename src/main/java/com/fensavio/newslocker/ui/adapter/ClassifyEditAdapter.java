/*
 * Supplies the category grid of an edit screen, each row showing a ConfigItem's icon and name.
 * Without showAll, only the first 18 entries appear and no delete icon is shown. With showAll,
 * every entry appears, and every row but the first gets a delete icon while deletable is set.
 * moveItem reorders entries by drag and hides the row at the moved item's new position until
 * dragging stops. Edits change the caller's list in place; moves and delete clicks are posted on
 * the MessageBus.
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
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.LanguageManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.view.item.ItemHolder;
import com.fensavio.newslocker.util.Logger;

import java.util.Collections;
import java.util.List;

public class ClassifyEditAdapter extends BaseAdapter {
    /**
     * Shared by reference with the caller; addItem, moveItem and removeSelectedItem change it in
     * place.
     */
    public List items;
    private Context context;
    public int selectedPosition = -1;
    boolean lastItemVisible = true;
    private boolean dragging;
    /**
     * Position that moveItem last moved an item to; that row is drawn hidden while no drag is in
     * progress.
     */
    private int hiddenPosition = -1;
    private boolean hiddenShown = false;
    private boolean deletable = false;
    private boolean showAll = false;
    private boolean dirty = false;

    public ClassifyEditAdapter(Context context,List items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        if (showAll) {
            return items.size();
        }
        // Example: 25 categories show 18 rows until setShowAll(true), then all 25.
        return (items.size() > 18) ? 18 : items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConfigItem item = getClassifyItem(position);
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.classfy_item_layout,null);
            holder = new ItemHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.classfy_icon);
            holder.title = (TextView) convertView.findViewById(R.id.classfy_name);
            holder.arrow = (ImageView) convertView.findViewById(R.id.delete_icon);
            holder.index = position;
            // The Chinese language selection gets its own text size dimension, and all other
            // languages share one.
            if (LanguageManager.getInstance().getSelectLanguage()
                    .equals(context.getString(R.string.language_id_zh))) {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.classfy_textsize_zh));
            } else {
                holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.classfy_textsize_other));
            }
            holder.arrow.setImageDrawable(ThemeManager.getInstance().getThemeDrawable("_icon_delete_selector"));
            holder.title.setTextColor(ThemeManager.getInstance().getThemeColor("_classfy_item_text_color"));
            convertView.setTag(holder);
        }else{
            Logger.info("classfy", "getView");
            holder = (ItemHolder) convertView.getTag();
            // The holder's index is refreshed on reuse so that it matches the row now bound.
            holder.index = position;
        }
        convertView.setVisibility(View.VISIBLE);
        holder.title.setText(item.value);
        convertView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_classfy_list_item_bg_selector"));
        holder.icon.setImageResource(item.flag);
        final View itemView = convertView;
        if (showAll) {
            // The first category never gets the delete icon.
            if (position == 0) {
                holder.arrow.setVisibility(View.GONE);
            } else {
                if (deletable){
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.arrow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Posts the whole row view, leaving the receiver to work out which
                            // item to delete.
                            MessageBus.getInstance().post(MessageType.CLASSFY_DELETE_CLICK, itemView);
                        }
                    });
                } else {
                    holder.arrow.setVisibility(View.GONE);
                }
            }
            // Hides the row where a moved item landed until the drag is over.
            if (position == hiddenPosition && !dragging) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.title.setVisibility(View.INVISIBLE);
                holder.arrow.setVisibility(View.GONE);
                convertView.setVisibility(View.GONE);
                hiddenShown = false;
            } else {
                convertView.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
            }
            // With lastItemVisible false, the last row keeps its slot but shows nothing over the
            // detail background colour.
            if (position == getCount() - 1) {
                if (lastItemVisible) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.title.setVisibility(View.INVISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                    convertView.setBackgroundColor(ThemeManager
                            .getInstance().getThemeColor("_detail_bg_color"));
                }
            }
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void addItem(ConfigItem item) {
        dirty = false;
        items.add(item);
        Logger.info("classfy", "list:addItem");
        notifyDataSetChanged();
    }

    public void moveItem(int first, int second) {
        ConfigItem item = (ConfigItem) items.get(first);
        if (first < second) {
            // Adjacent swaps carry the item step by step to its target, shifting each item in
            // between by one. Example: [A,B,C,D] with first 1 and second 3 becomes [A,C,D,B].
            for (int i = first; i < second; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else if (first > second) {
            for (int i = first; i > second; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        // After the swaps the item already sits at second, so this writes the same object back.
        items.set(second, item);
        hiddenPosition = second;
        notifyDataSetChanged();
        MessageBus.getInstance().post(MessageType.CLASSFY_EDIT_EVENT, null);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void removeSelectedItem() {
        dirty = false;
        // selectedPosition has to hold a valid index before this call, and it is reset to -1
        // afterwards.
        items.remove(selectedPosition);
        Logger.info("classfy", "list:remove");
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setLastItemVisible(boolean visible) {
        lastItemVisible = visible;
    }

    public void onDragStateChanged(boolean drag,int dragPosition){
        dragging = drag;
        if (dragging){
            // Only positions 0 to size-2 are reported, so dragging the last entry records nothing;
            // the reported rank is 1-based.
            if (dragPosition >= 0 && dragPosition < items.size() - 1) {
                ConfigItem configItem = (ConfigItem) items.get(dragPosition);
                StatsReporter.reportNewsEvent(context, 1, "editcate", "drag", configItem.key, String.valueOf(dragPosition + 1), "");
            }
        }
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }
}
