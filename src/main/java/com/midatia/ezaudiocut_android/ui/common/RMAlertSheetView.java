package com.midatia.ezaudiocut_android.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import k.a.i_2;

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
            k.a.b helper = this.q;
            Activity activity = this.r;
            View view;
            try {
                FrameLayout layout = new FrameLayout(activity);
                view = LayoutInflater.from(activity).inflate(2131427531, layout, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    if (helper.H == 0) {
                        if (layoutParams instanceof LinearLayout.LayoutParams) {
                            helper.H = ((LinearLayout.LayoutParams) layoutParams).gravity;
                        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
                            helper.H = ((FrameLayout.LayoutParams) layoutParams).gravity;
                        }
                    }
                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        helper.U = new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) layoutParams);
                    } else {
                        helper.U = new ViewGroup.MarginLayoutParams(layoutParams);
                    }
                }
            } catch (Exception ex) {
                // Any inflation failure leaves view null, and that null is still passed to i_2.
                ex.printStackTrace();
                view = null;
            }
            i_2 contentInit = new i_2(this, view);
            z = contentInit;
            // The content setup runs here only when r is non-null. In every case it stays in z.
            if (this.r != null) {
                contentInit.run();
            }
            // These lookups depend on the content set up above.
            this.container = (LinearLayout) k(2131231093);
            this.titleView = (TextView) k(2131230871);
            this.subtitleView = (TextView) k(2131231461);
            this.cancelView = (TextView) k(2131230944);

            // 底部居中显示
            this.q.H = 81;

        }
    }
    public void dismiss() {
        if(contentView != null) {
            contentView.j();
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
