/*
 * Shows one device's local-control screen as three panes: a three-per-row progress list, a paged
 * set of device-data fragments with a vertical tab strip, and a two-per-row effect list. The
 * switchTo methods show one pane and start or stop that pane's polling. A timer checks every 250
 * ms whether the device is online and swaps the offline notice for the online UI on the main
 * thread. Progress data comes from LocalControlDeviceManager on a second timer, while task, scene
 * and favourite data come from CloudCache.
 */
package com.pelravex.localcontrol;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.partner.tabtools.verticalTab.TabAdapter;
import com.partner.tabtools.verticalTab.TabView;
import com.partner.tabtools.verticalTab.VerticalTabLayout;
import com.xuexiang.rxutil2.rxjava.RxJavaUtils;
import com.xuexiang.rxutil2.rxjava.task.RxUITask;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import nl.bryanderidder.themedtogglebuttongroup.ThemedButton;
import nl.bryanderidder.themedtogglebuttongroup.ThemedToggleButtonGroup;

public class LocalControlThemeFragment extends Fragment {
    private static final String TAG = LocalControlThemeFragment.class.getName();

    /**
     * Key for every LocalControlDeviceManager and CloudCache lookup here, and handed to each child
     * page, so all panes show the same device.
     */
    private String deviceChipUID;

    @BindView(R.id.progressList)
    ListView progressList;
    @BindView(R.id.effectList)
    ListView effectList;
    @BindView(R.id.deviceLayout)
    LinearLayout deviceLayout;
    @BindView(R.id.effectLayout)
    LinearLayout effectLayout;
    @BindView(R.id.deviceOfflineView)
    TextView deviceOfflineView;
    @BindView(R.id.deviceOneLineUI)
    FrameLayout deviceOnLineUI;

    @BindView(R.id.favToggle)
    ThemedButton favToggle;
    @BindView(R.id.totalToggle)
    ThemedButton totalToggle;
    @BindView(R.id.effectDataTypeBtnGroup)
    ThemedToggleButtonGroup effectDataTypeBtnGroup;

    @BindView(R.id.deviceDataViewPager)
    ViewPager deviceDataViewPager;
    @BindView(R.id.dataTypeVertTabLayout)
    VerticalTabLayout verticalTabLayout;
    /**
     * Kept parallel to fragments by index: tab i labels page i, and both lists have eleven
     * entries, so tab and pager counts match.
     */
    ArrayList<String> tabsTitle = new ArrayList<>();
    ArrayList<Fragment> fragments = new ArrayList<>();

    public LocalControlThemeFragment(String deviceChipUID) {
        this.deviceChipUID = deviceChipUID;
    }

    FragmentPagerAdapter fragmentPagerAdapter;
    TabAdapter adapter;

    /**
     * Made at field setup so stopPollProgressData can cancel it before any start. A cancelled
     * java.util.Timer cannot schedule again, which is why startPollProgressData replaces it
     * instead of reusing it.
     */
    protected Timer pollProgressDataTimer = new Timer();

