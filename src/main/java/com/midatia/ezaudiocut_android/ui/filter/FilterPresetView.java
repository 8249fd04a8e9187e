/*
 * Horizontal list of preset names with one selected entry. setData installs a new PresetAdapter
 * for the list, and getSelectIndex and setSelectIndex read and change that adapter's
 * selectedIndex, so both need setData to have run first. Each row stores its position as its view
 * tag, and clicks go to a PresetClickListener built around the adapter. Binding highlights the
 * selected row with the blue colour and selected icon, and draws every other row in the normal
 * colour with the unselected icon.
 */
package com.midatia.ezaudiocut_android.ui.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midatia.ezaudiocut_android.R;

import app.effect.PresetClickListener;

import java.util.List;

public class FilterPresetView extends LinearLayout {

    /**
     * Caches the title and the two icon views of one row, so binding needs no findViewById calls.
     */
    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public View unselectedIcon;
        public View selectedIcon;
        public PresetViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.presetTitle);
            this.unselectedIcon = itemView.findViewById(R.id.unselectedIcon);
            this.selectedIcon = itemView.findViewById(R.id.selectedIcon);
        }
    }

    /**
     * Inner, non-static class, so binding can call the outer view's getContext() to resolve
     * colours.
     */
    public class PresetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<String> items;
        /**
         * Starts at 0, so the first preset is highlighted until setSelectIndex is called; each
         * setData creates a new adapter, which resets this.
         */
        public int selectedIndex = 0;
        /**
         * Back-reference to the FilterPresetView; setData sets it right after installing the
         * adapter.
         */
        public FilterPresetView owner;

        public PresetAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches row views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_preset_item, parent, false);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PresetViewHolder viewHolder = (PresetViewHolder)holder;
            String item = items.get(position);
            int color;
            viewHolder.titleText.setText(item);
            // The position is kept as the view tag so a click listener can tell which row was
            // tapped.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new PresetClickListener(PresetAdapter.this));
            // Exactly one row, the one at selectedIndex, gets the blue text and selected icon; the
            // rest get the normal text and unselected icon.
            if(selectedIndex == position){
                color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.blue);
                viewHolder.selectedIcon.setVisibility(VISIBLE);
                viewHolder.unselectedIcon.setVisibility(GONE);
            }else{
                color = androidx.core.content.ContextCompat.getColor(getContext(), R.color.preset_text_normal);
                viewHolder.selectedIcon.setVisibility(GONE);
                viewHolder.unselectedIcon.setVisibility(VISIBLE);
            }
            viewHolder.titleText.setTextColor(color);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public OnPresetSelectedListener listener;
    public RecyclerView recyclerView;
    public List<String> presets;

    public FilterPresetView(Context context) {
        super(context);
        initView(context);
    }

    public FilterPresetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.filter_preset_view, this, true);

        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // The later call wins, so the list scrolls horizontally even though the constructor was
        // given VERTICAL.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Casts the installed adapter; calling this before setData leaves no adapter to read.
     */
    public int getSelectIndex(){
        PresetAdapter adapter = (PresetAdapter)recyclerView.getAdapter();
        return adapter.selectedIndex;
    }

    /**
     * The list is stored and used by the adapter as is, so later changes to it show up the next
     * time rows are bound.
     */
    public void setData(List<String> presets){
        this.presets = presets;
        PresetAdapter presetAdapter = new PresetAdapter(presets);
        recyclerView.setAdapter(presetAdapter);
        presetAdapter.owner = this;
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old selection loses its highlight and the new
     * index gains it. An index outside the list simply matches no row.
     */
    public void setSelectIndex(int index){
        PresetAdapter adapter = (PresetAdapter)recyclerView.getAdapter();
        adapter.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    // 定义接口
    public interface OnPresetSelectedListener {
        /**
         * Receives the preset view and the index of the chosen entry.
         */
        void onItemSelected(FilterPresetView view, int index);
    }
}
