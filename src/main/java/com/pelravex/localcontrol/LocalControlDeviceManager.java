/*
 * Keeps one shared registry of devices on the local network, keyed by chip UID, holding each
 * device's IP address and when it was last heard from, and talks to those devices over HTTP
 * through Retrofit services built per device. A device counts as online for five minutes after
 * updateDeviceStatus or refreshDeviceStatus last stamped it. The UI picks one device and data
 * category with setUIUsedDeviceData. After startPollDeviceData, a timer fetches that category
 * every 500 ms on an IO thread and stores the reply in a per-device DeviceData that
 * getPolledDeviceData returns. Control methods post small form-like bodies to the selected device,
 * show a loading box, and on failure re-issue themselves once a second until five seconds after
 * the first attempt.
 */
package com.pelravex.localcontrol;

import android.app.Activity;
import android.util.Log;

import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxIOTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LocalControlDeviceManager {

    /**
     * Five minutes in milliseconds (300 * 1000). isDeviceOnline uses a strict "<" against it, so a
     * device last stamped 299 s ago is online and one stamped 300 s ago is not.
     */
    private final static long DEVICE_OFFLINE_PERIOD = 300 * 1000;
    /**
     * Retry window, measured from the firstCallStartTime the caller passes in. A failed control
     * request is re-sent only while less than 5000 ms have passed since that first attempt.
     */
    private final static long CGI_RETRY_TIMEOUT = 5000;
    /**
     * Pause before each re-send. With instant failures, attempts start at about 0, 1, 2, 3 and 4
     * s, so there are at most five. Failures that wait for the 1 s timeouts leave room for fewer.
     */
    private final static long CGI_RETRY_PERIOD = 1000;

    private static final String TAG = LocalControlDeviceManager.class.getName();

    /**
     * Eager singleton: the constructor is private, so getInstance always returns this one object
     * and its maps.
     */
    private static final LocalControlDeviceManager instance = new LocalControlDeviceManager();
    /**
     * Chip UID of the device the UI is showing. While it is null or empty, each timer tick returns
     * without doing anything.
     */
    private String currentUIDeviceChipUID;
    /**
     * Category that the next poll fetches. It is always written together with the UID in
     * setUIUsedDeviceData, under the same lock.
     */
    private CloudCache.DeviceDataType currentUIDeviceDateType;
    /**
     * Reachability records keyed by device UID. This class never removes an entry, so a silent
     * device keeps its record and only its timestamp ages past the offline period.
     */
    private HashMap<String, DeviceStatus> deviceStatusMap;
    /**
     * Retrofit services keyed by chip UID, each built once from the IP known at build time.
     * Nothing here replaces a cached entry, so later IP updates do not rebuild it.
     */
    private HashMap<String, DeviceWebServiceInterface> deviceWebServiceMap;
    /**
     * Latest polled data per chip UID. Each async fetch replaces one list in the entry for the
     * currently selected device.
     */
    private HashMap<String, DeviceData> deviceDataMap;
    /**
     * Runs pollDeviceStatusTimerTask on the Timer's own background thread once startPollDeviceData
     * schedules it.
     */
    private Timer pollDeviceStatusTimer;
    /**
     * A single TimerTask instance. java.util.Timer throws IllegalStateException when a task that
     * was already scheduled is scheduled again, so polling can be started only once.
     */
    private TimerTask pollDeviceStatusTimerTask = new TimerTask() {
        @Override
        public void run() {
            // Moves each tick's work onto an RxJava IO thread. The argument given to RxIOTask is
            // not read by the doInIOThread override below.
            RxJavaUtils.doInIOThread(new RxIOTask<String>("123") {

                @Override
                public Void doInIOThread(String o) {
                    pollUIUsedDeviceData();
                    return null;
                }
            });
        }
    };

    /**
     * Only creates the empty maps and the Timer. No polling happens until startPollDeviceData is
     * called.
     */
    private LocalControlDeviceManager() {
        deviceStatusMap = new HashMap<>();
        deviceWebServiceMap = new HashMap<>();
        deviceDataMap = new HashMap<>();
        pollDeviceStatusTimer = new Timer();
    }

    /**
     * Per-device reachability record: the last known IP and the wall-clock time in milliseconds
     * when the device was last stamped.
     */
    private class DeviceStatus {
        public String deviceUID;
        public String deviceIP;
        public long lastUdpMsgTimestamp = 0;
    }

    public static LocalControlDeviceManager getInstance() {
        return instance;
    }

    /**
     * Snapshot of one device's data, one list per category. A list stays null until its category
     * is first fetched. A non-2xx reply sets it to null, because Retrofit's body() is null for
     * unsuccessful responses.
     */
    public static class DeviceData {
        public List<DoorData> doors;
        public List<LightData> lights;
        public List<InputDeviceData> inputDevices;
        public List<OutputDeviceData> outputDevices;
        public List<ProgressData> progress;
        public List<NetDeviceData> netDevices;
        public List<MathData> maths;
    }
    /**
     * Builds a fresh fixed sample on every call. It has one default-constructed entry per
     * category, except progress, which has four entries with id/task pairs 1/1, 2/2, 3/3 and
     * -1/-1. It is served when Injection.isMyLocalDebug() is true.
     */
    public static DeviceData createDebugDeviceData() {
        DeviceData dd = new DeviceData();
        dd.doors = new ArrayList<>();
        dd.lights = new ArrayList<>();
        dd.inputDevices = new ArrayList<>();
        dd.outputDevices = new ArrayList<>();
        dd.progress = new ArrayList<>();
        dd.netDevices = new ArrayList<>();
        dd.maths = new ArrayList<>();

        dd.doors.add(new DoorData());
        dd.lights.add(new LightData());
        dd.inputDevices.add(new InputDeviceData());
        dd.outputDevices.add(new OutputDeviceData());
        {
            ProgressData pd1 = new ProgressData();
            pd1.id = 1;
            pd1.task = 1;
            ProgressData pd2 = new ProgressData();
            pd2.id = 2;
            pd2.task = 2;
            ProgressData pd3 = new ProgressData();
            pd3.id = 3;
            pd3.task = 3;
            ProgressData pd4 = new ProgressData();
            pd4.id = -1;
            pd4.task = -1;
            dd.progress.add(pd1);
            dd.progress.add(pd2);
            dd.progress.add(pd3);
            dd.progress.add(pd4);
        }
        dd.netDevices.add(new NetDeviceData());
        dd.maths.add(new MathData());
        return dd;
    }
    /**
     * In debug mode this returns a new sample each time, so edits to it are not kept. Otherwise it
     * returns the cached object, or null if that device was never polled. Polling replaces lists
     * inside that same object, so a caller holding it sees fields change between reads.
     */
    public synchronized DeviceData getPolledDeviceData(String deviceChipUID) {
        if (Injection.isMyLocalDebug()) {
            return createDebugDeviceData();
        } else {
            return deviceDataMap.get(deviceChipUID);
        }
    }
    /**
     * Inserts a record for a new UID, or updates the IP of a known one. Either way it stamps the
     * current time, which keeps the device online for the next five minutes.
     */
    public synchronized void updateDeviceStatus(String deviceUID, String deviceIP) {
        Log.e(TAG, "updateDeviceStatus " + deviceUID + ", " + deviceIP);
        if (!deviceStatusMap.containsKey(deviceUID)) {
            DeviceStatus ds = new DeviceStatus();
            ds.deviceUID = deviceUID;
            ds.deviceIP = deviceIP;
            ds.lastUdpMsgTimestamp = System.currentTimeMillis();
            deviceStatusMap.put(deviceUID, ds);
        } else {
            DeviceStatus ds = deviceStatusMap.get(deviceUID);
            ds.deviceIP = deviceIP;
            ds.lastUdpMsgTimestamp = System.currentTimeMillis();
        }
    }
    /**
     * Extends the timestamp of a known device only. An unknown UID is ignored, because there is no
     * IP to record for it. getCurrentUIDeviceData calls this on every HTTP reply, so a device that
     * answers polls stays online.
     */
    public synchronized void refreshDeviceStatus(String deviceUID) {
        Log.i(TAG, "refreshDeviceStatus " + deviceUID);
        if (deviceStatusMap.containsKey(deviceUID)) {
            DeviceStatus ds = deviceStatusMap.get(deviceUID);
            ds.lastUdpMsgTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Only records the selection. The next timer tick, within about 500 ms, starts fetching the
     * new category from the new device.
     */
    public synchronized void setUIUsedDeviceData(String deviceChipUID, CloudCache.DeviceDataType dataType) {
        Log.e(TAG, "setUIUsedDeviceData " + deviceChipUID + ", " + dataType);
        currentUIDeviceChipUID = deviceChipUID;
        currentUIDeviceDateType = dataType;
    }
    /**
     * First run after 500 ms, then every 500 ms. A second call throws, because the same TimerTask
     * would be scheduled twice.
     */
    public void startPollDeviceData() {
        pollDeviceStatusTimer.schedule(pollDeviceStatusTimerTask, 500, 500);
    }
    /**
     * Runs once per tick under the manager lock. It skips when nothing is selected or the selected
     * device is offline, then starts a fetch for the chosen category. The fetch methods only
     * enqueue a request and return, so the lock is held briefly. Categories with no case below,
     * such as Sound or Music, fetch nothing.
     */
    private synchronized void pollUIUsedDeviceData() {
        if (StringUtils.isEmpty(currentUIDeviceChipUID)) {
            return;
        }
        if (!isDeviceOnline(currentUIDeviceChipUID)) {
            return;
        }
        // Creating the entry before any reply arrives means getPolledDeviceData returns a non-null
        // object for the selected device as soon as it has been polled once.
        DeviceData data = deviceDataMap.get(currentUIDeviceChipUID);
        if (data == null) {
            data = new DeviceData();
            deviceDataMap.put(currentUIDeviceChipUID, data);
        }
        switch (currentUIDeviceDateType) {
            case Door: getDoorsAsync(); break;
            case Light: getLightsAsync(); break;
            case InputDevice: getInputDevicesAsync(); break;
            case OutputDevice: getOutputDevicesAsync(); break;
            case Progress: getProgressAsync(); break;
            case NetDevice: getNetDevicesAsync(); break;
            case Math: getMathsAsync(); break;
        }
    }

    /**
     * Always true in debug mode. Otherwise a UID is online only if it has a record stamped within
     * DEVICE_OFFLINE_PERIOD. For example, stamped at 1,000,000 and checked at 1,250,000 gives
     * 250,000 < 300,000, so it is online. An unknown UID returns false.
     */
    public synchronized boolean isDeviceOnline(String deviceUID) {
        if (Injection.isMyLocalDebug()) {
            return true;
        }
        if(deviceStatusMap.containsKey(deviceUID)) {
            DeviceStatus ds = deviceStatusMap.get(deviceUID);
            return (System.currentTimeMillis() - ds.lastUdpMsgTimestamp) < DEVICE_OFFLINE_PERIOD;
        }
        return false;
    }

    private synchronized DeviceWebServiceInterface getDeviceWebService(String deviceChipUID) {
        if (!isDeviceOnline(deviceChipUID)) {
            return null;
        }
        DeviceWebServiceInterface deviceWebService = deviceWebServiceMap.get(deviceChipUID);
        if (deviceWebService != null) {
            return deviceWebService;
        }
        DeviceStatus ds = deviceStatusMap.get(deviceChipUID);

        String webRootPath = "http://" + ds.deviceIP + "/";
        // One-second connect, write and read timeouts make an unreachable device fail fast. That
        // is what lets the control methods fit several retries into their five-second window.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(webRootPath)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        deviceWebService = retrofit.create(DeviceWebServiceInterface.class);
        deviceWebServiceMap.put(deviceChipUID,deviceWebService);
        return deviceWebService;
    }

    /**
     * Called from the Retrofit callbacks. The entry is looked up by the selection current when the
     * reply arrives, not when the request was sent. It is created if absent, and the device is
     * marked as just heard from.
     */
    private synchronized DeviceData getCurrentUIDeviceData() {
        DeviceData data = deviceDataMap.get(currentUIDeviceChipUID);
        if (data == null) {
            data = new DeviceData();
            deviceDataMap.put(currentUIDeviceChipUID, data);
        }
        refreshDeviceStatus(currentUIDeviceChipUID);
        return data;
    }

    /**
     * Blocking variant, so it must run off Android's main thread, where network I/O is rejected.
     * It returns null when the device is offline, on an I/O error, or for any status other than
     * 200, including other 2xx codes. It does not touch deviceDataMap.
     */
    public List<DoorData> getDoorsSync(String deviceChipUID) {
        DeviceWebServiceInterface inf = getDeviceWebService(deviceChipUID);
        if (inf == null) {
            return null;
        }
        Call<List<DoorData>> doors = inf.getDoors();
        Response<List<DoorData>> response = null;
        try {
            response = doors.execute();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
        if (response.code() != 200) {
            Log.e(TAG, "" + response.code());
            return null;
        }
        return response.body();
    }

    /**
     * Fetches doors from the selected device. enqueue returns immediately and the callback runs
     * later. A reply of any status replaces the doors list. A failure is only logged, and the next
     * timer tick tries again.
     */
    public void getDoorsAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<DoorData>> call = inf.getDoors();
        // call.request() builds the HTTP request only so it can be logged. Nothing is sent until
        // enqueue.
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<DoorData>>() {
                         @Override
                         public void onResponse(Call<List<DoorData>> call, Response<List<DoorData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.doors = response.body();
                             Log.e(TAG, JsonUtils.objectToJson(data.doors));
                         }
                         @Override
                         public void onFailure(Call<List<DoorData>> call, Throwable t) {
                             Log.e(TAG, "getDoorsAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Form-style body shared by the door, light and device-control requests. For example, deviceID
     * 7 with op 1 gives "id=7&op=1".
     */
    private static String createCgiBody(int deviceID, int op) {
        return "id=" + deviceID + "&op=" + op;
    }
    /**
     * Sends a door command to the selected device. On failure the whole method calls itself again,
     * so a fresh request is built and the device is re-checked each time. Passing the same
     * firstCallStartTime keeps the retry window fixed at five seconds from the first attempt.
     */
    public void openDoorAsync(Activity context, int doorDeviceID, boolean isOpen, long firstCallStartTime) {
        Log.e(TAG, "openDoorAsync " +doorDeviceID + ", " + isOpen);

        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        // Door mapping: open sends op 0 and close sends op 1. This is the reverse of the light
        // mapping in openLightAsync.
        int op = isOpen ? 0 : 1;
        String cgiBody = LocalControlDeviceManager.createCgiBody(doorDeviceID, op);

        Call<ResponseBody> call = inf.doorOp2(cgiBody);
        Log.e(TAG, call.request().toString());
        // Shown only after a service was found, so an offline device returns without a loading
        // box. It is closed on any response, or on the final failure. Each retry calls
        // showLoadingBox again.
        Injection.showLoadingBox(context, "正在操作...");
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             try {
                                 // A non-2xx reply has no body: its status code is logged instead.
                                 Log.e(TAG, response.body() != null ? response.body().string() : "" + response.code());
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                             Injection.closeLoadingBox();
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             Log.e(TAG, t.getMessage());
                             // For example, with the first attempt at t and a failure at t+1.2 s,
                             // 1200 < 5000, so the method sleeps 1 s and tries again. A failure at
                             // t+5.1 s ends the retries and shows the failure toast.
                             if ((System.currentTimeMillis() - firstCallStartTime) < CGI_RETRY_TIMEOUT) {
                                 try {
                                     Thread.sleep(CGI_RETRY_PERIOD);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                                 openDoorAsync(context, doorDeviceID, isOpen, firstCallStartTime);
                             } else {
                                 Injection.closeLoadingBox();
                                 Injection.showToast("操作失败");
                             }
                         }
                     }
        );
    }

    /**
     * Same pattern as getDoorsAsync for lights. A reply of any status replaces data.lights, and a
     * failure only logs.
     */
    public void getLightsAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<LightData>> call = inf.getLights();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<LightData>>() {
                         @Override
                         public void onResponse(Call<List<LightData>> call, Response<List<LightData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.lights = response.body();
                             Log.i(TAG, JsonUtils.objectToJson(data.lights));
                         }
                         @Override
                         public void onFailure(Call<List<LightData>> call, Throwable t) {
                             Log.e(TAG, "getLightsAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Same request and retry flow as openDoorAsync, but sent to the light endpoint.
     */
    public void openLightAsync(Activity context, int lightDeviceID, boolean isOpen, long firstCallStartTime) {
        Log.e(TAG, "openLightAsync " + lightDeviceID + ", " + isOpen);
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        // Light mapping: on sends op 1 and off sends op 0, the reverse of doors. For example,
        // lightDeviceID 3 switched on gives "id=3&op=1".
        int op = isOpen ? 1 : 0;
        String cgiBody = LocalControlDeviceManager.createCgiBody(lightDeviceID, op);
        Call<ResponseBody> call = inf.lightOp2(cgiBody);
        Log.e(TAG, call.request().toString());
        Injection.showLoadingBox(context, "正在操作...");
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             try {
                                 // A non-2xx reply has no body: its status code is logged instead.
                                 Log.e(TAG, response.body() != null ? response.body().string() : "" + response.code());
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                             Injection.closeLoadingBox();
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             Log.e(TAG, t.getMessage());
                             if ((System.currentTimeMillis() - firstCallStartTime) < CGI_RETRY_TIMEOUT) {
                                 try {
                                     Thread.sleep(CGI_RETRY_PERIOD);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                                 openLightAsync(context, lightDeviceID, isOpen, firstCallStartTime);
                             } else {
                                 Injection.closeLoadingBox();
                                 Injection.showToast("操作失败");
                             }
                         }
                     }
        );
    }

    /**
     * Polls input devices for the current selection and replaces data.inputDevices with the reply
     * body.
     */
    public void getInputDevicesAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<InputDeviceData>> call = inf.getInputDevices();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<InputDeviceData>>() {
                         @Override
                         public void onResponse(Call<List<InputDeviceData>> call, Response<List<InputDeviceData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.inputDevices = response.body();
                             Log.i(TAG, JsonUtils.objectToJson(data.inputDevices));
                         }
                         @Override
                         public void onFailure(Call<List<InputDeviceData>> call, Throwable t) {
                             Log.e(TAG, "getInputDevicesAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Polls output devices for the current selection and replaces data.outputDevices with the
     * reply body.
     */
    public void getOutputDevicesAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<OutputDeviceData>> call = inf.getOutputDevices();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<OutputDeviceData>>() {
                         @Override
                         public void onResponse(Call<List<OutputDeviceData>> call, Response<List<OutputDeviceData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.outputDevices = response.body();
                             Log.i(TAG, JsonUtils.objectToJson(data.outputDevices));
                         }
                         @Override
                         public void onFailure(Call<List<OutputDeviceData>> call, Throwable t) {
                             Log.e(TAG, "getOutputDevicesAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Polls net devices for the current selection and replaces data.netDevices with the reply
     * body.
     */
    public void getNetDevicesAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<NetDeviceData>> call = inf.getNetDevices();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<NetDeviceData>>() {
                         @Override
                         public void onResponse(Call<List<NetDeviceData>> call, Response<List<NetDeviceData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.netDevices = response.body();
                             Log.i(TAG, JsonUtils.objectToJson(data.netDevices));
                         }
                         @Override
                         public void onFailure(Call<List<NetDeviceData>> call, Throwable t) {
                             Log.e(TAG, "getNetDevicesAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Polls maths for the current selection and replaces data.maths with the reply body.
     */
    public void getMathsAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<MathData>> call = inf.getMaths();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<MathData>>() {
                         @Override
                         public void onResponse(Call<List<MathData>> call, Response<List<MathData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.maths = response.body();
                             Log.i(TAG, JsonUtils.objectToJson(data.maths));
                         }
                         @Override
                         public void onFailure(Call<List<MathData>> call, Throwable t) {
                             Log.e(TAG, "getMathsAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * The ordinal of each constant is the op value sent to the device: Stop 0, Play 1, Resume 2,
     * Pause 3. Reordering or inserting constants changes what is sent.
     */
    enum DeviceControlOpType {
        Stop,
        Play,
        Resume,
        Pause
    }

    /**
     * Sends a Stop, Play, Resume or Pause command to one device of the selected board, picking the
     * endpoint by deviceType. Callers must pass one of the six types handled in the switch.
     * Retries follow the same five-second window as the door and light commands.
     */
    public void deviceControlOpAsync(Activity context, int deviceID, CloudCache.DeviceDataType deviceType, DeviceControlOpType opType, long firstCallStartTime) {
        Log.e(TAG, "deviceControlOpAsync deviceID = " + deviceID + ", DevityType = " + deviceType.name() + ", opType = " + opType.name());
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }

        // For example, deviceID 4 with Pause gives "id=4&op=3".
        String cgiBody =  LocalControlDeviceManager.createCgiBody(deviceID, opType.ordinal());
        Call<ResponseBody> call = null;
        switch (deviceType) {
            case OutputDevice: call = inf.outputDeviceOp2(cgiBody); break;
            case Sound: call = inf.soundOp2(cgiBody); break;
            case Music: call = inf.musicOp2(cgiBody); break;
            case Video: call = inf.videoOp2(cgiBody); break;
            case Picture: call = inf.pictureOp2(cgiBody); break;
            case NetGame: call = inf.netGameOp2(cgiBody); break;
            default: break;
        }
        Log.e(TAG, call.request().toString());
        Injection.showLoadingBox(context, "正在操作...");
        call.enqueue(new Callback<ResponseBody>() {
                         // Any response, including an error status, counts as done: the body is
                         // not read and only the loading box is closed.
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             Injection.closeLoadingBox();
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             Log.e(TAG, t.getMessage());
                             if ((System.currentTimeMillis() - firstCallStartTime) < CGI_RETRY_TIMEOUT) {
                                 try {
                                     Thread.sleep(CGI_RETRY_PERIOD);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                                 deviceControlOpAsync(context, deviceID, deviceType, opType, firstCallStartTime);
                             } else {
                                 Injection.closeLoadingBox();
                                 Injection.showToast("操作失败");
                             }
                         }
                     }
        );
    }

    /**
     * Sends a task/scene command. It has no op value and uses the same retry flow as the other
     * control methods.
     */
    public void progressOpAsync(Activity context, int taskID, int sceneID, long firstCallStartTime) {
        Log.e(TAG, "progressOpAsync taskID = " + taskID + ", sceneID = " + sceneID);
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }

        // The id is fixed at 1. For example, taskID 2 and sceneID 5 give "task=2&scene=5&id=1".
        String cgiBody = "task=" + taskID + "&scene=" + sceneID + "&id=1";
        Call<ResponseBody> call = inf.progressOp2(cgiBody);
        Log.e(TAG, call.request().toString());
        Injection.showLoadingBox(context, "正在操作...");
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             Injection.closeLoadingBox();
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             Log.e(TAG, t.getMessage());
                             if ((System.currentTimeMillis() - firstCallStartTime) < CGI_RETRY_TIMEOUT) {
                                 try {
                                     Thread.sleep(CGI_RETRY_PERIOD);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                                 progressOpAsync(context, taskID, sceneID, firstCallStartTime);
                             } else {
                                 Injection.closeLoadingBox();
                                 Injection.showToast("操作失败");
                             }
                         }
                     }
        );
    }

    /**
     * Polls progress for the current selection. A reply of any status replaces data.progress, and
     * a failure only logs.
     */
    public void getProgressAsync() {
        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        Call<List<ProgressData>> call = inf.getProgress();
        Log.e(TAG, call.request().toString());
        call.enqueue(new Callback<List<ProgressData>>() {
                         @Override
                         public void onResponse(Call<List<ProgressData>> call, Response<List<ProgressData>> response) {
                             DeviceData data = getCurrentUIDeviceData();
                             data.progress = response.body();
                             Log.e(TAG, JsonUtils.objectToJson(data.progress));
                         }
                         @Override
                         public void onFailure(Call<List<ProgressData>> call, Throwable t) {
                             Log.e(TAG, "getProgressAsync " + t.getMessage());
                         }
                     }
        );
    }

    /**
     * Triggers a scene by ID alone, with the same loading box and five-second retry flow as the
     * other commands.
     */
    public void effectOpAsync(Activity context, int sceneID, long firstCallStartTime) {
        Log.e(TAG, "effectOpAsync sceneID = " + sceneID);

        DeviceWebServiceInterface inf = getDeviceWebService(currentUIDeviceChipUID);
        if (inf == null) {
            return ;
        }
        // For example, sceneID 9 gives "id=9".
        String cgiBody = "id=" + sceneID;
        Call<ResponseBody> call = inf.effectOp2(cgiBody);
        Log.e(TAG, call.request().toString());
        Injection.showLoadingBox(context, "正在操作...");
        call.enqueue(new Callback<ResponseBody>() {
                         @Override
                         public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                             Injection.closeLoadingBox();
                         }

                         @Override
                         public void onFailure(Call<ResponseBody> call, Throwable t) {
                             Log.e(TAG, t.getMessage());
                             if ((System.currentTimeMillis() - firstCallStartTime) < CGI_RETRY_TIMEOUT) {
                                 try {
                                     Thread.sleep(CGI_RETRY_PERIOD);
                                 } catch (InterruptedException e) {
                                     e.printStackTrace();
                                 }
                                 effectOpAsync(context, sceneID, firstCallStartTime);
                             } else {
                                 Injection.closeLoadingBox();
                                 Injection.showToast("操作失败");
                             }
                         }
                     }
        );
    }

    /**
     * Blocking helper, so it must run off the main thread. It uses the Retrofit call only to get
     * the doors URL, then performs a plain GET with HttpURLConnection and returns the raw text. It
     * returns null when the device is offline, and an empty string for a non-200 status or any
     * exception.
     */
    public String getDoorByHttpClient(String deviceChipUID) {
        DeviceWebServiceInterface inf = getDeviceWebService(deviceChipUID);
        if (inf == null) {
            return null;
        }
        Call<List<DoorData>> call = inf.getDoors();
        String result = "";
        HttpURLConnection connection = null;
        try {
            // call.request() builds the OkHttp request without sending it. url().url() converts
            // its HttpUrl to a java.net.URL.
            URL url = call.request().url().url();
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine strips line endings, so the lines are joined with no separator.
                    // That is harmless for JSON.
                    result += line;
                }
                in.close();
            }
            Log.e(TAG, result);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both the success and the exception path, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }
}
