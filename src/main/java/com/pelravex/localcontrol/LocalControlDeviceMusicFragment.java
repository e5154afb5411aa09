/*
 * Lists the Music entries that the cloud cache holds for one device and sends a control command
 * when a row's button is tapped. The list is built once from CloudCache, when updateListUI finds
 * no CommonAdapter on contentList; later calls leave it as it is. Each row's play, pause, resume
 * and stop buttons call LocalControlDeviceManager.deviceControlOpAsync with the entry's device id,
 * the Music type, the matching operation and the current time in milliseconds. Nothing is polled
 * here: the base class registers the None data type and calls updateListUI from
 * startUpdateUIDeviceData.
 */
package com.pelravex.localcontrol;

import android.view.View;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class LocalControlDeviceMusicFragment extends LocalControlDevicePureControlFragment {

    private static final String TAG = LocalControlDeviceMusicFragment.class.getName();

    public LocalControlDeviceMusicFragment(String deviceChipUID) {
        super(deviceChipUID);
    }

    @Override
    public void updateListUI() {
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            // adapter already set; the list is static and needs no refresh
        } else {
            ArrayList<ThemeDevice> deviceDataList = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Music);
            // With no cloud entries yet, no adapter is set, so the next updateListUI call tries
            // the lookup again.
            if(deviceDataList == null) {
                return;
            }
            contentList.setAdapter(new CommonAdapter<ThemeDevice>(getContext(), R.layout.item_device_music, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, ThemeDevice td, int position) {
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Listeners are set again each time a row is bound, so a recycled row acts on
                    // the entry it now shows.
                    holder.setOnClickListener(R.id.itemPlayBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The timestamp is taken at tap time, not when the row was bound.
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Music, LocalControlDeviceManager.DeviceControlOpType.Play, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemPauseBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Music, LocalControlDeviceManager.DeviceControlOpType.Pause, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemResumeBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Music, LocalControlDeviceManager.DeviceControlOpType.Resume, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemStopBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Music, LocalControlDeviceManager.DeviceControlOpType.Stop, System.currentTimeMillis());
                        }
                    });
                }
            });
        }
    }
}
