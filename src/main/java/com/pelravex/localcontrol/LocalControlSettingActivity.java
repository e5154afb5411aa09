/*
 * Settings screen that shows the cached login user and login time, and lists each cached board
 * with when its theme was last updated. Every onResume runs checkLogin. When the CloudCache is
 * invalid it opens the login activity; otherwise it refreshes both sections. Logout invalidates
 * the cache and runs the same check. Pressing a row's update button saves the list's first visible
 * row and that row's top offset before calling WebManager. Each rebuild of the list then scrolls
 * back to that saved spot after a short delay.
 */
package com.pelravex.localcontrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class LocalControlSettingActivity extends AppCompatActivity {

    private final static String TAG = LocalControlSettingActivity.class.getName();

    @BindView(R.id.settingLoginName)
    TextView settingLoginNameView;

    @BindView(R.id.settingLoginDate)
    TextView settingLoginDateView;

    @BindView(R.id.themeUpdateList)
    ListView themeUpdateList;

    /**
     * One formatter serves both the login line and every list row; the pattern puts three spaces
     * between the date and the time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");

    /**
     * Both start at 0, so a rebuild before any update click restores the first row at offset 0.
     */
    private int themeUpdateListScrollYWhenClickUpdate = 0;
    private int themeUpdateListScrollItemPositionWhenClickUpdate = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_localcontrol_setting);
        ButterKnife.bind(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Because the check runs on each resume, coming back from the login activity refreshes
        // this screen, or reopens the login activity if the cache is still invalid.
        checkLogin();
    }

    public void checkLogin() {
        if (!CloudCache.isCloudCacheValid()) {
            Intent intent = new Intent(); //创建Intent对象
            intent.setClass(getApplicationContext(), LocalControlLoginActivity.class);
            startActivity(intent);
        } else {
            refreshLoginInfo();

            refreshThemeInfos();
        }
    }

    /**
     * Date(long) reads loginTime as epoch milliseconds, and li is used without a null check.
     */
    public void refreshLoginInfo() {
        CloudCache.LoginInfo li = CloudCache.getCachedLoginInfo();

        settingLoginNameView.setText(li.loginUserName);

        settingLoginDateView.setText(sdf.format(new Date(li.loginTime)) + " 登录");
    }

    @OnClick(R.id.logoutBtn)
    public void onLogoutClicked(View v) {

        CloudCache.forceInvalidLoginInfo();

        Injection.showToast("注销成功，请重新登录");

        checkLogin();
    }

    /**
     * Builds one row per cached board, in board-list order, and joins each board to the theme map
     * by its chip id.
     */
    public void refreshThemeInfos() {
        ArrayList<BoardInfo> boardList = CloudCache.getCachedBoardInfoCopy();

        HashMap<String, CloudCache.ThemeCacheInfo> themeMap = CloudCache.getCachedThemeInfoCopy();

        // updateTime starts at -1, which marks a board that has no entry in the theme map.
        class ThemeUpdateInfo {
            long updateTime = -1;
            String boardGUID;
            String chipUID;

            String boardName;
        }

        ArrayList<ThemeUpdateInfo> updateInfos = new ArrayList<>();

        for (BoardInfo bi : boardList) {
            ThemeUpdateInfo tui = new ThemeUpdateInfo();

            tui.boardGUID = bi.getGuid();
            tui.chipUID = bi.getChipId();
            tui.boardName = bi.getBoardName();

            // A board without a matching chip id keeps -1. Boards sharing a chip id show the same
            // update time.
            if (themeMap.containsKey(tui.chipUID)) {
                tui.updateTime = themeMap.get(tui.chipUID).updateTime;
            }

            updateInfos.add(tui);
        }

        themeUpdateList.setDividerHeight(18);

        themeUpdateList.setAdapter(new CommonAdapter<ThemeUpdateInfo>(LocalControlSettingActivity.this, R.layout.item_theme_update, updateInfos) {

            @Override
            public void convert(ViewHolder holder, final ThemeUpdateInfo updateInfo, int position) {

                holder.setText(R.id.boardName, updateInfo.boardName);

                String updateText = "从未更新";
                // Only positive times are formatted, so both -1 and 0 show the never-updated text.
                if (updateInfo.updateTime > 0)
                    updateText = "更新于 " + sdf.format(new Date(updateInfo.updateTime));

                holder.setText(R.id.updateTime, updateText);

                holder.setOnClickListener(R.id.updateBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Child 0 is the first visible row, and its top is zero or negative when
                        // the row is partly scrolled off. For example, scrolling 40 px into row 3
                        // saves position 3 and top -40.
                        themeUpdateListScrollYWhenClickUpdate =  themeUpdateList.getChildAt(0).getTop();
                        themeUpdateListScrollItemPositionWhenClickUpdate = themeUpdateList.getFirstVisiblePosition();

                        WebManager.getInstance().loginAndGetThemeInfo(LocalControlSettingActivity.this, updateInfo.boardGUID, updateInfo.chipUID);
                    }
                });
            }
        });


        // The restore runs 10 ms later on this thread's looper, after the new adapter has been
        // set. The RxUITask's string argument is never read by doInUIThread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                    @Override
                    public void doInUIThread(String aString) {

                        // A saved top of -40 puts that row 40 px above the list's top again.
                        themeUpdateList.setSelectionFromTop(themeUpdateListScrollItemPositionWhenClickUpdate, themeUpdateListScrollYWhenClickUpdate);
                    }
                });
            }
        }, 10);
    }

    /**
     * finish closes only this screen and does not touch the login state.
     */
    @OnClick(R.id.backBtn)
    void onBackBtnClicked(View v) {
        finish();
    }
}
