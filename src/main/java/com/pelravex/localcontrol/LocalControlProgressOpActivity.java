/*
 * Shows, in a small window, the live progress of one task on one board and lets the user jump to
 * the current scene. startThisActivity stores the calling activity statically and passes the chip
 * UID and task id as extras. While the screen is visible, a Timer thread polls the device manager
 * about every 501 ms and keeps the progress entry for this task. It then posts a UI update of the
 * scene name and both times. The jump button finishes this screen and sends a progress operation
 * for the last seen scene.
 */
package com.pelravex.localcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocalControlProgressOpActivity extends AppCompatActivity {
    public static final String PARAM_KEY_CHIP_UID = "DeviceChipUID";
    public static final String PARAM_KEY_TASK_ID = "TaskID";

    /**
     * Set by startThisActivity and read by the jump button as the context for the operation. When
     * it is null, this activity is used instead.
     */
    private static Activity callFromActivity;

    @BindView(R.id.taskNameView)
    TextView taskNameView;
    @BindView(R.id.sceneNameView)
    TextView sceneNameView;
    @BindView(R.id.sceneTimeView)
    TextView sceneTimeView;
    @BindView(R.id.taskTimeView)
    TextView taskTimeView;

    /**
     * The value is -1 when the extra is missing.
     */
    private int taskID;
    /**
     * The value stays 0 until a poll finds a matching entry, so a jump before that sends scene 0.
     */
    private int sceneID;
    /**
     * Written on the timer thread and read on the UI thread in updateUI.
     */
    private ProgressData currentProgress = null;
    private String deviceChipUID;

    public static void startThisActivity(Activity context, String deviceChipUID, int taskID) {
        callFromActivity = context;
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_CHIP_UID, deviceChipUID);
        intent.putExtra(PARAM_KEY_TASK_ID, taskID);
        intent.setClass(context, LocalControlProgressOpActivity.class);
        context.startActivity(intent);
    }

    Timer pollTimer;
    TimerTask pollTimerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        deviceChipUID = intent.getStringExtra(PARAM_KEY_CHIP_UID);
        taskID = intent.getIntExtra(PARAM_KEY_TASK_ID, -1);

        // The window feature must be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_localcontrol_progress_op);
        ButterKnife.bind(this);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The window size comes from design sizes of 894 by 640, on a transparent background so
        // that only the layout's own background shows.
        getWindow().setLayout(Injection.getFittedDimension(894), Injection.getFittedDimension(640));
        startPollProgressData();
        taskNameView.setText(CloudCache.getTaskName(deviceChipUID, taskID));
    }

    private void startPollProgressData() {
        // A cancelled Timer and its task cannot be scheduled again, so each start makes new ones.
        pollTimer = new Timer();
        pollTimerTask = new TimerTask() {
            @Override
            public void run() {
                pollProgressData();
            }
        };
        // The first poll runs after 100 ms, then each next run starts 501 ms after the previous
        // one starts, on the Timer's own thread.
        pollTimer.schedule(pollTimerTask, 100, 501);
    }

    private void stopPollProgressData() {
        // onStop stops polling and onRestart starts it again.
        pollTimer.cancel();
    }

    private void pollProgressData() {
        LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);
        if(deviceData.progress == null) {
            return;
        }
        // The loop iterates a copy of the list. If several entries share the task id, the last one
        // wins. If none matches, the previous currentProgress is kept.
        ArrayList<ProgressData> progressList = new ArrayList<ProgressData>(deviceData.progress);
        for(ProgressData p : progressList) {
            if(p.task == taskID) {
                this.currentProgress = p;
            }
        }
        if(currentProgress == null) {
            return;
        }
        sceneID = this.currentProgress.id;
        // Views are touched only on the UI thread, so the update is handed over from the timer
        // thread.
        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String result) {
                updateUI();
            }
        });
    }

    private void updateUI() {
        if(currentProgress == null) {
            return;
        }
        // The scene name is looked up by the entry's id. elps fills the scene time view and te the
        // task time view, both through formatTime.
        sceneNameView.setText(CloudCache.getSceneName(deviceChipUID, currentProgress.id));
        sceneTimeView.setText(LocalControlThemeFragment.formatTime(currentProgress.elps));
        taskTimeView.setText(LocalControlThemeFragment.formatTime(currentProgress.te));
    }

    @OnClick(R.id.jumpBtn)
    void onJumpBtnClicked(View v) {
        // Without a stored caller, this activity is the context, even though it finishes just
        // below.
        Activity context = callFromActivity;
        if(callFromActivity == null) {
            context = this;
        }
        // The window closes before the operation is sent, and the send is asynchronous.
        finish();
        LocalControlDeviceManager.getInstance().progressOpAsync(context, taskID, sceneID, System.currentTimeMillis());
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // This pairs with onStop: polling stops when the screen is hidden and restarts with a new
        // Timer when it comes back.
        startPollProgressData();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPollProgressData();
    }
}
