/*
 * A banner ad container view that inflates its own layout and hosts one ad view inside the
 * background frame. setupADUnitID creates the ad view, attaches it and sets a listener, and must
 * run before loadAd, which returns false until then. loadAd picks a size from the visible window
 * width and screen height, then sends the request. removeAd drops the ad view and hides the top
 * and bottom views. A local broadcast receiver for two notice actions lives only between window
 * attach and detach.
 */
package com.midatia.ad.mob;

import adsdk.AdLoadRequest;
import adsdk.BannerAdSize;
import adsdk.RequestBuilder;

import adclient.AdClientStore;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import broadcast.ActionReceiver;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.tx;
import com.midatia.ezaudiocut_android.R;

import display.ScreenUtils;

import localbroadcast.LocalBroadcaster;

public class RMBannerAD extends FrameLayout {
   public FrameLayout adBackground;
   public AdView adView;
   public View topView;
   public View bottomView;
   public ActionReceiver receiver;
   public static final boolean isTestMode = false;
   public final String testAdUnitId = "ca-app-pub-0000000000000000/0000000000";
   public String adUnitId = "ca-app-pub-0000000000000000/0000000000";

   public RMBannerAD(Context context) {
      super(context);
      this.initView(context);
   }

   public RMBannerAD(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initView(context);
   }

   public RMBannerAD(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initView(context);
   }

   /**
    * Every constructor runs this, because removeAd and setupADUnitID use adBackground, topView and
    * bottomView without null checks; inflating with attach set to true adds the layout as children
    * of this view.
    */
   public final void initView(Context context) {
      LayoutInflater.from(context).inflate(R.layout.view_ad_banner, this, true);
      this.topView = this.findViewById(R.id.topView);
      this.bottomView = this.findViewById(R.id.bottomView);
      this.adBackground = this.findViewById(R.id.adBg);
   }

   // Anchored adaptive banner size for the visible window width.
   private BannerAdSize getAdSize() {
      Rect adDisplayFrame = new Rect();
      this.getWindowVisibleDisplayFrame(adDisplayFrame);
      int frameWidth = adDisplayFrame.width();
      adDisplayFrame.height();
      // Width in dp of the visible window frame; the frame height on the line above is read but
      // not used.
      int adWidth = ScreenUtils.pxToDp(frameWidth, this.getContext());
      Context context = this.getContext();
      BannerAdSize defaultSize = BannerAdSize.DEFAULT;
      tx sharedUtil = AdClientStore.sharedUtil;
      Resources resources;
      DisplayMetrics displayMetrics;
      int screenHeightDp;
      // Screen height in dp comes from the application resources when available. If the context or
      // its resources are missing it stays -1, which selects UNAVAILABLE below.
      if (context != null
            && (resources = (context.getApplicationContext() != null ? context.getApplicationContext() : context).getResources()) != null
            && (displayMetrics = resources.getDisplayMetrics()) != null
            && resources.getConfiguration() != null) {
         screenHeightDp = Math.round((float)displayMetrics.heightPixels / displayMetrics.density);
      } else {
         screenHeightDp = -1;
      }

      BannerAdSize size;
      if (screenHeightDp == -1) {
         size = BannerAdSize.UNAVAILABLE;
      } else {
         // Height is capped at 15% of the screen height (at most 90dp) and never below 50dp.
         int maxHeight = Math.min(90, Math.round((float)screenHeightDp * 0.15F));
         int adHeight;
         // Worked example: a 400dp width falls to the last branch, giving 400/320*50 = 62.5,
         // rounded to 63. On an 800dp-tall screen the cap is min(90, 120) = 90, so 63 is kept.
         if (adWidth > 655) {
            adHeight = Math.round((float)adWidth / 728.0F * 90.0F);
         } else if (adWidth > 632) {
            adHeight = 81;
         } else if (adWidth > 526) {
            adHeight = Math.round((float)adWidth / 468.0F * 60.0F);
         } else if (adWidth > 432) {
            adHeight = 68;
         } else {
            adHeight = Math.round((float)adWidth / 320.0F * 50.0F);
         }

         // The 50dp floor is applied last, so it wins over the cap on short screens: at 300dp
         // tall, 15% is 45, but the result is 50.
         adHeight = Math.max(Math.min(adHeight, maxHeight), 50);
         size = new BannerAdSize(adWidth, adHeight);
      }

      size.isAdaptive = true;
      return size;
   }

   /**
    * Returns false if setupADUnitID was never called or removeAd ran since. The size follows the
    * window frame at the time of the call.
    */
   public final boolean loadAd() {
      if (this.adView == null) {
         return false;
      } else if (this.adView.getAdUnitId() == null) {
         return false;
      } else {
         RequestBuilder adBuilder = new RequestBuilder();
         AdLoadRequest adRequest = new AdLoadRequest(adBuilder);
         BannerAdSize size = this.getAdSize();
         this.adView.setAdSize(size);
         this.adView.a(adRequest);
         return true;
      }
   }

   /**
    * Clearing adBackground detaches the ad view, and nulling the field makes a later loadAd return
    * false. Visibility 8 is View.GONE.
    */
   public final void removeAd() {
      if (this.adView != null) {
         this.adBackground.removeAllViews();
         this.adView = null;
         this.topView.setVisibility(8);
         this.bottomView.setVisibility(8);
      }
   }

   @Override
   public final void onAttachedToWindow() {
      super.onAttachedToWindow();
      IntentFilter filter = new IntentFilter();
      filter.addAction("Notice_Remove_AD");
      filter.addAction("Notice_Checked_IAP_AD");
      // A new receiver is made on each attach. Detach unregisters it and clears the field, so
      // repeated attach and detach cycles keep one registration.
      this.receiver = new ActionReceiver(10, this);
      LocalBroadcaster.getInstance(this.getContext()).register(this.receiver, filter);
   }

   @Override
   public final void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      if (this.receiver != null) {
         LocalBroadcaster.getInstance(this.getContext()).unregister(this.receiver);
         this.receiver = null;
      }

   }

   /**
    * Any existing ad is removed first, so the container holds at most one ad view. No request is
    * sent here; loadAd must follow.
    */
   public void setupADUnitID(String adUnitId) {
      if (this.adView != null) {
         this.removeAd();
      }

      if (isTestMode) {
         adUnitId = this.testAdUnitId;
      }

      this.adUnitId = adUnitId;
      AdView view = new AdView(this.getContext());
      view.setAdUnitId(adUnitId);
      this.adView = view;
      this.adBackground.addView(view);
      if (this.adView != null) {
         this.adView.setAdListener(new com.google.ads.mediation.e_2(this, 2, this.adView));
      }

   }
}
