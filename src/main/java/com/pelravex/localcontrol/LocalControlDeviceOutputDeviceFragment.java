/*
 * Shows the output devices polled from one device as rows with on and off buttons, each named from
 * the cloud cache and coloured by its switch state. startUpdateUIDeviceData registers the
 * OutputDevice data type with LocalControlDeviceManager and starts the base class's polling. Each
 * pollDeviceData run shows the empty notice for an offline device, or takes the manager's polled
 * snapshot. It then requests a new adapter when the count changed and posts to the UI thread the
 * swap of deviceDataList and the refresh. Button taps send commands for the row's cloud entry
 * through deviceControlOpAsync.
 */
package com.pelravex.localcontrol;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class LocalControlDeviceOutputDeviceFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceOutputDeviceFragment.class.getName();
    private String deviceChipUID;

    /**
     * Empty at start; each poll replaces it wholesale on the UI thread, and rows read it by
     * position.
     */
    private List<OutputDeviceData> deviceDataList = new ArrayList<>();

    public LocalControlDeviceOutputDeviceFragment(String deviceChipUID) {
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.OutputDevice);
        startPollData();
    }

    @Override
    protected void pollDeviceData() {
        if (!LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            showEmptyDesc();
            return;
        }

        hideEmptyDesc();

        LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);
        if(deviceData == null) {
            return;
        }
        if(deviceData.outputDevices == null) {
            return;
        }
        // The adapter keeps the list object it was built with while rows index the field; 4
        // entries before and 6 now requests a new adapter, while 6 and 6 only refreshes.
        if (deviceDataList.size() != deviceData.outputDevices.size()) {
            notifyRecreateListAdapter();
        }
        // Rows read the field, so it is set on the UI thread after the adapter swap posted
        // above: no layout pass meets the new list under the old adapter's count.
        final List<OutputDeviceData> polledDataList = deviceData.outputDevices;


        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String s) {
                deviceDataList = polledDataList;
                updateListUI();
            }
        });
    }

    private void updateListUI() {
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            ((CommonAdapter) contentList.getAdapter()).notifyDataSetChanged();
        } else {
            // Uses the door row layout; the button labels are written on each bind.
            contentList.setAdapter(new CommonAdapter<OutputDeviceData>(getContext(), R.layout.item_device_door, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, OutputDeviceData outputDeviceData, int position) {
                    OutputDeviceData currentData = deviceDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.OutputDevice, currentData.id);
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // and buttons of the entry it showed before.
                    if(td == null) {
                        holder.setText(R.id.itemName, "");
                        holder.setOnClickListener(R.id.itemOnBtn, null);
                        holder.setOnClickListener(R.id.itemOffBtn, null);
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Only a state of exactly 1 gives the on background; every other value shows
                    // as off.
                    if(currentData.s == 1) {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_on);
                    } else {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_off);
                    }
                    holder.setText(R.id.itemOnBtn, "开启");
                    holder.setText(R.id.itemOffBtn, "关闭");

                    // Each bind replaces both listeners, so a tap acts on the entry the row shows
                    // now.
                    holder.setOnClickListener(R.id.itemOnBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Switching on is sent as Play and switching off as Stop, each with
                            // the current time in milliseconds.
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.OutputDevice, LocalControlDeviceManager.DeviceControlOpType.Play, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemOffBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.OutputDevice, LocalControlDeviceManager.DeviceControlOpType.Stop, System.currentTimeMillis());
                        }
                    });
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    // The background is set again after the superclass builds the row through
                    // convert, so it follows the state even where convert returned early for a
                    // missing cloud entry.
                    OutputDeviceData currentData = deviceDataList.get(position);
                    if(currentData.s == 1) {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_on);
                    } else {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_off);
                    }
                    return v;
                }
            });
        }
    }

}
