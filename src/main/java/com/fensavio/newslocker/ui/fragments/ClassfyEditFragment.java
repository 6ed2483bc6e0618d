package com.fensavio.newslocker.ui.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.flylnc.flynews.R;
import com.fensavio.newslocker.bean.ConfigItem;
import com.fensavio.newslocker.event.Message2;
import com.fensavio.newslocker.event.MessageBus;
import com.fensavio.newslocker.event.MessageListener;
import com.fensavio.newslocker.event.MessageType;
import com.fensavio.newslocker.manager.ClassfyManager;
import com.fensavio.newslocker.manager.ThemeManager;
import com.fensavio.newslocker.stats.StatsReporter;
import com.fensavio.newslocker.ui.adapter.ClassifyEditAdapter;
import com.fensavio.newslocker.ui.adapter.ClassifySimpleAdapter;
import com.fensavio.newslocker.ui.view.item.ItemHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Category editing page (SubActivity page type 49): the chosen categories on top, the others
 * below. In edit mode the chosen ones (all but the first) show a delete icon; a tap on another
 * category adds it; outside edit mode a tap on a chosen one jumps the news list to it. A long
 * press drags a chosen one (all but the first) to another place (DragGridView). Leaving saves a
 * changed choice through ClassfyManager.
 */
public class ClassfyEditFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, MessageListener {

    private View rootView;
    private TextView editButton;
    private GridView selectedGrid;
    private GridView unselectedGrid;
    private ClassifyEditAdapter selectedAdapter;
    private ClassifySimpleAdapter unselectedAdapter;
    /** Copies of the manager's lists, so nothing changes there before the page saves. */
    private List selectedItems = new ArrayList();
    private List unselectedItems = new ArrayList();
    private boolean editMode = false;
    private boolean changed = false;
    /** Position of the chosen category tapped to jump to, or -1. */
    private int jumpPosition = -1;

    @Override
    public View createContentView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_classfy_edit_layout, null);
        rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_bg_color"));
        rootView.findViewById(R.id.title_bar).setBackgroundColor(ThemeManager.getInstance().getThemeColor("_detail_title_bar_color"));
        rootView.findViewById(R.id.title_bar_line).setBackgroundColor(ThemeManager.getInstance().getThemeColor("_titlebar_line_color"));
        ImageView backView = (ImageView) rootView.findViewById(R.id.detail_back_icon);
        backView.setImageResource(R.drawable.theme_black_back_image);
        backView.setOnClickListener(this);
        editButton = (TextView) rootView.findViewById(R.id.classfy_edit_btn);
        editButton.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.classfy_selected_text)).setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));
        ((TextView) rootView.findViewById(R.id.classfy_more_text)).setTextColor(ThemeManager.getInstance().getThemeColor("_list_item_text_color"));

        selectedGrid = (GridView) rootView.findViewById(R.id.classfy_selected_grid);
        selectedAdapter = new ClassifyEditAdapter(getActivity(), selectedItems);
        selectedAdapter.setShowAll(true);
        selectedGrid.setAdapter(selectedAdapter);
        selectedGrid.setOnItemClickListener(this);

        unselectedGrid = (GridView) rootView.findViewById(R.id.classfy_unselected_grid);
        unselectedAdapter = new ClassifySimpleAdapter(getActivity(), unselectedItems);
        unselectedAdapter.setShowAll(true);
        unselectedGrid.setAdapter(unselectedAdapter);
        unselectedGrid.setOnItemClickListener(this);

        MessageBus.getInstance().subscribe(MessageType.CLASSFY_DELETE_CLICK, this);
        MessageBus.getInstance().subscribe(MessageType.CLASSFY_EDIT_EVENT, this);
        MessageBus.getInstance().subscribe(MessageType.CLASSFY_LOAD_OVER, this);
        return rootView;
    }

    @Override
    public void showDetail() {
        loadingView.setVisibility(View.GONE);
        loadClassfies();
    }

    private void loadClassfies() {
        List selected = ClassfyManager.getInstance().getSelectedClassfies();
        List unselected = ClassfyManager.getInstance().getUnselectedClassfies();
        selectedItems.clear();
        unselectedItems.clear();
        if (selected != null) {
            selectedItems.addAll(selected);
        }
        if (unselected != null) {
            unselectedItems.addAll(unselected);
        } else {
            // Not worked out yet; the manager posts CLASSFY_LOAD_OVER once it has them.
            ClassfyManager.getInstance().updateUnselectedClassfies();
        }
        selectedAdapter.notifyDataSetChanged();
        unselectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == unselectedGrid) {
            ConfigItem item = unselectedAdapter.getClassifyItem(position);
            unselectedAdapter.setSelectedPosition(position);
            unselectedAdapter.removeSelectedItem();
            item.enabled = true;
            selectedAdapter.addItem(item);
            changed = true;
            StatsReporter.reportNewsEvent(getActivity(), 1, "editcate", "add", item.key, "", "");
        } else if (!editMode) {
            // The page closes; onDestroyView moves the news list to this category.
            jumpPosition = position;
            onBackPressed();
        }
    }

    private void deleteClassfy(int position) {
        ConfigItem item = selectedAdapter.getClassifyItem(position);
        selectedAdapter.setSelectedPosition(position);
        selectedAdapter.removeSelectedItem();
        item.enabled = false;
        unselectedAdapter.addItem(item);
        changed = true;
        StatsReporter.reportNewsEvent(getActivity(), 1, "editcate", "delete", item.key, "", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back_icon:
                getActivity().onBackPressed();
                break;
            case R.id.classfy_edit_btn:
                editMode = !editMode;
                selectedAdapter.setDeletable(editMode);
                selectedAdapter.notifyDataSetChanged();
                editButton.setText(editMode ? R.string.classfy_edit_done : R.string.classfy_edit_start);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveMessage(Message2 message) {
        switch (message.type) {
            case CLASSFY_DELETE_CLICK:
                // The payload is the grid cell whose delete icon was tapped; its holder knows the
                // position.
                ItemHolder holder = (ItemHolder) ((View) message.payload).getTag();
                deleteClassfy(holder.index);
                break;
            case CLASSFY_EDIT_EVENT:
                changed = true;
                break;
            case CLASSFY_LOAD_OVER:
                // Icons and the other categories are ready; an untouched page takes them afresh.
                if (!changed) {
                    loadClassfies();
                } else {
                    selectedAdapter.notifyDataSetChanged();
                    unselectedAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        MessageBus.getInstance().unsubscribe(MessageType.CLASSFY_DELETE_CLICK, this);
        MessageBus.getInstance().unsubscribe(MessageType.CLASSFY_EDIT_EVENT, this);
        MessageBus.getInstance().unsubscribe(MessageType.CLASSFY_LOAD_OVER, this);
        int tab = jumpPosition >= 0 ? jumpPosition : 0;
        if (changed) {
            // Posts CLASSFY_LIST_CHANGE, on which the news list rebuilds its tabs at tab.
            ClassfyManager.getInstance().saveSelectedClassfies(selectedItems, true, tab);
        }
        if (jumpPosition >= 0) {
            MessageBus.getInstance().post(MessageType.LIST_CHANGETO_CLASSFY, Integer.valueOf(jumpPosition));
        }
        super.onDestroyView();
    }
}
