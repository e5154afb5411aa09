/*
 * Lists the NetGame entries that the cloud cache holds for one device, each row offering only play
 * and stop commands. It reuses the music row layout and hides its pause and resume containers on
 * every bind. Tapping play or stop calls LocalControlDeviceManager.deviceControlOpAsync with the
 * entry's device id, the NetGame type, Play or Stop and the current time in milliseconds. The
 * adapter is created once, on the first updateListUI call that finds cloud entries, and is not
 * refreshed afterwards.
 */
package com.pelravex.localcontrol;

import android.view.View;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;

public class LocalControlDeviceNetGameFragment extends LocalControlDevicePureControlFragment {

    private static final String TAG = LocalControlDeviceNetGameFragment.class.getName();

    public LocalControlDeviceNetGameFragment(String deviceChipUID) {
        super(deviceChipUID);
    }

    @Override
    public void updateListUI() {
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            // adapter already set; the list is static and needs no refresh
        } else {
            ArrayList<ThemeDevice> deviceDataList = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.NetGame);
            // No adapter is set while the cloud has no entries, so a later updateListUI call looks
            // them up again.
            if(deviceDataList == null) {
                return;
            }
            contentList.setAdapter(new CommonAdapter<ThemeDevice>(getContext(), R.layout.item_device_music, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, ThemeDevice td, int position) {
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Hidden on every bind, so a recycled row of this list never shows pause or
                    // resume.
                    holder.setVisible(R.id.itemPauseContainer, false);
                    holder.setVisible(R.id.itemResumeContainer, false);
                    holder.setOnClickListener(R.id.itemPlayBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.NetGame, LocalControlDeviceManager.DeviceControlOpType.Play, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemStopBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().deviceControlOpAsync(getActivity(), td.getDevice_id(), CloudCache.DeviceDataType.NetGame, LocalControlDeviceManager.DeviceControlOpType.Stop, System.currentTimeMillis());
                        }
                    });
                }
            });
        }
    }

}
