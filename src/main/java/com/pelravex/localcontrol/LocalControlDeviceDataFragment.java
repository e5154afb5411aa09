/*
 * Base fragment for the device lists: it inflates a list together with an empty-state text, and
 * subclasses fill the list by polling. startPollData runs pollDeviceData on a Timer background
 * thread, first after 250 ms and then every 501 ms. Subclasses override pollDeviceData and
 * startUpdateUIDeviceData; stopUpdateUIDeviceData cancels the timer. Changes to views are posted
 * to the UI thread because polling runs off it.
 */
package com.pelravex.localcontrol;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LocalControlDeviceDataFragment extends Fragment {
    @BindView(R.id.simpleList)
    protected ListView contentList;
    private static final String TAG = LocalControlDeviceDataFragment.class.getName();

    @BindView(R.id.emptyDesc)
    protected TextView emptyDataDesc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        ButterKnife.bind(this, view);
        // The divider height is in pixels.
        contentList.setDividerHeight(26);
        return view;
    }

    /**
     * The base version only shows the empty text and starts no polling; subclasses replace it.
     */
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " );
        showEmptyDesc();
    }

    public void stopUpdateUIDeviceData() {
        stopPollData();
    }

    /**
     * The change is posted to the UI thread because callers include the timer thread; the task
     * argument is unused.
     */
    protected void showEmptyDesc() {
        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String t) {
                emptyDataDesc.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
            }
        });

    }

    protected void hideEmptyDesc() {
        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String t) {
                emptyDataDesc.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts as an unscheduled timer, so stopPollData can cancel it even before any start.
     */
    protected Timer pollDeviceDataTimer = new Timer();

    protected void startPollData() {
        // Cancelling first stops any earlier schedule, so two timers never poll at once. A fresh
        // Timer is needed because a cancelled Timer rejects new tasks.
        pollDeviceDataTimer.cancel();

        pollDeviceDataTimer = new Timer();
        TimerTask pollDeviceDataTimerTask = new TimerTask() {
            @Override
            public void run() {
                pollDeviceData();
            }
        };
        // Timer uses fixed delay here: each run is scheduled 501 ms after the previous run
        // actually began, so a slow poll pushes later runs back rather than bunching them up.
        pollDeviceDataTimer.schedule(pollDeviceDataTimerTask, 250, 501);
    }

    protected void stopPollData() {
        pollDeviceDataTimer.cancel();
    }

    /**
     * Left empty in the base class; it runs on the timer thread, not the UI thread.
     */
    protected void pollDeviceData() {
    }

    /**
     * Installs an empty plain ArrayAdapter. Because that adapter is not a CommonAdapter, the
     * subclass's next updateListUI builds a fresh CommonAdapter around the current list.
     */
    protected void notifyRecreateListAdapter() {
        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String t) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(LocalControlDeviceDataFragment.this.getContext(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, new ArrayList<String>());
                contentList.setAdapter(adapter);
            }
        });
    }
}
