package com.midatia.ezaudiocut_android.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midatia.ezaudiocut_android.R;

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
         * view still gets its layout params. Their gravity is copied into the popup's gravity only while
         * that is 0. The params are always copied as margin params.
         */
        public RMAlertSheetContentView(Context context) {
            super(context);
            this.context = context;
            // 加载弹窗布局，并读取其布局参数
            setContentView(R.layout.popup_alert_sheet);
            // These lookups depend on the content set up above.
            this.container = (LinearLayout) findViewById(R.id.sheet_container);
            this.titleView = (TextView) findViewById(R.id.sheet_title);
            this.subtitleView = (TextView) findViewById(R.id.sheet_subtitle);
            this.cancelView = (TextView) findViewById(R.id.sheet_cancel);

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
