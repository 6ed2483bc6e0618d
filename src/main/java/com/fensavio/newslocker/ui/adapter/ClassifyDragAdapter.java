/*
 * Backs a drag-sortable list of ConfigItem rows split by one divider row that has no data entry.
 * toDataPosition maps every list position to a data index, and getItemAt, getView and onItemMoved
 * all rely on it. The divider's position is set from outside and has to stay in step with the
 * data. After a drag, onItemMoved reorders the backing list, refreshes the view and passes both
 * positions to an optional DragCallback.
 */
package com.fensavio.newslocker.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.ui.view.component.DragCallback;
import com.fensavio.newslocker.ui.view.component.draglist.DragListListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 拖动列表适配器
 */
public class ClassifyDragAdapter extends BaseAdapter implements DragListListener {
    /**
     * A raw list expected to hold ConfigItem objects; setItems replaces the reference without
     * notifying the view.
     */
    private List items=new ArrayList();
    private LayoutInflater inflater;
    private Context context;
    private int dragPosition;
    private DragCallback dragCallback;

    //索引
    private int dividerPosition;

    public ClassifyDragAdapter(Context context) {
        this.context=context;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public void setDragPosition(int dragPosition){
        this.dragPosition=dragPosition;
    }

    @Override
    public void onItemMoved(int dragPosition, int dropPosition) {
        /**
         * 两个位置发生交换，从拖动项(toDataPosition(dragPosition))移除数据，添加到释放项(toDataPosition(dropPosition))的位置并刷新
         */
        if(dragPosition!=dropPosition){
            // Removes at the drag's data index first, then inserts at the drop's data index in the
            // shortened list.
            ConfigItem item= (ConfigItem) items.remove(toDataPosition(dragPosition));
            items.add(toDataPosition(dropPosition), item);
            notifyDataSetChanged();
        }
        // The callback runs even when nothing moved.
        if(dragCallback!=null){
            dragCallback.listDragCallback(dragPosition, dropPosition);
        }
    }

    //拖动改变列表回调
    public void setDragCallback(DragCallback callBack){
        this.dragCallback=callBack;
    }

    public void setDividerPosition(int dividerPosition){
        this.dividerPosition=dividerPosition;
    }

    /**
     * 设置适配器的列表
     */
    public void setItems(List items){
        this.items=items;
    }

    //获取适配器的列表
    public List getItems(){
        return items;
    }

    @Override
    public int getCount() {
        // One more than the data size, to make room for the divider row.
        return items.size()+1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // The divider row can't be tapped, which is why areAllItemsEnabled returns false.
        return position!=dividerPosition;
    }

    public int getDividerPosition() {
        return dividerPosition;
    }

    @Override
    public int getViewTypeCount() {
        return 3; // section divider, items above it, items below it
    }

    public ConfigItem getItemAt(int position) {
        // The divider has no data entry, so a fresh empty ConfigItem stands in for it.
        return position == dividerPosition ? new ConfigItem() : (ConfigItem)items.get(toDataPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the divider at 3: positions 0 to 2 are type 1, position 3 is type 0, and 4
        // and up are type 2. Separate types mean the list only hands back a recycled view with the
        // matching layout.
        return position == dividerPosition ? 0 : position < dividerPosition ? 1 : 2;
    }

    public int toDataPosition(int position) {
        // Positions after the divider move back by one: with the divider at 3, position 5 reads
        // items index 4, while position 2 reads index 2.
        return position > dividerPosition ? position-1 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        int type=getItemViewType(position);
        if(type!=0){
            Log.d("mobeta", "inflating normal item");
            if (convertView==null) convertView=inflater.inflate(R.layout.classfy_item_view, parent, false);
        }else{
            Log.d("mobeta", "inflating section divider");
            if (convertView==null) convertView=inflater.inflate(R.layout.classfy_div_view, parent, false);
            // The divider colour is reapplied on every bind, so a theme change also reaches
            // recycled views.
            convertView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_list_classfy_line_color"));
        }
        if(type!=0){
            ConfigItem item=(ConfigItem) items.get(toDataPosition(position));
            ImageView checkBox=(ImageView) convertView.findViewById(R.id.classfy_checkbox);
            TextView fileTxt=(TextView) convertView.findViewById(R.id.classfy_name);
            ImageView dragView = (ImageView) convertView.findViewById(R.id.classfy_drag_view);
            fileTxt.setTextColor(ThemeManager.getInstance().getThemeColor("_list_classfy_item_text_color"));
            // The first row gets no drag handle and an unable checkbox drawable.
            if (position == 0){
                dragView.setVisibility(View.GONE);
                checkBox.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable("_classfy_check_unable"));
            } else {
                dragView.setVisibility(View.VISIBLE);
                checkBox.setBackgroundResource(R.drawable.classfy_checkbox_bg);
            }
            checkBox.setSelected(item.enabled);
            fileTxt.setText(item.value);
        }
        return convertView;
    }
}
