/*
 * A FrameLayout that hosts one AdMob banner inside a layout that also has loading, fallback and
 * logo views. setupADUnitID creates the AdView, adds it to adContainer and gives it a
 * BannerAdListener. loadAd then sizes it to the visible window width and requests an ad, so it
 * must come after setupADUnitID. removeAd destroys the AdView. While the view is attached to a
 * window, an AdNoticeReceiver bound to this view listens for the "Notice_Remove_AD" and
 * "Notice_Checked_IAP_AD" local broadcasts.
 */
package com.midatia.ezaudiocut_android.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.midatia.ezaudiocut_android.R;

import g.e.b.a.g.a.AppHelpers;
import app.ui.ad.AdNoticeReceiver;
import app.ui.ad.BannerAdListener;

public class RMBannerAD extends FrameLayout {

    /**
     * Replaced by setupADUnitID, which is what sets the unit ID on each new AdView.
     */
    public String adUnitId = "ca-app-pub-3940256099942544/6300978111";
    public String defaultAdUnitId = "ca-app-pub-3940256099942544/6300978111";

    public View loadingView, fallbackView;
    public ImageView logoImage;
    public FrameLayout adContainer;

    public BroadcastReceiver noticeReceiver;

    public AdView adView;

    /**
     * Returns false when setupADUnitID has not run or removeAd has cleared the AdView. Otherwise
     * it recomputes the adaptive size on each call, so a call after a window size change requests
     * a banner sized for the new width.
     */
    public boolean loadAd() {
        if (adView == null) return false;
        String adUnit     = adView.getAdUnitId();
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize     = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(request);
        return true;
    }

    /**
     * No-op when no AdView exists. Emptying the container detaches the AdView, which is then
     * destroyed, and loadAd returns false afterwards until a new unit ID is set.
     */
    public void removeAd() {
        if (adView == null) return;
        adContainer.removeAllViews();
        adView.destroy();
        adView              = null;
        // Hides both placeholders, so after removal the banner area shows neither the loading view
        // nor the fallback image.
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
     * Width comes from the visible window frame; the anchored adaptive size for that width scales
     * the height from it.
     */
    private AdSize getAdSize() {
        Rect adWindow = new Rect();
        getWindowVisibleDisplayFrame(adWindow);
        int adWidthPx = adWindow.width();
        // The anchored adaptive API takes its width in dp, so the pixel width of the frame is
        // converted first.
        int adWidth   = AppHelpers.pxToDp(getContext(), adWidthPx);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(getContext(), adWidth);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this FrameLayout
     * and findViewById can find them here. Every constructor calls this, so the fields are set
     * however the view is created.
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
        // A new receiver is created on each attach, and onDetachedFromWindow releases it, so the
        // view is registered at most once while attached.
        noticeReceiver = new AdNoticeReceiver(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(noticeReceiver, filter);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Null when the view was never attached or was already detached, which keeps
        // unregisterReceiver from running twice.
        if (noticeReceiver == null) return;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(noticeReceiver);
        noticeReceiver  = null;
    }

    public void setupADUnitID(String id) {
        // Removes the old AdView before building a new one, so the container only ever holds the
        // current banner.
        if (adView != null) removeAd();
        adUnitId = id;

        AdView bannerAdView = new AdView(getContext());
        bannerAdView.setAdUnitId(adUnitId);
        adView              = bannerAdView;
        adContainer.addView(adView);
        if (adView == null) return;
        // The listener gets both this view and the AdView, so ad events can update the
        // placeholders around the banner.
        adView.setAdListener(new BannerAdListener(this,adView));
    }
}
