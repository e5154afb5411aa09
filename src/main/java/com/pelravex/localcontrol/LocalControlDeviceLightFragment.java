/*
 * List of one device's lights. It polls and refreshes like the door list, through
 * LocalControlDeviceManager and CloudCache with the Light type. Each row shows the light's name,
 * shows on only when the status is exactly 1, relabels the two buttons of the shared row layout,
 * and sends light commands through openLightAsync.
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

public class LocalControlDeviceLightFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceLightFragment.class.getName();
    /**
     * This chip UID keys both the manager lookups and the cloud name lookups for this list.
     */
    private String deviceChipUID;
    public LocalControlDeviceLightFragment(String deviceChipUID) {
        super();
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        // The device and data type go to the manager before the timer starts reading polled data.
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.Light);
        startPollData();
    }

    /**
     * Written only on the UI thread and compared by size on the timer thread to detect a changed
     * light count.
     */
    private List<LightData> deviceDataList = new ArrayList<>();

    @Override
    protected void pollDeviceData() {
        // Runs on the timer thread. An offline device shows the empty text but polling continues,
        // so the list comes back when the device returns.
        if (!LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            showEmptyDesc();
        } else {
            hideEmptyDesc();
            LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);
            // With missing data or a missing light list, the current rows stay as they are until a
            // later tick.
            if (deviceData == null) {
                return;
            }
            if (deviceData.lights == null) {
                return;
            }
            // Example: with 4 rows shown and 3 lights polled, the placeholder is posted first and
            // the task below builds a 3-row adapter.
            if (deviceDataList.size() != deviceData.lights.size()) {
                notifyRecreateListAdapter();
            }

            // Rows read the field, so it is set on the UI thread after the adapter swap posted
            // above: no layout pass meets the new list under the old adapter's count.
            final List<LightData> polledDataList = deviceData.lights;

            RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                @Override
                public void doInUIThread(String t) {
                    deviceDataList = polledDataList;
                    updateListUI();
                }
            });
        }
    }

    private void updateListUI() {
        // With no adapter, or only the empty placeholder, a new CommonAdapter is built; otherwise
        // the current adapter is only notified.
        if (contentList.getAdapter() == null || !(contentList.getAdapter() instanceof CommonAdapter)) {
            contentList.setAdapter(new CommonAdapter<LightData>(getContext(), R.layout.item_device_door, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, LightData data, int position) {
                    // Reads the field, not the data argument, so the row and its handlers use the
                    // latest polled light at this position.
                    final LightData currentDeviceData = deviceDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Light, currentDeviceData.getId());
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // and buttons of the entry it showed before.
                    if (td == null) {
                        holder.setText(R.id.itemName, "");
                        holder.setOnClickListener(R.id.itemOnBtn, null);
                        holder.setOnClickListener(R.id.itemOffBtn, null);
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Only a status of exactly 1 shows on; every other value shows off.
                    if (currentDeviceData.getS() == 1) {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_on);
                    } else {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_off);
                    }
                    // The shared row layout is the door layout, so both button labels are replaced
                    // for lights on each bind.
                    holder.setText(R.id.itemOnBtn, "开灯");
                    holder.setText(R.id.itemOffBtn, "关灯");

                    holder.setOnClickListener(R.id.itemOnBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the captured light's id with true for the on button and false
                            // for the off button, plus the click time in milliseconds.
                            LocalControlDeviceManager.getInstance().openLightAsync(
                                    getActivity(), currentDeviceData.getId(), true, System.currentTimeMillis());
                        }
                    });

                    holder.setOnClickListener(R.id.itemOffBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().openLightAsync(
                                    getActivity(), currentDeviceData.getId(), false, System.currentTimeMillis());
                        }
                    });
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v =  super.getView(position, convertView, parent);
                    LightData currentDeviceData = deviceDataList.get(position);
                    if (currentDeviceData.getS() == 1) {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_on);
                    } else {
                        v.findViewById(R.id.fullItem).setBackgroundResource(R.drawable.item_bg_off);
                    }
                    return v;
                }
            });

        } else if (contentList.getAdapter() instanceof CommonAdapter) {
            ((CommonAdapter) contentList.getAdapter()).notifyDataSetChanged();
        }
    }
}
