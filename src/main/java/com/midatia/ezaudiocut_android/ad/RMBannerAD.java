package com.midatia.ezaudiocut_android.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdView;
import com.midatia.ezaudiocut_android.R;

import e.s.a.a;

import g.e.b.a.a.f_2;
import g.e.b.a.a.g_2;
import g.e.b.a.g.a.de0;
import g.e.b.a.g.a.df2;
import app.ui.ad.AdNoticeReceiver;
import app.ui.ad.BannerAdListener;

/**
 * Banner ad host. It inflates its own layout holding a loading view, a fallback image, a
 * half-transparent logo and the container the AdView goes into, and it listens for local ad
 * notices only while attached.
 */
public class RMBannerAD extends FrameLayout {

    public String adUnitId = "ca-app-pub-3940256099942544/6300978111";
    public String defaultAdUnitId = "ca-app-pub-3940256099942544/6300978111";

    public View loadingView, fallbackView;
    public ImageView logoImage;
    public FrameLayout adContainer;

    public BroadcastReceiver noticeReceiver;

    public AdView adView;

    /**
     * Returns false and does nothing until setupADUnitID has created an AdView. The size is
     * recomputed on every load, so a reload after rotation or resize uses the current window.
     */
    public boolean loadAd() {
        if (adView == null) return false;
        String adUnit     = adView.getAdUnitId();
        f_2 request       = new f_2(new f_2.a());
        g_2 adSize        = getAdSize();
        adView.setAdSize(adSize);
        adView.a(request);
        return true;
    }

    /**
     * No-op when no AdView exists. Emptying the container detaches the AdView, and loadAd returns
     * false afterwards until a new unit ID is set.
     */
    public void removeAd() {
        if (adView == null) return;
        adContainer.removeAllViews();
        adView              = null;
        loadingView.setVisibility(GONE);
        fallbackView.setVisibility(GONE);
    }

    public RMBannerAD(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public RMBannerAD(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RMBannerAD(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Width comes from the visible window frame. Height is scaled from that width and kept between
     * 50 and the cap worked out below.
     */
    private g_2 getAdSize() {
        Rect adWindow = new Rect();
        getWindowVisibleDisplayFrame(adWindow);
        int adWidthPx = adWindow.width();
        int adHeightPx = adWindow.height();
        int adWidth   = df2.e1(getContext(), adWidthPx);
        Context context = getContext();
        final g_2 MIN_BANNER_AD_SIZE = g_2.i;
        Handler mainHandler = de0.b;
        int getCurrentOrientationAnchoredAdaptiveBannerAdSize = -1;
        if (context != null) {
            Resources resources = (context.getApplicationContext() != null ? context.getApplicationContext() : context)
                    .getResources();
            if (resources != null) {
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                if (displayMetrics != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        // the requested orientation is the current one, so the screen height is used
                        int requestedOrientation = configuration.orientation;
                        if (requestedOrientation == configuration.orientation) {
                            getCurrentOrientationAnchoredAdaptiveBannerAdSize =
                                    Math.round(displayMetrics.heightPixels / displayMetrics.density);
                        } else {
                            getCurrentOrientationAnchoredAdaptiveBannerAdSize =
                                    Math.round(displayMetrics.widthPixels / displayMetrics.density);
                        }
                    }
                }
            }
        }
        g_2 adSize = MIN_BANNER_AD_SIZE;
        // -1 means the display metrics or configuration could not be read, so the fixed g_2.q size
        // is used instead.
        if (getCurrentOrientationAnchoredAdaptiveBannerAdSize == -1) { adSize = g_2.q;}
        else {
            // The cap is 15% of the screen height divided by density, never above 90. Example:
            // 2400 px at density 3 gives 800, 15% of that is 120, capped to 90.
            int maxHeight = Math.round((float) getCurrentOrientationAnchoredAdaptiveBannerAdSize * 0.15f);
            maxHeight = Math.min(90,maxHeight);
            int abbHeight = 50;
            // Width bands set the height, and two of the bands scale it in proportion. Example:
            // adWidth 700 gives 700/728*90 = 86.5, rounded to 87; adWidth 360 gives 360/320*50 =
            // 56.
            if (adWidth > 655)      { abbHeight = Math.round(( ( (float) adWidth  / (float) 728.0)) * 90.0f);}
            else if (adWidth > 632) { abbHeight = 81;}
            else if (adWidth > 526) { abbHeight = Math.round(( ( (float) adWidth  / (float) 468.0)) * 60.0f);}
            else if (adWidth > 432) { abbHeight = 68;} else { abbHeight = Math.round(( ( (float) adWidth  / (float) 320.0)) * 50.0f);}
            // The floor of 50 is applied last, so it wins over a cap below 50: a screen 300 high
            // gives a cap of 45 and a height of 50.
            abbHeight = Math.max(Math.min(abbHeight,maxHeight),50);
            adSize = new g_2(adWidth, abbHeight);
        }
        // When the fallback was taken, this writes to the shared static g_2.q object, not to a
        // copy.
        adSize.d           = true;
        return adSize;
    }

    /**
     * Inflating with attachToRoot true makes the layout children of this view, so the findViewById
     * calls below search it. Each id must exist in the layout.
     */
    public void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.rm_banner_ad_view, this, true);
        loadingView = findViewById(R.id.adLoadingView);
        fallbackView = findViewById(R.id.ad_fallback_image);
        adContainer = findViewById(R.id.adContainer);
        logoImage   = findViewById(R.id.ad_logo);
        logoImage.setAlpha(0.5f);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Notice_Remove_AD");
        filter.addAction("Notice_Checked_IAP_AD");
        noticeReceiver = new AdNoticeReceiver(this);
        // A new receiver is made on every attach. The matching unregister in onDetachedFromWindow
        // keeps the broadcast manager from holding this view after detach.
        a.a(getContext()).b(noticeReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guards against a detach with no registered receiver.
        if (noticeReceiver == null) return;
        a.a(getContext()).d(noticeReceiver);
        noticeReceiver  = null;
    }

    /**
     * Replaces any current AdView with a new one for the given ID. The ad is not loaded here, so
     * loadAd must follow.
     */
    public void setupADUnitID(String id) {
        if (adView != null) removeAd();
        adUnitId = id;

        AdView bannerAdView = new AdView(getContext());
        bannerAdView.setAdUnitId(adUnitId);
        adView              = bannerAdView;
        adContainer.addView(adView);
        if (adView == null) return;
        adView.setAdListener(new BannerAdListener(this,adView));
    }
}
