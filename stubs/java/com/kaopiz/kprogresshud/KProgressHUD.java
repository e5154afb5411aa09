// Stand-in for KProgressHUD (not served here): a plain Dialog whose TextView shows the label and details label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

public class KProgressHUD {

    /**
     * This stub declares only PIE_DETERMINATE; the library's Style also has other values, such as
     * SPIN_INDETERMINATE.
     */
    public enum Style {
        PIE_DETERMINATE
    }

    private final Dialog dialog;
    private final TextView textView;
    private String label;
    private String detailsLabel;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        textView = new TextView(context);
        textView.setPadding(48, 48, 48, 48);
        dialog.setContentView(textView);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * No pie is drawn here, so the style changes nothing.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        this.detailsLabel = detailsLabel;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    /**
     * Nothing animates here, so the speed changes nothing.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    /**
     * Label and details share one TextView, joined by a newline, where the library shows them in
     * separate views.
     */
    public void show() {
        StringBuilder text = new StringBuilder();
        if (label != null) {
            text.append(label);
        }
        if (detailsLabel != null) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(detailsLabel);
        }
        textView.setText(text);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
