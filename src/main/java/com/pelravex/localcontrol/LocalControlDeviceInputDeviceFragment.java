/*
 * List of one device's input devices. It polls and refreshes like the door list, through
 * LocalControlDeviceManager and CloudCache with the InputDevice type. Rows only show a name and an
 * on or off background; the two buttons of the shared row layout are hidden and no commands are
 * sent.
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

public class LocalControlDeviceInputDeviceFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDeviceInputDeviceFragment.class.getName();
    /**
     * This chip UID keys both the manager lookups and the cloud name lookups for this list.
     */
    private String deviceChipUID;
    public LocalControlDeviceInputDeviceFragment(String deviceChipUID) {
        super();
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        // The device and data type go to the manager before the timer starts reading polled data.
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.InputDevice);
        startPollData();
    }

    /**
     * Written only on the UI thread and compared by size on the timer thread to decide whether the
     * adapter must be rebuilt.
     */
    private List<InputDeviceData> deviceDataList = new ArrayList<>();

    @Override
    protected void pollDeviceData() {
        // Runs on the timer thread. An offline device shows the empty text but polling continues.
        if (!LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            showEmptyDesc();
        } else {
            hideEmptyDesc();
            LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);
            // With missing data or a missing input list, the current rows stay unchanged until a
            // later tick.
            if (deviceData == null) {
                return;
            }
            if (deviceData.inputDevices == null) {
                return;
            }
            // Example: with 2 rows shown and 5 inputs polled, the placeholder is posted first and
            // the next update builds a 5-row adapter.
            if (deviceDataList.size() != deviceData.inputDevices.size()) {
                notifyRecreateListAdapter();
            }

            // Rows read the field, so it is set on the UI thread after the adapter swap posted
            // above: no layout pass meets the new list under the old adapter's count.
            final List<InputDeviceData> polledDataList = deviceData.inputDevices;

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
            // Reuses the door row layout, so the on and off button views exist and have to be
            // hidden.
            contentList.setAdapter(new CommonAdapter<InputDeviceData>(getContext(), R.layout.item_device_door, deviceDataList) {
                @Override
                public void convert(ViewHolder holder, InputDeviceData data, int position) {
                    // Reads the field, not the data argument, so the row reflects the latest poll
                    // at this position.
                    InputDeviceData currentDeviceData = deviceDataList.get(position);
                    ThemeDevice td = CloudCache.getCloudDeviceData(deviceChipUID, CloudCache.DeviceDataType.InputDevice, currentDeviceData.id);
                    // Without a cloud entry the row is cleared: a recycled row would keep the name
                    // of the entry it showed before.
                    if (td == null) {
                        holder.setText(R.id.itemName, "");
                        return;
                    }
                    holder.setText(R.id.itemName, td.getDevice_name());
                    // Only a status of exactly 1 counts as on: s = 0 and s = 2 both show the off
                    // background.
                    if (currentDeviceData.s == 1) {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_on);
                    } else {
                        holder.setBackgroundRes(R.id.fullItem, R.drawable.item_bg_off);
                    }
                    // 输入设备只显示状态，不提供操作按钮
                    holder.setVisible(R.id.itemOnBtn, false);
                    holder.setVisible(R.id.itemOffBtn, false);
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Applies the background after convert on every getView call, including rows
                    // that have no cloud name.
                    View v =  super.getView(position, convertView, parent);
                    InputDeviceData currentDeviceData = deviceDataList.get(position);
                    if (currentDeviceData.s == 1) {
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
