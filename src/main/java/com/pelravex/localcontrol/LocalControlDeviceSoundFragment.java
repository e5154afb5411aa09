/*
 * Lists the Sound entries that the cloud cache holds for one device, each row with a single play
 * button. Tapping it calls LocalControlDeviceManager.deviceControlOpAsync with the entry's device
 * id, the Sound type, Play and the current time in milliseconds. The adapter is built once, by the
 * first updateListUI call that finds cloud entries, and later calls leave it unchanged.
 */
package com.pelravex.localcontrol;

import android.view.View;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class LocalControlDeviceSoundFragment extends LocalControlDevicePureControlFragment {

    private static final String TAG = LocalControlDeviceSoundFragment.class.getName();

    public LocalControlDeviceSoundFragment(String deviceChipUID) {
        super(deviceChipUID);
    }

    @Override
    public void updateListUI() {
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            // adapter already set; the list is static and needs no refresh
        } else {
            ArrayList<ThemeDevice> deviceDataList = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Sound);
            // No adapter is set while the cloud has no entries, so the next updateListUI call
            // tries again.
            if(deviceDataList == null) {
                return;
            }
            contentList.setAdapter(new CommonAdapter<ThemeDevice>(getContext(), R.layout.item_device_sound, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, ThemeDevice td, int position) {
                    holder.setText(R.id.itemName, td.getDevice_name());
                    holder.setOnClickListener(R.id.itemPlayBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.Sound, LocalControlDeviceManager.DeviceControlOpType.Play, System.currentTimeMillis());
                        }
                    });
                }
            });
        }
    }
}
