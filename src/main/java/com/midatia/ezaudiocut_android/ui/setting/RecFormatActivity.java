/*
 * Shows each record format as a row with a check mark and saves the tapped one as the recording
 * format. onCreate reads the current format from AppPrefs and finds its position in formats to
 * seed selectedIndex, then attaches RecFormatAdapter. Each click moves selectedIndex, redraws the
 * rows and writes the choice to the shared preferences.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;

import app.audio.editor.record.AppPrefs;

//设置界面
public class RecFormatActivity extends BaseActicity {

    public RecFormatAdapter adapter;
    public ListView listView;
    /**
     * Position in formats of the checked row; stays 0 when the stored format matches no entry.
     */
    public int selectedIndex = 0;

    /**
     * Row order follows the enum's declaration order, and row positions index straight into this
     * array.
     */
    public AppPrefs.RecordFormat[] formats = AppPrefs.RecordFormat.values();

    public class RecFormatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return formats.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View cellView = view;
            RecFormatViewHolder modelHolder = null;

            // A null view means there is nothing to recycle; the holder caches both child views in
            // the tag so reused rows skip findViewById.
            if (cellView == null) {
                cellView = getLayoutInflater().inflate(R.layout.check_cell, null);
                modelHolder = new RecFormatViewHolder();
                modelHolder.titleView = cellView.findViewById(R.id.textView);
                modelHolder.checkView = cellView.findViewById(R.id.imageView);
                cellView.setTag(modelHolder);
            }
            else {
                modelHolder = (RecFormatViewHolder)cellView.getTag();
            }

            AppPrefs.RecordFormat format = formats[i];
            String title = format.label.toUpperCase();
            modelHolder.titleView.setText(title);
            // INVISIBLE rather than GONE keeps the check's space, so titles stay aligned whether
            // or not the row is selected.
            if (selectedIndex == i) {
                modelHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                modelHolder.checkView.setVisibility(View.INVISIBLE);
            }

            return cellView;
        }
    }

    public class RecFormatViewHolder {
        public TextView titleView;
        public ImageView checkView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加上这几句就有了返回箭头
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.rec_file_format);

        setContentView(R.layout.activity_list_view);

        listView = findViewById(R.id.listView);

        AppPrefs.RecordFormat format = AppPrefs.get().getRecordFormat();
        // Compared by identity, which works for enum constants; the loop stops at the first match.
        for (int i = 0; i < formats.length; i++) {
            if (format == formats[i]) {
                selectedIndex = i;
                break;
            }
        }

        adapter = new RecFormatAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedIndex = i;
                // Redraws every visible row so the old check is hidden and the new one shown.
                adapter.notifyDataSetChanged();

                AppPrefs.RecordFormat recordFormat = formats[i];
                SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
                // Stored under the key "recordFormat" as the constant's toString, and commit
                // writes synchronously before the listener returns.
                editor.putString("recordFormat", recordFormat.toString());
                editor.commit();

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // finish closes the screen, so the home arrow acts as a back button.
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
