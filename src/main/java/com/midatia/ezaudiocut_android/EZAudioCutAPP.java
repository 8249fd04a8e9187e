/*
 * Application subclass that publishes itself as the static appContext and creates the shared
 * helpers. On startup it also initializes ads, the downloader and the database, then finishes
 * initialization on a background AppInitTask thread. Other classes cast appContext to this type to
 * reach getOutputLatencyMs and the helpers, so nothing may use appContext before onCreate assigns
 * it. It also reports whether an external audio output such as headphones is connected.
 */
package com.midatia.ezaudiocut_android;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.httpclient.DefaultHttpClient;
import com.google.android.gms.ads.MobileAds;
import com.midatia.core.RMPrj;

import app.billing.AppSettings;
import app.ui.AppInitTask;
import app.ui.ad.AdInitListener;
import app.data.AudioListDao;
import app.data.ClipListDao;
import app.data.DatabaseHelper;
import app.audio.edit.PathManager;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;

import java.io.File;

public class EZAudioCutAPP extends Application {

    /**
     * Null until onCreate runs, and never cleared afterwards.
     */
    public static Context appContext;
    /**
     * Starts false, and LaunchScreenActivity reads it to choose between a quick forward and the
     * launch task.
     */
    public boolean initialized = false;

    public AudioListDao audioListDao;

    /**
     * Lazy getter, but onCreate also assigns audioListDao directly, so after startup this returns
     * that instance.
     */
    public AudioListDao getAudioListDao() {
        if (this.audioListDao == null) {
            this.audioListDao = new AudioListDao(appContext);
        }
        return this.audioListDao;
    }

    public AppPrefs appPrefs;
    public ProjectManager projectManager;
    public ClipListDao clipListDao;
    public PathManager pathManager;
    public AppSettings appSettings;

    /**
     * onCreate does not create this DAO, so the first caller builds it from appContext.
     */
    public ClipListDao getClipListDao() {
        if (this.clipListDao == null) {
            this.clipListDao = new ClipListDao(appContext);
        }
        return this.clipListDao;
    }

    /**
     * 获取当前输出设备的延迟时间（毫秒）
     */
    public int getOutputLatencyMs() {
        // Looks up the audio service by its name string and returns 0 when it is absent.
        Object audioServiceObj = getSystemService("audio");
        if (audioServiceObj == null) {
            return 0;
        }
        android.media.AudioManager audioManager = (android.media.AudioManager) audioServiceObj;
        int latency = 0;

        try {
            // getOutputLatency is hidden from the public SDK, so it is reached through reflection.
            // A missing method or a failed call yields 0, and every buffer size derived from this
            // value is then 0.
            java.lang.reflect.Method method = audioManager.getClass().getMethod("getOutputLatency", int.class);
            // The int result comes back boxed as an Integer and is unboxed into latency.
            latency = (Integer) method.invoke(audioManager, android.media.AudioManager.STREAM_MUSIC); // 毫秒
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | java.lang.reflect.InvocationTargetException e) {
            // fallback
            latency = 0;
        }

        return latency;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so each helper created below, and anything it calls, can already use
        // appContext.
        appContext = this;

        appPrefs = new AppPrefs(this);

        projectManager = new ProjectManager();

        // Mobile Ads SDK initialization
        AdInitListener adInitListener = new AdInitListener(this);
        // The ad SDK reports completion to AdInitListener asynchronously, so startup does not wait
        // for it.
        MobileAds.initialize(this, adInitListener);

        this.appSettings = new AppSettings(this);
        //外部存储放录音文件路径
        this.pathManager = new PathManager(this);

        String rootFolder = this.pathManager.getAudioDir();
        // The same folder is handed to the engine's setter and stored in the static field so both
        // agree.
        RMPrj.SetProjectRootFolder(rootFolder);
        // The same folder goes to the engine's setter and to the static field, so both agree.
        RMPrj.rootDir = rootFolder;

        // PRDownloader configuration and cleanup
        PRDownloader.initialize(this, PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .setReadTimeout(20000)
                .setConnectTimeout(20000)
                .setUserAgent("PRDownloader")
                .setHttpClient(new DefaultHttpClient())
                .build());
        PRDownloader.cleanUp(30);

        // A preset databasePath is kept; otherwise the default path for ezaudiocut.db is used. If
        // the file does not exist yet, it is created and DatabaseHelper.onCreate runs on it once.
        // An existing file is left unchanged.
        if (DatabaseHelper.databasePath == null) {
            DatabaseHelper.databasePath = getDatabasePath("ezaudiocut.db").getAbsolutePath();
        }
        File dbFile = new File(DatabaseHelper.databasePath);
        if (!dbFile.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            new DatabaseHelper(this).onCreate(database);
            database.close();
        }

        // Created eagerly, so getAudioListDao returns this instance instead of building its own.
        this.audioListDao = new AudioListDao(this);

        // The remaining startup work runs off the main thread, and onCreate returns without
        // waiting for it.
        Thread initThread = new Thread(new AppInitTask(this));
        initThread.start();
    }

    //判断耳机是否连接
    public boolean isHeadsetConnected() {
        AudioManager am = (AudioManager)(EZAudioCutAPP.appContext.getSystemService(Context.AUDIO_SERVICE));
        if (am == null) return false;

        AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo d : devices) {
            // Any listed output type counts, including wired, Bluetooth, USB, HDMI, IP and line
            // outputs. An HDMI display therefore returns true just as headphones do. An empty
            // device array returns false.
            if (d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    d.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    d.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    d.getType() == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    d.getType() == AudioDeviceInfo.TYPE_USB_DEVICE ||
                    d.getType() == AudioDeviceInfo.TYPE_HDMI ||
                    d.getType() == AudioDeviceInfo.TYPE_HDMI_ARC ||
                    d.getType() == AudioDeviceInfo.TYPE_IP ||
                    d.getType() == AudioDeviceInfo.TYPE_LINE_DIGITAL ||
                    d.getType() == AudioDeviceInfo.TYPE_LINE_ANALOG) {
                return true;
            }
        }
        return false;
    }
}
