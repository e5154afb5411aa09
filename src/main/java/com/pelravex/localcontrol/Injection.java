/*
 * Static helpers shared across the app: the application context, a long toast, one modal progress
 * box, and scaling of sizes designed for a 1080-pixel-wide screen. Toast and progress-box work is
 * posted to the UI thread through RxJavaUtils, so background threads such as polling timers can
 * call it. The progress box lives in one static slot: showLoadingBox replaces any open box, and
 * closeLoadingBox dismisses it and clears the slot.
 */
package com.pelravex.localcontrol;

import android.app.Activity;
import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.litesuits.common.assist.Toastor;
import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

public class Injection {
    /**
     * Created when the class is first loaded, from the application instance returned at that
     * moment.
     */
    private static Toastor errorToast = new Toastor(provideContext());

    public static Context provideContext() {
        return SivaApplication.getInstance();
    }

    public static void showToast(String msg) {
        RxJavaUtils.doInUIThread(new RxUITask<String>(msg) {
            @Override
            public void doInUIThread(String t) {
                errorToast.showLongToast(t);
            }
        });
    }

    private static KProgressHUD waitBox = null;

    public static void showLoadingBox(Activity context, String msg) {
        RxJavaUtils.doInUIThread(new RxUITask<String>(msg) {
            @Override
            public void doInUIThread(String t) {
                // The old box is dismissed first so that only one box is ever on screen; a new
                // show replaces the old box rather than stacking on it.
                if (waitBox != null) {
                    waitBox.dismiss();
                }
                waitBox = KProgressHUD.create(context);
                waitBox.setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                        .setLabel(t)
                        .setDetailsLabel(t)
                        .setCancellable(false)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });
    }

    public static void closeLoadingBox() {
        // The task argument is never read; it only satisfies the RxUITask constructor.
        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String t) {
                if (waitBox != null) {
                    waitBox.dismiss();
                    waitBox = null;
                }
            }
        });
    }

    /**
     * Always returns false.
     */
    public static boolean isMyLocalDebug() {
        return false;
    }

    /**
     * Scales linearly by the current screen width and truncates toward zero: an input of 540 on a
     * 720-pixel-wide screen gives 540 / 1080 * 720 = 360.
     */
    public static int getFittedDimension(int dimensionOn1080) {
        return (int) (dimensionOn1080 / 1080.0f * provideContext().getResources().getDisplayMetrics().widthPixels);
    }

}
