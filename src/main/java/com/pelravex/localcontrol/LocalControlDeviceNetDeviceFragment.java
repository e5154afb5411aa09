/*
 * Shows the net devices polled from one device, each row named from the cloud cache and coloured
 * by its state. startUpdateUIDeviceData registers the NetDevice data type with
 * LocalControlDeviceManager and starts the base class's polling. Each pollDeviceData run either
 * shows the empty notice for an offline device or takes the manager's polled snapshot. It then
 * requests a new adapter when the count changed and posts to the UI thread the swap of
 * deviceDataList and the refresh. Rows read deviceDataList by position, which ties the poll and
 * the adapter to that one field.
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

public class LocalControlDeviceNetDeviceFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceNetDeviceFragment.class.getName();
    private String deviceChipUID;

    /**
     * Empty at start, so a first poll with one or more entries differs in size and asks for a new
     * adapter.
     */
    private List<NetDeviceData> deviceDataList = new ArrayList<>();

    public LocalControlDeviceNetDeviceFragment(String deviceChipUID) {
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.NetDevice);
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
        if(deviceData.netDevices == null) {
            return;
        }
        // The adapter holds the list object it was built with while rows index the field; a count
        // of 2 before and 3 now requests a new adapter, while 3 and 3 only refreshes.
        if (deviceDataList.size() != deviceData.netDevices.size()) {
            notifyRecreateListAdapter();
        }
        // Rows read the field, so it is set on the UI thread after the adapter swap posted
        // above: no layout pass meets the new list under the old adapter's count.
        final List<NetDeviceData> polledDataList = deviceData.netDevices;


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
            contentList.setAdapter(new CommonAdapter<NetDeviceData>(getContext(), R.layout.item_device_net_device, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, NetDeviceData netDeviceData, int position) {
                    NetDeviceData currentData = deviceDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.NetDevice, currentData.id);
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // and value of the entry it showed before.
                    if(td == null) {
                        holder.setText(R.id.itemName, "");
                        holder.setText(R.id.itemValue, "");
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Only a state of exactly 1 counts as online; 0 or any other value gives the
                    // offline background.
                    if(currentData.s == 1) {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_online);
                    } else {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_offline);
                    }
                    holder.setText(R.id.itemValue, currentData.a);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    // The background is set again after the superclass builds the row through
                    // convert, so it follows the state even on rows where convert returned early
                    // without a cloud entry.
                    NetDeviceData currentData = deviceDataList.get(position);
                    if(currentData.s == 1) {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_online);
                    } else {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_offline);
                    }
                    return v;
                }
            });
        }
    }

}