    /**
     * Made in onCreateView and cancelled in onDestroyView, with the progress and device polls, so
     * each view has one timer and none outlives it.
     */
    private Timer pollDeviceOnOfflineTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_localcontrol_theme, container, false);
        // Must bind before initDeviceFragments, since setAdapter reads deviceDataViewPager and
        // verticalTabLayout.
        ButterKnife.bind(this, view);

        initDeviceFragments();


        // Starting state: no pane is shown and the offline notice is up until syncDeviceOnOffline
        // runs and a caller picks a pane through a switchTo method.
        progressList.setDividerHeight(12);
        effectList.setDividerHeight(16);
        deviceLayout.setVisibility(View.GONE);
        // INVISIBLE, unlike the GONE panes, keeps the effect pane's layout space while it is
        // hidden.
        effectLayout.setVisibility(View.INVISIBLE);
        deviceOfflineView.setVisibility(View.VISIBLE);
        deviceOnLineUI.setVisibility(View.GONE);

        // Starts the effect filter on the total toggle, whose selection getCurrentUIEffectDataList
        // checks to choose all scenes or favourites only.
        effectDataTypeBtnGroup.selectButton(R.id.totalToggle);

        pollDeviceOnOfflineTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, and views may only be changed on the main
        // thread, so the check is handed to RxJavaUtils.doInUIThread; the task ignores its string
        // argument.
        final TimerTask pollDeviceOnOfflineTimerTask = new TimerTask() {
            @Override
            public void run() {
                RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                    @Override
                    public void doInUIThread(String s) {
                        syncDeviceOnOffline();
                    }
                });
            }
        };
        // First check after 100 ms, then every 250 ms, so the online and offline views follow a
        // change within about a quarter second plus main-thread queue time.
        pollDeviceOnOfflineTimer.schedule(pollDeviceOnOfflineTimerTask, 100, 250);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the online check, then stopUpdateUI ends progress polling and every page's device
        // updates, so nothing keeps writing to views of this destroyed layout.
        pollDeviceOnOfflineTimer.cancel();
        stopUpdateUI();
    }

    /**
     * Fills the tab titles and the page list, then wires both into the pager and tab strip through
     * setAdapter.
     */
    private void initDeviceFragments() {
        tabsTitle = new ArrayList<>(Arrays.asList("门", "灯", "输入设备", "输出设备", "音效",
                "背景音", "视频", "图片", "网络游戏", "网络设备", "数值"));

        // Every page must be a LocalControlDeviceDataFragment, or the casts in
        // start/stopUpdateUIDeviceData throw ClassCastException. A second onCreateView keeps the
        // pages built by the first: the child fragment manager still holds and shows them.
        if (fragments.isEmpty()) {
            fragments.add(new LocalControlDeviceDoorFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceLightFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceInputDeviceFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceOutputDeviceFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceSoundFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceMusicFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceVideoFragment(deviceChipUID));
            fragments.add(new LocalControlDevicePictureFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceNetGameFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceNetDeviceFragment(deviceChipUID));
            fragments.add(new LocalControlDeviceMathFragment(deviceChipUID));
        }

        setAdapter();
    }

    /**
     * Builds a pager adapter over fragments and a tab adapter over tabsTitle, then links pager and
     * tabs so choosing a tab turns the page and the reverse.
     */
    private void setAdapter() {
        // The child fragment manager makes the pages children of this fragment; getItem is asked
        // only for a position the manager holds no fragment for.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };

        adapter = new TabAdapter() {
            @Override
            public int getCount() {
                return tabsTitle.size();
            }

            @Override
            public TabView.TabBadge getBadge(int position) {
                return null;
            }

            @Override
            public TabView.TabIcon getIcon(int position) {
                return null;
            }

            @Override
            public TabView.TabTitle getTitle(int position) {
                // Each tab shows only a title from tabsTitle, with no badge or icon, sized through
                // Injection.getFittedDimension(42).
                return new TabView.TabTitle.Builder()
                        .setContent(tabsTitle.get(position))
                        .setTextSize(Injection.getFittedDimension(42))
                        .setTextColor(0xFF4099F3, 0xFF323232)
                        .build();
            }

            @Override
            public int getBackground(int position) {
                return R.color.mainBG;
            }
        };

        deviceDataViewPager.setAdapter(fragmentPagerAdapter);
        deviceDataViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Waits 500 ms after a page is chosen before switching updates, then hops to the
                // UI task. The Handler is made on the thread running onPageSelected.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                            @Override
                            public void doInUIThread(String s) {
                                // Stop comes first because it stops every page; starting first
                                // would have the new page stopped at once. This order leaves only
                                // the chosen page updating.
                                stopUpdateUIDeviceData();
                                startUpdateUIDeviceData();
                            }
                        });
                    }
                }, 500);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // startUpdateUIDeviceData picks its page from the tab strip's selected position, which
        // matches the pager only because of this link.
        verticalTabLayout.setupWithViewPager(deviceDataViewPager);
        verticalTabLayout.setTabAdapter(adapter);
    }

    /**
     * Clearing the adapter makes updateEffectUI build a new one instead of only notifying the old
     * one, so the list is read again under the new filter. The rebuild runs 100 ms later, when
     * totalToggle.isSelected() is read.
     */
    @OnClick(R.id.totalToggle)
    void onTotalToggleClicked(View view) {
        effectList.setAdapter(null);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                updateEffectUI();
            }
        }, 100);
    }

    /**
     * Same as the total toggle: drop the adapter, then rebuild 100 ms later so
     * getCurrentUIEffectDataList reads the filter after this click.
     */
    @OnClick(R.id.favToggle)
    void onFavToggleClicked(View view) {
        effectList.setAdapter(null);
        new Handler().postDelayed(new Runnable(){
            public void run() {
                updateEffectUI();
            }
        }, 100);
    }

    /**
     * Stops both kinds of polling whichever pane is shown; called from onDestroyView.
     */
    public void stopUpdateUI() {
        stopUpdateUIProgressData();
        stopUpdateUIDeviceData();
    }

    /**
     * Starts updates on just the page of the selected tab. Returns at once while the tab layout is
     * not yet bound.
     */
    private void startUpdateUIDeviceData() {
        if (verticalTabLayout == null) {
            return;
        }
        int currentVertTab = verticalTabLayout.getSelectedTabPosition();
        // A negative position means no tab is selected yet; the first tab is selected and page 0
        // is used. For example a first call with position -1 starts updates on page 0.
        if (currentVertTab < 0) {
            verticalTabLayout.setTabSelected(0);
            currentVertTab = 0;
        }

        // Page and tab share an index, so the selected tab position picks the fragment directly
        // from fragments.
        LocalControlDeviceDataFragment currentFragment = (LocalControlDeviceDataFragment) fragments.get(currentVertTab);
        currentFragment.startUpdateUIDeviceData();
    }

    /**
     * Stops all eleven pages, not only the current one, so no page keeps updating after a page
     * change or a pane switch.
     */
    private void stopUpdateUIDeviceData() {
        for (int i = 0; i < fragments.size(); ++i) {
            LocalControlDeviceDataFragment currentFragment = (LocalControlDeviceDataFragment) fragments.get(i);
            currentFragment.stopUpdateUIDeviceData();
        }
    }

    private void startUpdateUIProgressData() {
        // Tells the manager that the UI now uses progress data for this device before the poll
        // starts reading it; switchToEffectUI sets this back to None.
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.Progress);
        startPollProgressData();
    }

    private void stopUpdateUIProgressData() {
        stopPollProgressData();
    }

    /**
     * Each of the three switch methods shows one pane, hides the other two, and stops the polling
     * that pane does not use before starting its own.
     */
    public void switchToProgressUI() {
        deviceLayout.setVisibility(View.GONE);
        effectLayout.setVisibility(View.INVISIBLE);
        progressList.setVisibility(View.VISIBLE);

        stopUpdateUIDeviceData();
        startUpdateUIProgressData();
    }

    public void switchToDeviceUI() {
        progressList.setVisibility(View.GONE);
        effectLayout.setVisibility(View.INVISIBLE);
        deviceLayout.setVisibility(View.VISIBLE);

        stopUpdateUIProgressData();
        startUpdateUIDeviceData();
    }

    public void switchToEffectUI() {
        progressList.setVisibility(View.GONE);
        effectLayout.setVisibility(View.VISIBLE);
        deviceLayout.setVisibility(View.GONE);

        stopUpdateUIProgressData();
        stopUpdateUIDeviceData();
        LocalControlDeviceManager.getInstance().setUIUsedDeviceData(deviceChipUID, CloudCache.DeviceDataType.None);

        updateEffectUI();
    }

    /**
     * Shows the online UI when the manager reports the device online, else the offline notice; the
     * two views are always set opposite to each other.
     */
    private void syncDeviceOnOffline() {
        if (LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            deviceOfflineView.setVisibility(View.GONE);
            deviceOnLineUI.setVisibility(View.VISIBLE);
        } else {
            deviceOfflineView.setVisibility(View.VISIBLE);
            deviceOnLineUI.setVisibility(View.GONE);
        }
    }


    protected void startPollProgressData() {
        // Cancelling first keeps repeated calls from leaving two timers running; a new Timer is
        // needed because the cancelled one cannot be scheduled again.
        pollProgressDataTimer.cancel();
        pollProgressDataTimer = new Timer();
        final TimerTask pollDeviceDataTimerTask = new TimerTask() {
            @Override
            public void run() {
                pollProgressData();
            }
        };
        // First poll after 250 ms, then one every 501 ms until stopPollProgressData cancels the
        // timer.
        pollProgressDataTimer.schedule(pollDeviceDataTimerTask, 250, 501);
    }

    protected void stopPollProgressData() {
        pollProgressDataTimer.cancel();
    }

    /**
     * Runs on the timer thread. It does nothing while the device is offline or while the manager
     * has no data or no progress list, so the list keeps its last contents. Otherwise it stores
     * the new list and redraws on the main thread.
     */
    private void pollProgressData() {
        if (LocalControlDeviceManager.getInstance().isDeviceOnline(deviceChipUID)) {
            LocalControlDeviceManager.DeviceData deviceData = LocalControlDeviceManager.getInstance().getPolledDeviceData(deviceChipUID);

            if (deviceData == null) {
                return;
            }
            if (deviceData.progress == null) {
                return;
            }

            progressDataList = deviceData.progress;

            RxJavaUtils.doInUIThread(new RxUITask<String>("我是入参456") {
                @Override
                public void doInUIThread(String s) {
                    updateProgressUI();
                }
            });
        }
    }

    /**
     * Latest progress list from the poll; updateProgressUI and every progress cell read it
     * directly, not the adapter's own items.
     */
    private List<ProgressData> progressDataList;

    /**
     * True when both IDs are non-negative and CloudCache holds the task and the scene for this
     * device. In local debug mode any non-negative pair counts as online without a cache lookup.
     * Drives the grey backgrounds, the time texts and whether a click opens the progress screen.
     */
    private static boolean isTaskOnline(String deviceChipUID, int taskID, int sceneID) {
        if (taskID < 0 || sceneID < 0) {
            return false;
        }

        if (Injection.isMyLocalDebug()) {
            return true;
        }

        ThemeTask tt = CloudCache.getCloudTaskData(deviceChipUID, taskID);
        ThemeScene ts = CloudCache.getCloudSceneData(deviceChipUID, sceneID);

        if (tt == null) {
            return false;
        }

        if (ts == null) {
            return false;
        }
        return true;
    }

    /**
     * Normal time background when the task is online, grey one otherwise.
     */
    private static int getItemTaskTimeBgResID(String deviceChipUID, int taskID, int sceneID) {
        if (isTaskOnline(deviceChipUID, taskID, sceneID)) {
            return R.drawable.item_bg_progress_time;
        } else {
            return R.drawable.item_bg_progress_time_grey;
        }
    }

    /**
     * Scene-name background, picked by the same online test as the time background.
     */
    private static int getItemSceneNameBgResID(String deviceChipUID, int taskID, int sceneID) {
        if (isTaskOnline(deviceChipUID, taskID, sceneID)) {
            return R.drawable.item_bg_progress_scene;
        } else {
            return R.drawable.item_bg_progress_scene_grey;
        }
    }

    /**
     * Turns seconds into HH:MM:SS with hours not wrapped at 24. Example: 3725 gives hour 3725/3600
     * = 1, minute 125/60 = 2, second 3725%60 = 5, so "01:02:05"; 90000 gives "25:00:00".
     */
    public static String formatTime(int deviceTime) {
        int hour = deviceTime / 3600;
        int minute = deviceTime % 3600 / 60;
        int second = deviceTime % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Formats the elps field of the entry, or returns the fixed not-started text when the task or
     * scene is not online.
     */
    private static String getSceneTime(String deviceChipUID, ProgressData currentProgressData) {
        if (!isTaskOnline(deviceChipUID, currentProgressData.task, currentProgressData.id)) {
            return "未启动";
        }

        return formatTime(currentProgressData.elps);
    }

    /**
     * Same as getSceneTime but formats the te field.
     */
    private static String getTaskTime(String deviceChipUID, ProgressData currentProgressData) {
        if (!isTaskOnline(deviceChipUID, currentProgressData.task, currentProgressData.id)) {
            return "未启动";
        }

        return formatTime(currentProgressData.te);
    }

    /**
     * Builds the adapter again only when the row count changes. Other polls only notify it, and
     * the cells read progressDataList again, so new values show.
     */
    private void updateProgressUI() {
        // (size + 2) / 3 is the number of rows of three, rounded up; for example 7 entries give 9
        // / 3 = 3 rows.
        if (progressList.getAdapter() != null && progressList.getAdapter() instanceof CommonAdapter
                && progressList.getAdapter().getCount() == (progressDataList.size() + 2) / 3) {
            ((CommonAdapter)progressList.getAdapter()).notifyDataSetChanged();
        } else {
            // This list only sets the adapter's row count: it holds the first rowCount entries,
            // while each cell indexes progressDataList by position * 3 + slot. With 7 entries,
            // rowCount is 7/3 = 2, plus 1 for the remainder, so 3 rows showing entries 0-2, 3-5
            // and 6.
            ArrayList<ProgressData> dataList = new ArrayList<>();
            int rowCount = progressDataList.size() / 3;
            if (progressDataList.size() % 3 > 0) {
                rowCount += 1;
            }

            for (int i = 0; i < rowCount; ++i) {
                dataList.add(progressDataList.get(i));
            }

            progressList.setAdapter(new CommonAdapter<ProgressData>(getContext(), R.layout.item_progress, dataList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // After the base adapter builds the row, the texts and backgrounds are written
                    // again from the current progressDataList; visibility and click listeners come
                    // only from convert.
                    View v = super.getView(position, convertView, parent);

                    final int [] resFullItems = new int[]{
                            R.id.fullItem1, R.id.fullItem2, R.id.fullItem3
                    };
                    final int [] resTaskNames = new int[]{
                            R.id.taskName1, R.id.taskName2, R.id.taskName3
                    };
                    final int [] resSceneNames = new int[]{
                            R.id.sceneName1, R.id.sceneName2, R.id.sceneName3
                    };
                    final int [] resTaskTimes = new int[]{
                            R.id.taskTime1, R.id.taskTime2, R.id.taskTime3
                    };
                    final int [] resSceneTimes = new int[]{
                            R.id.sceneTime1, R.id.sceneTime2, R.id.sceneTime3
                    };

                    for (int i = 0; i < 3; ++i) {
                        // Slot i of row position holds entry position * 3 + i; the loop stops at
                        // the end of the list, so the last row may fill fewer than three slots.
                        int realIndex = position * 3 + i;
                        if (realIndex >= progressDataList.size()) {
                            break;
                        }

                        ProgressData currentProgressData = progressDataList.get(realIndex);

                        (v.findViewById(resSceneNames[i])).setBackgroundResource(
                                getItemSceneNameBgResID(deviceChipUID, currentProgressData.task, currentProgressData.id));

                        ((TextView)v.findViewById(resTaskNames[i])).setText(
                                CloudCache.getTaskName(deviceChipUID, currentProgressData.task));
                        ((TextView)v.findViewById(resSceneNames[i])).setText(
                                CloudCache.getSceneName(deviceChipUID, currentProgressData.id));
                        ((TextView)v.findViewById(resSceneTimes[i])).setText(getSceneTime(deviceChipUID, currentProgressData));
                        ((TextView)v.findViewById(resTaskTimes[i])).setText(getTaskTime(deviceChipUID, currentProgressData));
                        (v.findViewById(resTaskTimes[i])).setBackgroundResource(
                                getItemTaskTimeBgResID(deviceChipUID, currentProgressData.task, currentProgressData.id));
                    }

                    return v;
                }

                @Override
                public void convert(ViewHolder holder, ProgressData datap, int position) {
                    final int [] resFullItems = new int[]{
                            R.id.fullItem1, R.id.fullItem2, R.id.fullItem3
                    };
                    final int [] resTaskNames = new int[]{
                            R.id.taskName1, R.id.taskName2, R.id.taskName3
                    };
                    final int [] resSceneNames = new int[]{
                            R.id.sceneName1, R.id.sceneName2, R.id.sceneName3
                    };
                    final int [] resTaskTimes = new int[]{
                            R.id.taskTime1, R.id.taskTime2, R.id.taskTime3
                    };
                    final int [] resSceneTimes = new int[]{
                            R.id.sceneTime1, R.id.sceneTime2, R.id.sceneTime3
                    };

                    // Row views are reused, so all three slots are hidden first and only slots
                    // with an entry are shown again; without this a short last row would show
                    // stale items.
                    holder.setVisible(R.id.fullItem1, false);
                    holder.setVisible(R.id.fullItem2, false);
                    holder.setVisible(R.id.fullItem3, false);

                    for (int i = 0; i < 3; ++i) {
                        int realIndex = position * 3 + i;
                        if (realIndex >= progressDataList.size()) {
                            break;
                        }

                        holder.setVisible(resFullItems[i], true);

                        ProgressData currentProgressData = progressDataList.get(realIndex);

                        holder.setBackgroundRes(resSceneNames[i],
                                getItemSceneNameBgResID(deviceChipUID, currentProgressData.task, currentProgressData.id));

                        holder.setText(resTaskNames[i], CloudCache.getTaskName(deviceChipUID, currentProgressData.task));
                        holder.setText(resSceneNames[i], CloudCache.getSceneName(deviceChipUID, currentProgressData.id));
                        holder.setText(resSceneTimes[i], getSceneTime(deviceChipUID, currentProgressData));
                        holder.setText(resTaskTimes[i], getTaskTime(deviceChipUID, currentProgressData));
                        holder.setBackgroundRes(resTaskTimes[i],
                                getItemTaskTimeBgResID(deviceChipUID, currentProgressData.task, currentProgressData.id));

                        // Holds the task and scene IDs of its own slot. The online test runs again
                        // at click time, so a task that went offline after the row was bound does
                        // not open the progress screen; only the task ID is passed on.
                        class ProgressOnClickListener implements View.OnClickListener {
                            private int taskID;
                            private int sceneID;
                            ProgressOnClickListener(int taskID, int sceneID) {
                                this.taskID = taskID;
                                this.sceneID = sceneID;
                            }

                            @Override
                            public void onClick(View v) {
                                if (isTaskOnline(deviceChipUID, taskID, sceneID)) {
                                    LocalControlProgressOpActivity.startThisActivity(getActivity(), deviceChipUID, taskID);
                                }
                            }
                        }
                        holder.setOnClickListener(resFullItems[i], new ProgressOnClickListener(
                                currentProgressData.task, currentProgressData.id));
                    }
                }
            });
        }


    }

    /**
     * With the total toggle selected, returns every scene of the device's theme data; otherwise
     * only scenes whose ID is in the favourite set, in theme order. Either way it returns a new
     * empty list when CloudCache has no theme data.
     */
    private List<ThemeScene> getCurrentUIEffectDataList() {
        if (totalToggle.isSelected()) {
            BoardThemeData btd = CloudCache.getCloudThemeData(deviceChipUID);
            if (btd != null) {
                return btd.getThemeScene();
            } else {
                return new ArrayList<ThemeScene>();
            }

        } else {
            BoardThemeData btd = CloudCache.getCloudThemeData(deviceChipUID);
            if (btd == null) {
                return new ArrayList<ThemeScene>();
            }
            List<ThemeScene> allEffectDataList = btd.getThemeScene();
            HashSet<Integer> favSceneIdSet = CloudCache.getFavSceneIdSet(deviceChipUID);

            ArrayList<ThemeScene> result = new ArrayList<>();
            for (ThemeScene ts : allEffectDataList) {
                if (favSceneIdSet.contains(ts.getScene_id())) {
                    result.add(ts);
                }
            }
            return result;
        }
    }

    private void updateEffectUI() {
        // Any existing adapter is only notified, whatever the new count, so a filter or favourite
        // change must clear the adapter first to get a rebuild with the right row count.
        if (effectList.getAdapter() != null && effectList.getAdapter() instanceof CommonAdapter) {
            ((CommonAdapter)effectList.getAdapter()).notifyDataSetChanged();
        } else {
            List<ThemeScene> effectDataList = getCurrentUIEffectDataList();

            ArrayList<ThemeScene> dataList = new ArrayList<>();
            // Rows of two, rounded up: 5 scenes give 5/2 = 2 plus 1 for the remainder, so 3 rows.
            // As with progress, dataList only fixes the count.
            int rowCount = effectDataList.size() / 2;
            if (effectDataList.size() % 2 > 0) {
                rowCount += 1;
            }

            for (int i = 0; i < rowCount; ++i) {
                dataList.add(effectDataList.get(i));
            }

            effectList.setAdapter(new CommonAdapter<ThemeScene>(getContext(), R.layout.item_effect, dataList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);

                    // Fetched again for each row, so favourite backgrounds follow CloudCache as it
                    // is now; convert reads the list fetched when this adapter was built.
                    List<ThemeScene> effectDataList = getCurrentUIEffectDataList();

                    final int [] resFullItems = new int[]{
                            R.id.fullItem1, R.id.fullItem2
                    };
                    final int ROW_ITEM_COUNT = 2;

                    for (int i = 0; i < ROW_ITEM_COUNT; ++i) {
                        int realIndex = position * ROW_ITEM_COUNT + i;
                        if (realIndex >= effectDataList.size()) {
                            break;
                        }

                        ThemeScene currentData = effectDataList.get(realIndex);

                        if (CloudCache.isFavScene(deviceChipUID, currentData.getScene_id())) {
                            (v.findViewById(resFullItems[i])).setBackgroundResource(R.drawable.item_bg_effect_fav);
                        } else {
                            (v.findViewById(resFullItems[i])).setBackgroundResource(R.drawable.item_bg_effect_normal);
                        }
                    }

                    return v;
                }

                @Override
                public void convert(ViewHolder holder, ThemeScene dataP, int position) {
                    final int [] resFullItems = new int[]{
                            R.id.fullItem1, R.id.fullItem2
                    };
                    final int [] resSceneNames = new int[]{
                            R.id.sceneName1, R.id.sceneName2
                    };
                    final int [] resTriggerBtns = new int[]{
                            R.id.triggerBtn1, R.id.triggerBtn2
                    };

                    // Both slots are hidden before the loop because rows are reused; only slots
                    // with a scene are shown again.
                    holder.setVisible(R.id.fullItem1, false);
                    holder.setVisible(R.id.fullItem2, false);

                    final int ROW_ITEM_COUNT = 2;

                    for (int i = 0; i < ROW_ITEM_COUNT; ++i) {
                        int realIndex = position * ROW_ITEM_COUNT + i;
                        if (realIndex >= effectDataList.size()) {
                            break;
                        }

                        holder.setVisible(resFullItems[i], true);

                        final ThemeScene currentData = effectDataList.get(realIndex);

                        if (CloudCache.isFavScene(deviceChipUID, currentData.getScene_id())) {
                            holder.setBackgroundRes(resFullItems[i], R.drawable.item_bg_effect_fav);
                        } else {
                            holder.setBackgroundRes(resFullItems[i], R.drawable.item_bg_effect_normal);
                        }

                        holder.setText(resSceneNames[i], CloudCache.getSceneName(
                                deviceChipUID, currentData.getScene_id()));

                        // A long press flips the scene's favourite state in CloudCache, then 100
                        // ms later clears and rebuilds the list, so the favourites view drops an
                        // unfavourited scene and backgrounds update. Returning true consumes the
                        // long press.
                        class EffectItemOnClickListener implements View.OnLongClickListener {
                            private int sceneID;
                            EffectItemOnClickListener(int sceneID) {
                                this.sceneID = sceneID;
                            }

                            @Override
                            public boolean onLongClick(View v) {
                                Log.e(TAG, "Effect按钮被长按, sceneID = " + sceneID);

                                if (CloudCache.isFavScene(deviceChipUID, sceneID)) {
                                    CloudCache.unfavScene(deviceChipUID, sceneID);
                                } else {
                                    CloudCache.favScene(deviceChipUID, sceneID);
                                }

                                new Handler().postDelayed(new Runnable(){
                                    public void run() {
                                        effectList.setAdapter(null);
                                        updateEffectUI();
                                    }
                                }, 100);

                                return true;
                            }
                        }
                        holder.setOnLongClickListener(resFullItems[i],
                                new EffectItemOnClickListener(currentData.getScene_id()));

                        // Each trigger button sends its own slot's scene ID to effectOpAsync with
                        // the activity and the current time in milliseconds.
                        class TriggerBtnOnClickListener implements View.OnClickListener {
                            private int sceneID;
                            TriggerBtnOnClickListener(int sceneID) {
                                this.sceneID = sceneID;
                            }

                            @Override
                            public void onClick(View v) {
                                Log.e(TAG, "效果触发按钮被按下, sceneID = " + sceneID);

                                LocalControlDeviceManager.getInstance().effectOpAsync(
                                        getActivity(), sceneID, System.currentTimeMillis());
                            }
                        }
                        holder.setOnClickListener(resTriggerBtns[i],
                                new TriggerBtnOnClickListener(currentData.getScene_id()));
                    }
                }
            });
        }
    }
}
