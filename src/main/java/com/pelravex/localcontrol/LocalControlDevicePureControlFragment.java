/*
 * Base for lists that only send commands and do not start polling. startUpdateUIDeviceData
 * registers the None data type for the device, hides the empty notice and has the subclass build
 * its list through updateListUI.
 */
package com.pelravex.localcontrol;

import android.util.Log;

public abstract class LocalControlDevicePureControlFragment extends LocalControlDeviceDataFragment {

    private static final String TAG = LocalControlDevicePureControlFragment.class.getName();

    protected String deviceChipUID;

    public LocalControlDevicePureControlFragment(String deviceChipUID) {
        this.deviceChipUID = deviceChipUID;
    }

    @Override
    public void startUpdateUIDeviceData() {
        Log.e(TAG, "updateDeviceData " + deviceChipUID);
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.None);
        hideEmptyDesc();
        updateListUI();
    }


    abstract protected void updateListUI();

}
