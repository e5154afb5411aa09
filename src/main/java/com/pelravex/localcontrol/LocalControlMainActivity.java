/*
 * Shows one tab per cached board, each page a LocalControlThemeFragment keyed by that board's chip
 * UID. A three-way toggle (progress, device, effect) chooses what the current page shows. onResume
 * drives the flow: if the cloud cache is invalid it opens the login screen, and if the cache was
 * refreshed since this activity was created it restarts itself. Otherwise it builds the tabs once
 * and refreshes the current page 250 ms later. showingHoriTab holds the chosen view and is
 * reapplied to whichever page becomes current, while the other pages are told to stop updating.
 */
package com.pelravex.localcontrol;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.flyco.tablayout.SlidingTabLayout;
import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

import java.util.ArrayList;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

public class LocalControlMainActivity extends AppCompatActivity {
    private static final String TAG = LocalControlMainActivity.class.getName();

    private static boolean isPermissionRequest = false;

    @BindView(R.id.themeTabLayout)
    SlidingTabLayout slidingTabLayout;
    @BindView(R.id.mainFragmentsContainer)
    ViewPager mainFragmentsContainer;
    @BindView(R.id.progressBtn)
    ThemedButton progressBtn;
    @BindView(R.id.deviceBtn)
    ThemedButton deviceBtn;
    @BindView(R.id.mainDataTypeBtnGroup)
    ThemedToggleButtonGroup mainDataTypeBtnGroup;

    /**
     * This list is replaced when the tabs are built. Index i holds the page for tab i, and the
     * casts below rely on every entry being a LocalControlThemeFragment.
     */
    ArrayList<Fragment> themeFragmentList = new ArrayList<Fragment>();

    private boolean isShowProgress = true;

