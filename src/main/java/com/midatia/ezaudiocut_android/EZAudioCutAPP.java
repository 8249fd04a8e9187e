package com.midatia.ezaudiocut_android;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.RemoteException;

import com.midatia.core.RMPrj;

import g.e.b.a.a.x.a.n2;
import g.e.b.a.a.x.a.o2;
import g.e.b.a.a.x.a.q2;
import g.e.b.a.a.x.a.r2;
import g.e.b.a.a.x.a.u;
import g.e.b.a.g.a.hv;
import g.e.b.a.g.a.ke0;
import g.e.b.a.g.a.o40;
import g.e.b.a.g.a.wt;
import g.e.b.a.g.a.yd0;

import app.core.audio.AppSettings;
import app.ui.AppInitTask;
import app.ui.ad.AdInitListener;
import app.data.AudioListDao;
import app.data.ClipListDao;
import app.data.DatabaseHelper;
import app.audio.edit.PathManager;
import app.audio.editor.record.AppPrefs;
import app.audio.editor.record.ProjectManager;

import java.io.File;

/**
 * Application object; onCreate publishes itself as appContext, which the services and activities
 * cast back to this class.
 */
public class EZAudioCutAPP extends Application {

    public static Context appContext;
    public boolean initialized = false;

    public AudioListDao deviceHelper;

    /**
     * Built lazily on first use here, but onCreate also replaces it with a fresh instance.
     */
    public AudioListDao getDeviceHelper() {
        if (this.deviceHelper == null) {
            this.deviceHelper = new AudioListDao(appContext);
        }
        return this.deviceHelper;
    }

    public AppPrefs adsInitializer;
    public ProjectManager playbackHub;
    public ClipListDao dataStore;
    public PathManager fileStorage;
    public AppSettings appSettings;

    public ClipListDao getDataStore() {
        if (this.dataStore == null) {
            this.dataStore = new ClipListDao(appContext);
        }
        return this.dataStore;
    }

    /**
     * 获取当前输出设备的延迟时间（毫秒）
     */
    public int getOutputLatencyMs() {
        // Any failure to find or call getOutputLatency through reflection yields 0, and so does a
        // missing audio service; callers must accept 0 ms.
        Object audioServiceObj = getSystemService("audio");
        if (audioServiceObj == null) {
            return 0;
        }
        android.media.AudioManager audioManager = (android.media.AudioManager) audioServiceObj;
        int latency = 0;

        try {
            java.lang.reflect.Method m = audioManager.getClass().getMethod("getOutputLatency", int.class);
            latency = (Integer) m.invoke(audioManager, android.media.AudioManager.STREAM_MUSIC); // 毫秒
        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | java.lang.reflect.InvocationTargetException e) {
            // fallback
            latency = 0;
        }

        return latency;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Must be assigned first: code reached later in this method and the services read
        // appContext.
        appContext = this;

        adsInitializer = new AppPrefs(this);

        playbackHub = new ProjectManager();

        // Mobile Ads SDK initialization
        AdInitListener adInitListener = new AdInitListener(this);
        r2 adsSettingManager = r2.b();
        boolean startInit = false;
        // Under a_4's lock exactly one caller sets c and gets startInit; while c holds, later
        // listeners are only queued, and once d is set a listener is answered at once with a().
        synchronized (adsSettingManager.a_4) {
            if (adsSettingManager.c) {
                adsSettingManager.b.add(adInitListener);
            } else if (adsSettingManager.d) {
                adInitListener.a(adsSettingManager.a());
            } else {
                adsSettingManager.c = true;
                adsSettingManager.b.add(adInitListener);
                startInit = true;
            }
        }
        if (startInit) {
            synchronized (adsSettingManager.e_3) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    adsSettingManager.e(this);
                    adsSettingManager.f.w0(new q2(adsSettingManager));
                    adsSettingManager.f.W0(new o40());
                } catch (RemoteException e) {
                    ke0.h("MobileAdsSettingManager initialization failed", e);
                }
                wt.c(this);
                // Three outcomes: run n2 on yd0.a, run o2 on yd0.b, or call d(this) on the current
                // thread, the main thread during onCreate.
                if ((Boolean) hv.a.e() && (Boolean) u.d.c.a(wt.H7)) {
                    ke0.b("Initializing on bg thread");
                    yd0.a.execute(new n2(adsSettingManager, this, adInitListener));
                } else if ((Boolean) hv.b.e() && (Boolean) u.d.c.a(wt.H7)) {
                    yd0.b.execute(new o2(adsSettingManager, this, adInitListener));
                } else {
                    ke0.b("Initializing on calling thread");
                    adsSettingManager.d(this);
                }
            }
        }

        //初始化RM Core
        System.loadLibrary("AudioEnergyLib");
        // Libraries load in this order; the first missing one throws UnsatisfiedLinkError,
        // onCreate aborts, and the rest stay unloaded.
        System.loadLibrary("ObjCoreLib");
        System.loadLibrary("RMFFMpegLib");
        System.loadLibrary("RMFilterLib");
        System.loadLibrary("RMNNRLib");
        System.loadLibrary("lamemp3");
        System.loadLibrary("RMWavFileLib");

        this.appSettings = new AppSettings(this);
        //外部存储放录音文件路径
        this.fileStorage = new PathManager(this);

        String rootFolder = this.fileStorage.getClipsDir();
        // The same folder is handed to the native setter and stored in the static field so both
        // agree.
        RMPrj.SetProjectRootFolder(rootFolder);
        RMPrj.rootFolder = rootFolder;

        // PRDownloader configuration and cleanup
        g.d.m.a httpClient = new g.d.m.a();
        g.d.n.a downloadConfig = g.d.n.a.f;
        downloadConfig.a = 20000;
        downloadConfig.b = 20000;
        downloadConfig.c = "PRDownloader";
        downloadConfig.d = httpClient;
        downloadConfig.e = new g.d.k.a(this);
        ((g.d.j.b) g.d.j.a.a().a).b.execute(new g.d.p.b(30));
        g.d.n.b.a();

        // The path is only computed when not already set.
        if (DatabaseHelper.databasePath == null) {
            DatabaseHelper.databasePath = getDatabasePath("ezaudiocut.db").getAbsolutePath();
        }
        File dbFile = new File(DatabaseHelper.databasePath);
        // The schema is created only when the file doesn't exist yet; an existing file, even an
        // empty one, is left as is. The handle is closed right away.
        if (!dbFile.exists()) {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            new DatabaseHelper(this).onCreate(database);
            database.close();
        }

        this.deviceHelper = new AudioListDao(this);

        // Started last, after every field above is set.
        Thread initThread = new Thread(new AppInitTask(this));
        initThread.start();
    }

    //判断耳机是否连接
    public boolean isHeadsetConnected() {
        AudioManager am = (AudioManager)(EZAudioCutAPP.appContext.getSystemService(Context.AUDIO_SERVICE));
        if (am == null) return false;

        AudioDeviceInfo[] devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo d : devices) {
            // Any listed external output counts, including HDMI, USB, IP and line outputs;
            // built-in speaker and earpiece don't. Returns on the first match.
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
