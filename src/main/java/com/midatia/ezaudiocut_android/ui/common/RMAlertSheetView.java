package com.midatia.ezaudiocut_android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import razerdp.basepopup.BasePopupWindow;

/**
 * Holds the popup content. dismiss does nothing until contentView is set.
 */
public class RMAlertSheetView {
    public RMAlertSheetContentView contentView;

    public static class RMAlertSheetContentView extends BasePopupWindow {

        public LinearLayout container;
        public Context context;
        public TextView titleView;
        public TextView subtitleView;
        public TextView cancelView;
        /**
         * The layout is inflated into a throwaway FrameLayout without attaching it, so the root
         * view still gets its layout params. Their gravity is copied into helper.H only while H is
         * 0. The params are always copied as margin params.
         */
        public RMAlertSheetContentView(Context context) {
            super(context);
            this.context = context;
            // 加载弹窗布局，并读取其布局参数
            setContentView(2131427531);
            // These lookups depend on the content set up above.
            this.container = (LinearLayout) findViewById(2131231093);
            this.titleView = (TextView) findViewById(2131230871);
            this.subtitleView = (TextView) findViewById(2131231461);
            this.cancelView = (TextView) findViewById(2131230944);

            // 底部居中显示
            setPopupGravity(81);

        }
    }
    public void dismiss() {
        if(contentView != null) {
            contentView.dismiss();
        }
    }
    /**
     * The text, enabled flag and click listener for one sheet row.
     */
    static public class AlertItem {
        public String text;
        public boolean enabled;
        public View.OnClickListener listener;
         public AlertItem(String text,boolean enabled,View.OnClickListener listener) {
             this.text = text;
             this.enabled = enabled;
             this.listener = listener;
         }
    }
}
