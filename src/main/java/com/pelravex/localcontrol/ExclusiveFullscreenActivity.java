/*
 * Base activity that keeps its window in immersive fullscreen. onCreate sets low profile on the
 * window attributes and hides the status and navigation bars. A listener applies the hiding flags
 * again whenever the system UI visibility changes, so bars that reappear get hidden again.
 */
package com.pelravex.localcontrol;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class ExclusiveFullscreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initMode();
    }

    private void initMode() {
        final Window window = getWindow();
        // 系统栏重新显示时再次隐藏
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setHideVirtualKey(window);
            }
        });
        // Low profile is set on the window attributes, so any bar that is still visible is dimmed
        // before the full hide below runs.
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        window.setAttributes(attr);
        //隐藏虚拟按键
        setHideVirtualKey(window);
    }

    /**
     * The layout flags keep content laid out as if the bars were absent, so hiding them causes no
     * relayout jump. On KitKat and later, sticky immersive mode lets the bars show briefly after a
     * swipe; older releases fall back to dimmed low profile.
     */
    public void setHideVirtualKey(Window window) {
        //保持布局状态
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility(uiFlags);
    }
}
