/*
 * Lists the video devices of one board, given by its chip UID, with play, pause, resume and stop
 * buttons on each row. updateListUI fills the list from the cloud cache at most once. Each button
 * sends its operation asynchronously through the device manager singleton, passing the row's
 * device id, the Video data type and the current time in milliseconds.
 */
package com.pelravex.localcontrol;

import android.view.View;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class LocalControlDeviceVideoFragment extends LocalControlDevicePureControlFragment {
    private static final String TAG = LocalControlDeviceVideoFragment.class.getName();

    public LocalControlDeviceVideoFragment(String deviceChipUID) {
        super(deviceChipUID);
    }

    @Override
    public void updateListUI() {
        // An adapter is installed only once per list, so later calls do not rebuild the rows or
        // pick up newer cache data. The instanceof test also covers the null case.
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            return;
        }
        // 获得所有视频设备数据
        ArrayList<ThemeDevice> deviceDataList = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Video);
        // With no cached video data the list stays without an adapter, so a later call can still
        // fill it.
        if(deviceDataList == null) {
            return;
        }
        // Rows reuse the item_device_music layout. The cached list is handed to the adapter as its
        // data, so its order is the row order.
        CommonAdapter<ThemeDevice> commonAdapter = new CommonAdapter<ThemeDevice>(getContext(), R.layout.item_device_music, deviceDataList) {
            @Override
            public void convert(ViewHolder holder, final ThemeDevice td, int position) {
                holder.setText(R.id.itemName, td.getDevice_name());
                // Each listener captures the row's ThemeDevice. A click acts on the device shown
                // in that row at bind time.
                holder.setOnClickListener(R.id.itemPlayBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getActivity() is read at click time, when the fragment is expected to be
                        // attached. The timestamp is taken per click, not at bind time.
                        LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Video, LocalControlDeviceManager.DeviceControlOpType.Play, System.currentTimeMillis());
                    }
                });

                holder.setOnClickListener(R.id.itemPauseBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Video, LocalControlDeviceManager.DeviceControlOpType.Pause, System.currentTimeMillis());
                    }
                });

                holder.setOnClickListener(R.id.itemResumeBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Video, LocalControlDeviceManager.DeviceControlOpType.Resume, System.currentTimeMillis());
                    }
                });

                holder.setOnClickListener(R.id.itemStopBtn, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Video, LocalControlDeviceManager.DeviceControlOpType.Stop, System.currentTimeMillis());
                    }
                });
            }
        };
        contentList.setAdapter(commonAdapter);
    }
}
