/*
 * Main screen that switches between a device tab and a schedule tab, and drives the Bluetooth
 * device search. sreachDevice checks permissions and the Bluetooth state, posts STOPSCAN and then
 * SCAN on the EventBus, and arms a 30-second timeout. Scan results arrive as ScanResuleEvent and
 * connection changes as RxBleConnectionState, each through one of the two onMessageEvent
 * subscribers. A newly named device is added to homeFragment's list and connected, and the first
 * result cancels the timeout. sTimer, promptDialog and the fragments are shared across these
 * paths, and timer callbacks move to the main thread through runOnUiThread before they touch them.
 */
package com.selmetix.bluetoothalarm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothEvent;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothType;
import com.selmetix.bluetoothalarm.bluetooth.ScanResuleEvent;
import com.selmetix.bluetoothalarm.data.DataApplication;
import com.selmetix.bluetoothalarm.data.DataSendTools;
import com.selmetix.bluetoothalarm.util.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leefeng.promptlibrary.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks on both tab views itself. It must be registered on the default EventBus for its
 * two subscribers to receive scan and connection events.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Platform fragment manager. Each tab click opens one transaction on it.
     */
    private FragmentManager fManager;
    private View menu_home_lay;
    /**
     * Created on the first home-tab selection and then kept. The scan subscriber reaches into its
     * deviceInfoList, deviceAdapter and connect directly.
     */
    private HomeFragment homeFragment;
    /**
     * Created on the first schedule-tab selection, and after that only shown or hidden.
     */
    private ScheduleFragment scheduleFragment;
    private View menu_find_lay;
    private ImageView home_menuu1_image;
    private ImageView home_menuu2_image;
    private TextView home_menuu1_text;
    private TextView home_menuu2_text;

    /**
     * Scan timeout, fired 30000 ms after a search starts. Its own first run cancels it, and so do
     * the first scan result, CONNECTED, DISCONNECTED and stopTimer. Each new search cancels the
     * old timer before replacing it.
     */
    private Timer sTimer;
    /**
     * Cancelled and set to null by stopTimer and by the CONNECTED and DISCONNECTED states.
     */
    private Timer cTimer;
    /**
     * Created when a search starts on Android 12 and later. disPromptDialog dismisses it and sets
     * it back to null, so a non-null value means no scan result or disconnect has cleared it yet.
     */
    private PromptDialog promptDialog;
    /**
     * Kept so openGPS can tell whether its dialog is already on screen.
     */
    private AlertDialog gpsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        // Registered before the onClick call below starts the first search, so the events that
        // search produces reach the subscribers.
        EventBus.getDefault().register(this);

        fManager = getFragmentManager();

        menu_home_lay = findViewById(R.id.menu_home_lay);
        menu_home_lay.setOnClickListener(this);

        menu_find_lay = findViewById(R.id.menu_find_lay);
        menu_find_lay.setOnClickListener(this);

        home_menuu1_image = findViewById(R.id.home_menuu1_image);
        home_menuu2_image = findViewById(R.id.home_menuu2_image);

        home_menuu1_text = findViewById(R.id.home_menuu1_text);
        home_menuu2_text = findViewById(R.id.home_menuu2_text);

        // Selects the home tab at start. That creates homeFragment and starts the first device
        // search.
        onClick(menu_home_lay);

    }


    /**
     * Hides whichever fragments exist, so only the chosen tab's fragment stays visible after
     * onClick. A null fragment has not been added yet and is skipped.
     */
    private void hideAllFragment(FragmentTransaction transaction) {
        if(homeFragment != null)transaction.hide(homeFragment);
        if(scheduleFragment != null)transaction.hide(scheduleFragment);
    }

    @Override
    public void onClick(View v) {
        // One transaction per click: hide both fragments, add or show the chosen one, then commit
        // once at the end.
        FragmentTransaction transaction = fManager.beginTransaction();
        hideAllFragment(transaction);
        // Only the two tab views use this listener. Any other id matches no case and commits a
        // transaction that just hides both fragments.
        switch (v.getId()) {

            case R.id.menu_home_lay:
                // The selected tab gets the _select icon and colorPrimary text. The other tab gets
                // the plain icon and menuTextColor.
                home_menuu1_image.setImageResource(R.mipmap.airpod_icon_select);
                home_menuu2_image.setImageResource(R.mipmap.find_icon);

                home_menuu1_text.setTextColor(getResources().getColor(R.color.colorPrimary));
                home_menuu2_text.setTextColor(getResources().getColor(R.color.menuTextColor));
                // homeFragment is created only once, so the automatic search runs only the first
                // time the home tab is shown.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment(this);
                    transaction.add(R.id.ly_content, homeFragment);
                    sreachDevice();
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case R.id.menu_find_lay:
                home_menuu1_image.setImageResource(R.mipmap.airpod_icon);
                home_menuu2_image.setImageResource(R.mipmap.find_icon_select);

                home_menuu1_text.setTextColor(getResources().getColor(R.color.menuTextColor));
                home_menuu2_text.setTextColor(getResources().getColor(R.color.colorPrimary));
                if (scheduleFragment == null) {
                    scheduleFragment = new ScheduleFragment(this);
                    transaction.add(R.id.ly_content, scheduleFragment);
                } else {
                    transaction.show(scheduleFragment);
                }

                // Runs on every selection of the schedule tab, not only the first. With a
                // connected device the schedule is requested through DataSendTools; otherwise the
                // fragment's own initData runs.
                if(DataApplication.getInstance().deviceInfo.isConnected){
                    DataSendTools.shareInfo().initSchedule();
                }else {
                    scheduleFragment.initData();
                }
                break;

        }
        transaction.commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Ends the whole process when this activity is destroyed, so the app's timers and
            // connections stop with it.
            System.exit(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Picks one of two paths by SDK level. Below Android 12 (S) it checks the location service,
     * the coarse location permission and the Bluetooth switch. At 12 and above it requests
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN and checks only the switch. When the checks pass, both
     * paths post STOPSCAN, post SCAN about a second later, and arm the 30-second sTimer.
     */
    public void sreachDevice() {
        // Android 12 以下申请定位权限，Android 12 及以上申请蓝牙连接/扫描权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            new RxPermissions(this)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            //检查定位服务是否开启
                            boolean isOpen = Utils.isLocServiceEnable(HomeActivity.this);

                            //检查定位权限
                            boolean location = new RxPermissions(HomeActivity.this)
                                    .isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);

                            //检查蓝牙开关
                            boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();

                            // Failures are reported in the order Bluetooth, permission, location
                            // service, and only the first failing one is shown. Example: with
                            // Bluetooth off and location on, the else branch requests enabling
                            // Bluetooth with code 1, and onActivityResult starts a new search if
                            // the user agrees.
                            if (isOpen && location && bluetooth) {

                                // 停止扫描
                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

                                // 延迟1s后重新开始扫描
                                Timer tempTimer = new Timer();
                                // A period of 2000 ms would repeat, but the task cancels its own
                                // timer on the first run. SCAN is therefore posted once, 1000 ms
                                // after STOPSCAN.
                                tempTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // TimerTask runs on the Timer's own thread. This moves the
                                        // work to the main thread, as every timer callback in this
                                        // class does.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // 这里用完之后关闭
                                                if (tempTimer != null) {
                                                    tempTimer.cancel();
                                                }

                                                //开启搜素广播
                                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.SCAN));

                                            }
                                        });
                                    }
                                }, 1000, 2000);


                                // 关闭旧的扫描定时器
                                if (sTimer != null) {
                                    // Cancelling the previous timeout first leaves one live
                                    // timeout, counted from the latest search.
                                    sTimer.cancel();
                                }

                                sTimer = new Timer();
                                final TimerTask sTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This branch never creates promptDialog, so after
                                                // 30000 ms it only cancels sTimer and dismisses any
                                                // dialog still held. No exit prompt is sent on this
                                                // path.
                                                if (sTimer != null) {

                                                    sTimer.cancel();
                                                    sTimer = null;

                                                    // 扫描结束，关闭扫描弹窗
                                                    if (promptDialog != null) {
                                                        disPromptDialog();
                                                    }

                                                }
                                            }
                                        });
                                    }
                                };

                                // The first run comes at 30000 ms, and the 1000 ms period never
                                // repeats because that run cancels sTimer. If a ScanResuleEvent,
                                // CONNECTED or DISCONNECTED arrives earlier, the timer is
                                // cancelled and the task never runs.
                                sTimer.schedule(sTimerTask, 30000, 1000);
                            } else {
                                if (!bluetooth) {
                                    Toast.makeText(HomeActivity.this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();
                                    Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(openBT, 1);
                                } else if (!location) {
                                    Toast.makeText(HomeActivity.this, R.string.bluetooth_errorTip_2, Toast.LENGTH_LONG).show();
                                } else if (!isOpen) {
                                    openGPS();
                                    Toast.makeText(HomeActivity.this, R.string.bluetooth_errorTip_3, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(HomeActivity.this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    });
        } else {

            // Android 12及以上
            new RxPermissions(this)
                    .request(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            // RxPermissions emits true only when both permissions are granted. On
                            // false no search starts, and the dialog's OK button only closes it.
                            if (!aBoolean) {
                                new AlertDialog.Builder(HomeActivity.this)
                                        .setTitle("Hint")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).setMessage("Please allow Bluetooth permission to connect to the device.").create().show();
                                return;
                            }

                            //检查蓝牙开关
                            final boolean bluetooth = BluetoothAdapter.getDefaultAdapter().isEnabled();
                            if (bluetooth) {
                                // Created but not shown here. A non-null value tells the timeout
                                // that no result has cleared it, so the scan should be stopped.
                                promptDialog = new PromptDialog(HomeActivity.this);

                                // 停止扫描
                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

                                // 延迟1s后重新开始扫描
                                Timer cTimer = new Timer();
                                // Held in a local variable of this callback. Like the timer above,
                                // it cancels itself on its first run, so SCAN is posted once, 1000
                                // ms after STOPSCAN.
                                cTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // 这里用完之后关闭
                                                if (cTimer != null) {
                                                    cTimer.cancel();
                                                }

                                                //开启搜素广播
                                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.SCAN));

                                            }
                                        });
                                    }
                                }, 1000, 1000);


                                // 关闭旧的扫描定时器
                                if (sTimer != null) {
                                    sTimer.cancel();
                                }

                                sTimer = new Timer();
                                TimerTask sTimerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Here the null check guards only the cancel.
                                                // STOPSCAN and the dismissal depend on promptDialog,
                                                // and the exit prompt below is sent in every case.
                                                if (sTimer != null) {
                                                    sTimer.cancel();
                                                    sTimer = null;
                                                }

                                                // 扫描结束，关闭扫描弹窗
                                                if (promptDialog != null) {

                                                    // A still-held promptDialog means no scan result or
                                                    // disconnect has dismissed it, so the scan still
                                                    // running is stopped.
                                                    EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

                                                    disPromptDialog();
                                                }

                                                // Reaching this line means 30000 ms passed with no
                                                // result, connection or disconnection to cancel
                                                // sTimer, so the handler shows its exit dialog.
                                                handler.sendEmptyMessage(1);
                                            }
                                        });
                                    }
                                };

                                // Timeout armed for 30000 ms after this search began, with the
                                // same single-run behaviour as below Android 12.
                                sTimer.schedule(sTimerTask, 30000, 1000);
                            } else {
                                if (!bluetooth) {
                                    // Request code 1 sends the user's answer to onActivityResult,
                                    // which restarts the search on RESULT_OK.
                                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                    startActivityForResult(enableBTIntent, 1);
                                    Toast.makeText(HomeActivity.this, "Please turn on Bluetooth on your phone before connecting!", Toast.LENGTH_LONG).show();
                                } else {
                                    new AlertDialog.Builder(HomeActivity.this)
                                            .setTitle("Hint")
                                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).setMessage("Bluetooth is not available, please restart Bluetooth!").create().show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs there. It
     * ignores msg.what: any message shows the dialog, whose button sets isExitApp and ends the
     * process with status 1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(getString(R.string.loc_hint))
                    .setNegativeButton(getString(R.string.loc_submit), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DataApplication.getInstance().isExitApp = true;
                            System.exit(1);
                        }
                    }).setMessage(HomeActivity.this.getString(R.string.bluetooth_errorTip_8)).create().show();
        }
    };



    /**
     * Cancels and clears both timer fields. A second call, or a call with no timers set, does
     * nothing.
     */
    public void stopTimer() {
        if (cTimer != null) {
            cTimer.cancel();
            cTimer = null;
        }

        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
    }

    /**
     * The null check and the reset let repeated calls do nothing. This matters because the
     * scan-result, timeout and disconnect paths can each call it.
     */
    private void disPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * Returns early while the previous dialog is still showing, so repeated failed searches do not
     * stack dialogs.
     */
    private void openGPS() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return; // 已经显示了，不再显示
        }
        gpsDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.loc_hint))
                .setPositiveButton(getString(R.string.loc_submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //跳转GPS设置界面
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Code 887 routes the return to onActivityResult, which starts a search if
                        // location is then enabled.
                        startActivityForResult(intent, 887);
                        dialog.dismiss();
                    }
                }).setMessage(getString(R.string.device_open_gps)).create();
        gpsDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanResuleEvent event) {
        Log.e("ScanResuleEvent", "ScanResuleEvent");

        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }

        // 扫描结束，关闭扫描弹窗
        disPromptDialog();

        // A null throwable means a device was found. A non-null one carries the scan failure.
        if (event.getThrowable() == null) {
            final ScanResult scanResult = event.getScanResult();
            String name = scanResult.getBleDevice().getName();
            // Duplicates are matched by device name. Example: with "A" listed, a result named "A"
            // is skipped, while one named "B" is added and connected. A null name never matches,
            // so every nameless result becomes a new entry.
            boolean isContaint = false;
            // homeFragment exists here because onCreate selects the home tab, and that creates it.
            for (int i = 0; i < homeFragment.deviceInfoList.size(); i++) {
                String iName = homeFragment.deviceInfoList.get(i).deviceName;
                if (name != null && name.equals(iName)) {
                    isContaint = true;
                    break;
                }
            }

            if (!isContaint) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.deviceName = name;
                deviceInfo.scanResult = scanResult;
                homeFragment.deviceInfoList.add(deviceInfo);
                // The adapter receives a new list holding the same entries, not the list instance
                // the loop above reads and adds to.
                List<DeviceInfo> newlist = new ArrayList<>();
                newlist.addAll(homeFragment.deviceInfoList);
                homeFragment.deviceAdapter.nodifyData(newlist);

                // Connection starts for each newly listed device right after the list is updated.
                homeFragment.connect(deviceInfo);
            }
        } else {
            // Throwables of any other type are ignored.
            if (event.getThrowable() instanceof BleScanException) {
                final BleScanException bleScanException = (BleScanException) event.getThrowable();

                // 根据扫描错误码给出提示
                switch (bleScanException.getReason()) {
                    // Same Bluetooth-enable request as in sreachDevice, so agreeing restarts the
                    // search through onActivityResult.
                    case BleScanException.BLUETOOTH_DISABLED:
                        Toast.makeText(this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();

                        Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(openBT, 1);

                        break;

                    case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                        Toast.makeText(this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                        break;

                    case BleScanException.LOCATION_PERMISSION_MISSING:
                        Toast.makeText(this, R.string.bluetooth_errorTip_2, Toast.LENGTH_LONG).show();
                        break;

                    case BleScanException.LOCATION_SERVICES_DISABLED:
                        Toast.makeText(this, R.string.bluetooth_errorTip_3, Toast.LENGTH_LONG).show();
                        break;

                    case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                    case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                    case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                        // All scanner-side failures listed above share this one message.
                        Toast.makeText(this, R.string.bluetooth_errorTip_7, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState event) {
        // Only CONNECTED and DISCONNECTED act. CONNECTING and DISCONNECTING do nothing.
        switch (event) {
            case CONNECTING:

                break;
            case CONNECTED:

                // Once connected, cancelling sTimer keeps the 30-second timeout from sending the
                // exit prompt.
                if (cTimer != null) {
                    cTimer.cancel();
                    cTimer = null;
                }

                if (sTimer != null) {
                    sTimer.cancel();
                    sTimer = null;
                }

                break;
            case DISCONNECTING:

                break;
            case DISCONNECTED:

                // 取消定时器
                if (sTimer != null) {
                    sTimer.cancel();
                    sTimer = null;
                }

                if (cTimer != null) {
                    cTimer.cancel();
                    cTimer = null;
                }

                // Any search dialog still held is dropped before the disconnect dialog shows.
                disPromptDialog();
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.loc_hint))
                        .setPositiveButton(getString(R.string.ble_sreach_btn_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the fragment's view, then calls sreachDevice directly.
                                // onClick would not start a search again because homeFragment
                                // already exists.
                                homeFragment.clearView();
                                sreachDevice();
                            }
                        }).setMessage(R.string.disconnect).create().show();

                break;
        }
    }

    /**
     * Runs after enabling Bluetooth (1) or location settings (887). A new search starts only if
     * the user turned Bluetooth on, or location is on after the settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any request code other than 1 takes the location check, not only 887. Example: returning
        // from settings with location still off gives false, and no search starts.
        if (requestCode == 1 ? resultCode == RESULT_OK : Utils.isLocServiceEnable(this)) {
            sreachDevice();
        }
    }

}
