/*
 * Builds the settings list and dispatches taps and switch flips on its rows. getModels lazily
 * creates the SettingItem array, whose contents depend on whether the app is purchased, and
 * SettingAdapter binds each item to one of three cell layouts by its ItemStyle. Tapping a row
 * invokes the item's action, a public no-argument method of this activity found by name through
 * reflection; flipping a switch updates the item and persists it in the AppPrefs preferences.
 * Clearing models, on any activity result or on a local "Notice_Remove_AD" broadcast, makes the
 * next adapter call rebuild the list.
 */
package com.midatia.ezaudiocut_android.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midatia.ezaudiocut_android.R;
import com.midatia.ezaudiocut_android.ad.RMBannerAD;
import com.midatia.ezaudiocut_android.ui.common.BaseActicity;
import com.midatia.ezaudiocut_android.ui.setting.recycle.RecycleActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.setting.AppUpdateListener;
import app.audio.editor.record.AppPrefs;
import app.billing.AppSettings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//设置界面
public class SettingActivity extends BaseActicity {

    public SettingAdapter adapter;
    private ListView listView;
    /**
     * Shared by every switch cell; it is set in onCreate and attached when a switch cell is
     * inflated, and it finds its row through the position tag stored on the switch.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Built lazily by getModels; setting it to null forces a rebuild on the next adapter call.
     */
    public SettingItem[] models;

    /**
     * Chooses the cell layout: indicator shows a title and a value, detail shows a title and a
     * subtitle, switch shows a title and a toggle.
     */
    public enum ItemStyle {
        indicatorStyle,
        detailStyle,
        switchStyle,
    }

    public SettingActivity() {
        super();
    }

    /**
     * Looks up a public method taking no arguments on the runtime class; on failure it logs and
     * returns null, which leaves the item without an action, so tapping it does nothing.
     */
    private Method methodWithString(String name) {
        try {
            return getClass().getMethod(name);
        } catch (NoSuchMethodException e) {
            Log.e("No NoSuchMethodException", e.toString());
        } catch (SecurityException e) {
            Log.e("SecurityException", e.toString());
        }
        return null;
    }

    public SettingItem[] getModels() {
        // Items are created once per rebuild; the switch items read their state from preferences,
        // defaulting to on when a key has never been written.
        if (models == null) {
            SettingItem recycleItem = new SettingItem(getString(R.string.recycle_bin), null,
                    ItemStyle.indicatorStyle, methodWithString("onRecycle"));

            Boolean autoStart = AppPrefs.get().prefs.getBoolean("autoStartPlay", true);
            SettingItem autoStartPlayItem = new SettingItem(getString(R.string.auto_start_play), null,
                    ItemStyle.switchStyle, null);
            autoStartPlayItem.checked = autoStart;


            Boolean lockSleep = AppPrefs.get().prefs.getBoolean("EnableLockSleep", true);
            SettingItem lockSleepItem = new SettingItem(getString(R.string.lock_sleep), null,
                    ItemStyle.switchStyle, null);
            lockSleepItem.checked = lockSleep;


            // The record-format row shows the current format's label, uppercased, as its value, so
            // rebuilding the list is what refreshes it after the format screen closes.
            String format = AppPrefs.get().getRecordFormat().label.toUpperCase();
            SettingItem recFileFormatItem = new SettingItem(getString(R.string.rec_file_format), format,
                    ItemStyle.indicatorStyle, methodWithString("onRecFileFormat"));

            getString(R.string.setting_help);
            methodWithString("onHelp");

            SettingItem upgradeItem = new SettingItem(getString(R.string.upgrade_premium), null,
                    ItemStyle.indicatorStyle, methodWithString("onUpgrade"));

            // For example, version name 2.1 with version code 30 gives "V2.1 (30)".
            String versionStr = "V" + versionName();
            SettingItem versionItem = new SettingItem(getString(R.string.verison), versionStr,
                    ItemStyle.detailStyle, methodWithString("checkNewUpdate"));

            // Purchased users get five rows without the upgrade entry; others get six with the
            // upgrade row first, and the recycle row also moves below the lock-sleep switch.
            if (AppSettings.getInstance().purchased) {
                this.models = new SettingItem[] {
                        autoStartPlayItem,
                        recycleItem,
                        lockSleepItem,
                        recFileFormatItem,
                        versionItem,
                };
            }
            else {
                this.models = new SettingItem[]{
                        upgradeItem,
                        autoStartPlayItem,
                        lockSleepItem,
                        recycleItem,
                        recFileFormatItem,
                        versionItem,
                };
            }
        }

        return this.models;
    }

    public AppUpdateManager appUpdateManager;

    //检查更新
    public void checkNewUpdate() {
        // The manager is built at most once.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }

        // The update info is handed to AppUpdateListener when the query succeeds; only success is
        // handled here.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new AppUpdateListener(this));
    }

