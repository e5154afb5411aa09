/*
 * Shows the latest polled math values of one device as a list, each row named by its cloud cache
 * entry. startUpdateUIDeviceData tells LocalControlDeviceManager that the UI uses this device's
 * Math data, then starts the base class's polling. Each pollDeviceData run shows the empty notice
 * for an offline device. Otherwise it takes the manager's polled snapshot, asks for a new adapter
 * when the row count changed, and posts to the UI thread the swap of deviceDataList and the list
 * refresh. Rows read deviceDataList by position, so that field is the state the poll and the
 * adapter share.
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

public class LocalControlDeviceMathFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceMathFragment.class.getName();

    /**
     * Chip UID given at construction; it keys both the manager's polled data and the cloud cache
     * lookups.
     */
    private String deviceChipUID;

    /**
     * Starts empty, so a first poll with one or more rows differs in size and requests a fresh
     * adapter.
     */
    private List<MathData> deviceDataList = new ArrayList<>();

    public LocalControlDeviceMathFragment(String deviceChipUID) {
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.Math);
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
        if(deviceData.maths == null) {
            return;
        }
        // The adapter keeps the list object it was built with while rows index the field, so a
        // changed count needs a new adapter: 3 rows before and 5 now requests one, while 4 and 4
        // only refreshes.
        if (deviceDataList.size() != deviceData.maths.size()) {
            notifyRecreateListAdapter();
        }
        // Rows read the field, so it is set on the UI thread after the adapter swap posted
        // above: no layout pass meets the new list under the old adapter's count.
        final List<MathData> polledDataList = deviceData.maths;


        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
            @Override
            public void doInUIThread(String s) {
                deviceDataList = polledDataList;
                updateListUI();
            }
        });
    }


    /**
     * Refreshes the existing CommonAdapter in place, or builds one over the current deviceDataList
     * when none is set.
     */
    private void updateListUI() {
        if(contentList.getAdapter() != null && contentList.getAdapter() instanceof CommonAdapter) {
            ((CommonAdapter) contentList.getAdapter()).notifyDataSetChanged();
        } else {
            contentList.setAdapter(new CommonAdapter<MathData>(getContext(), R.layout.item_device_net_device, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, MathData mathData, int position) {
                    // Reads the field by position rather than using the item passed in, which
                    // comes from the list the adapter was built with.
                    MathData currentData = deviceDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Math, currentData.id);
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // and value of the entry it showed before.
                    if(td == null) {
                        holder.setText(R.id.itemName, "");
                        holder.setText(R.id.itemValue, "");
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_normal);
                    holder.setText(R.id.itemValue, String.valueOf(currentData.v));
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_normal);
                    return v;
                }
            });
        }
    }

}
