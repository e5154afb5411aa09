/*
 * List of one device's doors, refreshed from the data that LocalControlDeviceManager has polled.
 * startUpdateUIDeviceData passes the device and the Door type to the manager and then starts the
 * base polling timer. On each tick the fragment shows the empty text if the device is offline;
 * otherwise it hands the polled door list to the UI thread. When the door count changes, the
 * adapter is first swapped for an empty placeholder, so the update that follows builds a new
 * CommonAdapter; otherwise the existing adapter is only notified. Each row takes its name from
 * CloudCache, and its two buttons send door commands.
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

public class LocalControlDeviceDoorFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceDoorFragment.class.getName();
    /**
     * This chip UID keys both the manager lookups and the cloud name lookups for this list.
     */
    private String deviceChipUID;
    public LocalControlDeviceDoorFragment(String deviceChipUID) {
        super();
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        // The device and data type go to the manager before the timer starts reading polled data.
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.Door);
        startPollData();
    }

    /**
     * The list the rows last read. It is written only on the UI thread and compared by size on the
     * timer thread to detect a changed door count.
     */
    private List<DoorData> doorDataList = new ArrayList<>();

    @Override
    protected void pollDeviceData() {
        // Runs on the timer thread. An offline device shows the empty text but polling continues,
        // so the list comes back when the device returns.
        if (!LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            showEmptyDesc();
        } else {
            hideEmptyDesc();
            LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);
            // With no data yet, or no door list, the current rows stay as they are until a later
            // tick.
            if (deviceData == null) {
                return;
            }
            if (deviceData.doors == null) {
                return;
            }
            // Example: with 3 rows shown and 4 doors polled, the placeholder adapter is posted
            // first, and the task below then builds a 4-row adapter.
            if (doorDataList.size() != deviceData.doors.size()) {
                notifyRecreateListAdapter();
            }

            // Rows read the field, so it is set on the UI thread after the adapter swap posted
            // above: no layout pass meets the new list under the old adapter's count.
            final List<DoorData> polledDataList = deviceData.doors;

            RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                @Override
                public void doInUIThread(String t) {
                    doorDataList = polledDataList;
                    updateListUI();
                }
            });
        }
    }

    private void updateListUI() {
        // With no adapter, or only the empty placeholder, a new CommonAdapter is built; an adapter
        // that is already in place is only notified.
        if (contentList.getAdapter() == null || !(contentList.getAdapter() instanceof CommonAdapter)) {
            contentList.setAdapter(new CommonAdapter<DoorData>(getContext(), R.layout.item_device_door, doorDataList) {
                @Override
                public void convert(ViewHolder holder, DoorData data, int position) {
                    // Reads the field rather than the data argument, so the row and its button
                    // handlers use the latest polled door at this position.
                    final DoorData currentDoorData = doorDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.Door, currentDoorData.getId());
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // and buttons of the entry it showed before.
                    if (td == null) {
                        holder.setText(R.id.itemName, "");
                        holder.setOnClickListener(R.id.itemOnBtn, null);
                        holder.setOnClickListener(R.id.itemOffBtn, null);
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // A status of 1 or less shows the on background and larger values show off: s
                    // = 0 and s = 1 are on, s = 2 is off.
                    if (currentDoorData.getS() <= 1) {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_on);
                    } else {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_off);
                    }

                    holder.setOnClickListener(R.id.itemOnBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sends the captured door's id with true for the on button and false
                            // for the off button, plus the click time in milliseconds.
                            LocalControlDeviceManager.getInstance().openDoorAsync(
                                    getActivity(), currentDoorData.getId(), true, System.currentTimeMillis());
                        }
                    });
                    holder.setOnClickListener(R.id.itemOffBtn, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LocalControlDeviceManager.getInstance().openDoorAsync(
                                    getActivity(), currentDoorData.getId(), false, System.currentTimeMillis());
                        }
                    });
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v =  super.getView(position, convertView, parent);
                    DoorData currentDoorData = doorDataList.get(position);
                    if (currentDoorData.getS() <= 1) {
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