    /**
     * Compared in onActivityResult, where a result with this code and any result code other than
     * RESULT_OK shows an "Update Failed" toast.
     */
    public final int MY_REQUEST_CODE = 1009;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode,resultCode,intent);

        //初始化界面
        this.models=null;
        // Any returning activity, including the record-format screen, clears models;
        // notifyDataSetChanged then makes getCount and getView rebuild them, so the new format
        // label appears.
        this.adapter.notifyDataSetChanged();

        if (requestCode == MY_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, "Update Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Kept in each cell's tag; style records which layout the cell was inflated with, so getView
     * can tell whether a recycled cell fits the row.
     */
    public static class SettingItemHolder {
        public ItemStyle style;
    }

    /**
     * Each subclass fixes style in its constructor, so a holder's style always matches the layout
     * inflated alongside it.
     */
    public class IndicatorItemHolder extends SettingItemHolder {
        public IndicatorItemHolder() {
            super();
            style = ItemStyle.indicatorStyle;
        }

        public TextView title;
        public TextView value;
    }

    public class SwitchItemHolder extends SettingItemHolder {
        public SwitchItemHolder() {
            super();
            style = ItemStyle.switchStyle;
        }

        public TextView title;
        public Switch toggle;
    }

    public class DetailItemHolder extends SettingItemHolder {
        public DetailItemHolder() {
            super();
            style = ItemStyle.detailStyle;
        }

        public TextView title;
        public TextView subtitle;
    }

    /**
     * One row of the list; action is invoked on this activity when the row is tapped and may be
     * null, and checked is used only by switch rows.
     */
    public class SettingItem {
        public ItemStyle style;
        public String title;
        public String subtitle;
        public boolean checked;
        public Method action;

        public SettingItem(String title, String subtitle, ItemStyle style, Method action) {
            this.title = title;
            this.subtitle = subtitle;
            this.style = style;
            this.action = action;
            this.checked = false;
        }
    }



    public class SettingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Calls getModels, so a cleared array is rebuilt here.
            return getModels().length;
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
            // The adapter reports a single view type, so ListView may offer a cell with another
            // layout; a style mismatch discards it and a fresh cell is inflated below.
            if (cellView != null) {
                SettingItemHolder holder = (SettingItemHolder)cellView.getTag();

                SettingItem item = getModels()[i];
                if (holder.style != item.style) {
                    cellView = null;
                }
            }

            if (cellView == null) {
                SettingItem item = getModels()[i];

                if (item.style == ItemStyle.switchStyle) {
                    cellView = getLayoutInflater().inflate(R.layout.switch_on_cell, null);
                    SwitchItemHolder modelHolder = new SwitchItemHolder();
                    modelHolder.toggle = cellView.findViewById(R.id.switch1);
                    modelHolder.title = cellView.findViewById(R.id.textView);
                    cellView.setTag(modelHolder);

                    // Attached once per inflated switch; the row it acts on comes from the tag set
                    // on each bind.
                    modelHolder.toggle.setOnCheckedChangeListener(checkedChangeListener);
                } else if (item.style == ItemStyle.indicatorStyle) {
                    cellView = getLayoutInflater().inflate(R.layout.indicator_cell, null);
                    IndicatorItemHolder modelHolder = new IndicatorItemHolder();
                    modelHolder.value = cellView.findViewById(R.id.textView2);
                    modelHolder.title = cellView.findViewById(R.id.textView);
                    cellView.setTag(modelHolder);
                } else if (item.style == ItemStyle.detailStyle) {
                    cellView = getLayoutInflater().inflate(R.layout.detail_cell, null);
                    DetailItemHolder modelHolder = new DetailItemHolder();
                    modelHolder.subtitle = cellView.findViewById(R.id.textView2);
                    modelHolder.title = cellView.findViewById(R.id.textView);
                    cellView.setTag(modelHolder);
                }
            }

            SettingItemHolder holder = (SettingItemHolder)cellView.getTag();

            SettingItem item = getModels()[i];
            // Null titles and subtitles are bound as empty text, so a recycled cell does not keep
            // the previous row's strings.
            if (item.style==ItemStyle.switchStyle) {
                SwitchItemHolder modelHolder = (SwitchItemHolder)holder;
                if (item.title != null) {
                    modelHolder.title.setText(item.title);
                }
                else {
                    modelHolder.title.setText("");
                }
                // The position is stored on the switch on every bind, before setChecked, so
                // checkedChangeListener finds this row's item also in a recycled cell.
                modelHolder.toggle.setTag(i);
                modelHolder.toggle.setChecked(item.checked);
            } else if (item.style==ItemStyle.indicatorStyle) {
                IndicatorItemHolder modelHolder = (IndicatorItemHolder)holder;
                if (item.title != null) {
                    modelHolder.title.setText(item.title);
                }
                else {
                    modelHolder.title.setText("");
                }

                if (item.subtitle != null) {
                    modelHolder.value.setText(item.subtitle);
                }
                else {
                    modelHolder.value.setText("");
                }
            } else if (item.style==ItemStyle.detailStyle) {
                DetailItemHolder modelHolder = (DetailItemHolder)holder;
                if (item.title != null) {
                    modelHolder.title.setText(item.title);
                }
                else {
                    modelHolder.title.setText("");
                }
                if (item.subtitle != null) {
                    modelHolder.subtitle.setText(item.subtitle);
                }
                else {
                    modelHolder.subtitle.setText("");
                }
            }
            return cellView;
        }
    }

    /**
     * The explicit null makes getModels rebuild instead of returning the cached array.
     */
    public void reloadModels() {
        this.models = null;
        this.models = getModels();
    }

    public void onAutoPlay() {

    }

    //文件格式的设置
    public void onRecFileFormat() {
        Intent intent = new Intent();
        intent.setClass(this, RecFormatActivity.class);
        // Request code 1 is not checked in onActivityResult, but every result there rebuilds the
        // rows, which refreshes the format value.
        startActivityForResult(intent,1);
    }

    //回收站
    public void onRecycle() {
        Intent intent = new Intent();
        intent.setClass(this, RecycleActivity.class);
        startActivity(intent);
    }

    public void onHelp() {

    }

    //升级的设置
    public void onUpgrade() {
        AppSettings.getInstance().startPurchase(this);
    }


    //广告
    private BroadcastReceiver mReceiver;

    @Override
    public void addNotice() {
        // Unregisters any earlier receiver first, so calling this twice never leaves two receivers
        // registered.
        removeNotice();

        // 创建过滤器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Notice_Remove_AD");
        // 动态注册广播
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 当接收到广播时，可以根据action类型进行相应处理
                String msg = intent.getAction();
                if (msg.equals("Notice_Remove_AD")) {
                    // Rebuilding re-reads the purchased flag, so the upgrade row can disappear
                    // without leaving the screen.
                    reloadModels();
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // 参数1：BroadcastReceiver接收器
        // 参数2：需要接收的广播事件
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void removeNotice() {
        // Nulls the field, so onStop followed by onDestroy unregisters only once.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加上这几句就有了返回箭头
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.title_setting);

        setContentView(R.layout.activity_list_view);

        listView = findViewById(R.id.listView);

        adapter=new SettingAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onItemCellClick(i);
            }
        });

        this.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The tag is the row position set in getView; it indexes models directly, which
                // getView has already built.
                int tag = (int) compoundButton.getTag();
                SettingItem item = models[tag];

                item.checked = isChecked;
                onSwitchItemBtnClick(item);
            }
        };

        setupBannerAD();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver lives only while the activity is started; onStop and onDestroy both call
        // removeNotice.
        addNotice();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeNotice();
    }

    public void setupBannerAD() {
        RMBannerAD bannerAD = (RMBannerAD) findViewById(R.id.bannerAD);
        // Layouts without the banner view skip setup; a purchase hides the ad, otherwise an ad is
        // loaded only when ads are enabled.
        if (bannerAD != null) {
            bannerAD.setupADUnitID("ca-app-pub-0000000000000000/0000000000");
            if (AppSettings.getInstance().purchased) {
                bannerAD.removeAd();
            } else if (AppSettings.getInstance().adsEnabled) {
                bannerAD.loadAd();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeNotice();
    }

    /**
     * Builds "name (code)"; on API 28 and later the long version code is read, on earlier versions
     * the int field. If the package lookup fails, the parts default to "" and 0, giving " (0)".
     */
    private String versionName () {
        String versionName = "";
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("",e.getMessage());
        }

        long versionCode = 0;
        try {
            PackageManager manager = this.getApplicationContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("",e.getMessage());
        }

        versionName = versionName + " (" + versionCode +")";

        return versionName;
    }


    //选中某一行的Cell的事件
    public void onItemCellClick(int i){
        SettingItem item = getModels()[i];

        // Rows built with a null action, such as the switches and any row whose method lookup
        // failed, ignore taps.
        if (item.action == null) {
            return;
        }

        try {
            // Reflective call on this activity with no arguments; any exception it raises is
            // caught and dropped.
            item.action.invoke(this);
        } catch (IllegalAccessException| IllegalArgumentException| InvocationTargetException e) {

        }
    }

    //返回箭头的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // The back press closes the screen.
            onBackPressed(); //返回事件
        }
        return super.onOptionsItemSelected(menuItem);
    }


    public void onSwitchItemBtnClick(SettingItem item) {

        // Switch rows are told apart by their localized title, so both comparisons must use the
        // same strings that getModels passed in.
        if (item.title.compareTo(this.getResources().getString(R.string.auto_start_play)) == 0) {
            SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
            editor.putBoolean("autoStartPlay", item.checked);
            editor.commit();
        }
        else if (item.title.equals(getString(R.string.lock_sleep))) {
            SharedPreferences.Editor editor = AppPrefs.get().prefs.edit();
            editor.putBoolean("EnableLockSleep", item.checked);
            editor.commit();
            // Applies the new setting to this window right away, besides saving it.
            setScreenAlwaysOn(item.checked);
        }
    }

    public void setScreenAlwaysOn(Boolean isOn) {
        if (isOn) {
            // FLAG_KEEP_SCREEN_ON holds only while this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