    /**
     * 0 means progress, 1 device and 2 effect. updateCurrentThemeFragment treats any other value
     * as effect.
     */
    private int showingHoriTab = 0;
    private boolean isUIInited = false;
    /**
     * This is the cache session time seen when this instance was created. checkCloudCacheUpdated
     * compares it against the current one.
     */
    private long thisTimeCloudCacheUpdateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs and their pages are built anew from the cached boards in onResume, and they take
        // their chip UID in the constructor, so saved fragment state is not handed back to the
        // fragment manager: it could not recreate them.
        super.onCreate(null);
        setContentView(R.layout.activity_localcontrol_main);
        ButterKnife.bind(this);
        thisTimeCloudCacheUpdateTime = CloudCache.getThisSessionUpdateTime();
        // Preselecting the progress button matches the initial showingHoriTab of 0.
        mainDataTypeBtnGroup.selectButton(R.id.progressBtn);
        requestPermission();
    }

    private void requestPermission(){
        //判断是否申请权限
        if (isPermissionRequest) {
            return;
        }
        // Runtime permission checks exist only from Android 6.0 (API 23); earlier versions grant
        // the permission at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        //需要添加多个权限的话，直接在后面加就可以了
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,},
                        1);
            } else { //已获得权限
                Toast.makeText(this, "您已经申请了权限!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.progressBtn)
    void onProgressBtnClicked(View v) {
        // The early return keeps repeated taps from redoing the switch. The state is set before
        // the fragment lookup, so with no pages yet the choice still sticks.
        // updateCurrentThemeFragment applies it once tabs exist.
        if(showingHoriTab == 0) {
            return;
        }
        int currentTab = slidingTabLayout.getCurrentTab();
        if(currentTab < 0) {
            return;
        }
        showingHoriTab = 0;
        LocalControlThemeFragment f = getCurrentTabFragment();
        if(f == null) {
            return;
        }
        f.switchToProgressUI();
   }

    @OnClick(R.id.deviceBtn)
    void onDeviceBtnClicked(View v) {
        // This follows the same pattern as the progress button, with value 1.
        if (showingHoriTab == 1) {
            return;
        }
        int currentTab = slidingTabLayout.getCurrentTab();
        if (currentTab < 0) {
            return;
        }
        showingHoriTab = 1;
        LocalControlThemeFragment f = getCurrentTabFragment();
        if (f == null) {
            return;
        }
        f.switchToDeviceUI();
    }

    @OnClick(R.id.effectBtn)
    void onEffectBtnClicked(View v) {
        // This follows the same pattern, with value 2.
        if(showingHoriTab == 2) {
            return;
        }
        int currentTab = slidingTabLayout.getCurrentTab();
        if(currentTab < 0) {
            return;
        }
        showingHoriTab = 2;
        LocalControlThemeFragment f = getCurrentTabFragment();
        if(f == null) {
            return;
        }
        f.switchToEffectUI();
    }

    private boolean checkLogin() {
        // An invalid cache opens the login screen without finishing this activity. Returning from
        // login resumes it, and onResume runs these checks again.
        if(!CloudCache.isCloudCacheValid()) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LocalControlLoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login check runs first. The tabs are built only when logged in, and the delayed
        // refresh is skipped when a restart was just triggered.
        boolean isLogin = checkLogin();
        boolean isUpdated = checkCloudCacheUpdated();
        if(isLogin) {
            initTabDatasOnce();
        }
        if(isLogin && !isUpdated) {
            // The refresh is posted to the current thread's looper and runs 250 ms later, not
            // inline.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    updateCurrentThemeFragment();
                }
            }, 250);
        }

    }

    private boolean checkCloudCacheUpdated() {
        // Example: an instance created at session time T later sees T2 > T after a new login. It
        // then shows a toast, finishes and starts again with its own intent, so the tabs are
        // rebuilt from the new boards.
        if(CloudCache.getThisSessionUpdateTime() > thisTimeCloudCacheUpdateTime) {
            Injection.showToast("数据更新，界面已自动重启");
            Intent starterIntent = getIntent();
            finish();
            startActivity(starterIntent);
            return true;
        }
        return false;
    }

    private void initTabDatasOnce() {
        Log.e(TAG, "initTabDatasOnce");
        // isUIInited is set only after the tabs are built. A null or empty board list leaves it
        // false, so the next onResume retries; the tab layout takes no empty title list.
        if(isUIInited) {
            return;
        }
        // This is a copy of the cached board list, read once per successful build.
        ArrayList<BoardInfo> boards = CloudCache.getCachedBoardInfoCopy();

        if(boards == null || boards.isEmpty()) {
            return;
        }
        Log.e(TAG, "initTabDatasOnce boards.size() = " + boards.size());
        int tabCount = boards.size();
        themeFragmentList = new ArrayList<Fragment>();
        String[] tabTitles = new String[tabCount];
        for(int i=0; i<tabCount; i++) {
            BoardInfo bi = boards.get(i);
            Log.e(TAG, "设备信息 ： " + bi.getChipId() + ", " + bi.getBoardName());
            // Each page gets its board's chip UID and each tab title is the board name, so tab i
            // and page i describe the same board.
            LocalControlThemeFragment f = new LocalControlThemeFragment(bi.getChipId());
            themeFragmentList.add(f);
            tabTitles[i] = bi.getBoardName();
        }
        // The tab layout builds its own pager adapter from this activity and the fragment list.
        slidingTabLayout.setViewPager(mainFragmentsContainer, tabTitles, this, themeFragmentList);

        // The listener is added only once, because this code is reached only while isUIInited is
        // false.
        mainFragmentsContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e(TAG, "onPageSelected " + i);
                // After a page change, the wait is 1000 ms before the update is pushed onto the UI
                // thread. The task body does not use the string argument.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                            @Override
                            public void doInUIThread(String result) {
                                updateCurrentThemeFragment();
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        isUIInited = true;
    }

    private LocalControlThemeFragment getCurrentTabFragment() {
        int currentTab =slidingTabLayout.getCurrentTab();
        // Without tabs (no boards) the tab layout still reports tab 0.
        if(currentTab < 0 || currentTab >= themeFragmentList.size()) {
            return null;
        }
        // Assumes every entry is a LocalControlThemeFragment.
        return (LocalControlThemeFragment) themeFragmentList.get(currentTab);
    }

    private void updateCurrentThemeFragment() {
        Log.e(TAG, "updateCurrentThemeFragment");
        int currentTab =slidingTabLayout.getCurrentTab();
        if(currentTab < 0 || currentTab >= themeFragmentList.size()) {
            return;
        }
        // Every page except the current one is stopped first, so only the shown board keeps
        // updating.
        for(int i=0; i<themeFragmentList.size(); i++) {
            if(i != currentTab) {
                LocalControlThemeFragment fragment = (LocalControlThemeFragment) themeFragmentList.get(i);
                fragment.stopUpdateUI();
            }
        }
        LocalControlThemeFragment fragment = (LocalControlThemeFragment) themeFragmentList.get(currentTab);
        Log.e(TAG, "updateCurrentThemeFragment themeFragmentList.size() = " + themeFragmentList.size());
        // The remembered toggle is reapplied to the newly current page, so switching tabs keeps
        // the chosen view.
        if(showingHoriTab == 0) {
            fragment.switchToProgressUI();
        } else
        if(showingHoriTab == 1) {
            fragment.switchToDeviceUI();
        } else {
            fragment.switchToEffectUI();
        }
    }

    @OnClick(R.id.settingBtn)
    public void onSettingBtnClicked(View v) {
        // This opens the settings screen on top of this one.
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), LocalControlSettingActivity.class);
        startActivity(intent);
    }
}
