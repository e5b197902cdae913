/*
 * Lets the user pick a Bluetooth LE device and connect to it by sending requests over the default
 * EventBus. On each resume it clears the list, checks permissions and the adapter, posts STOPSCAN
 * and then SCAN, and starts a scan timeout. Found devices come back as ScanResuleEvent and are
 * added to the list once per name. Tapping a row posts STOPSCAN and then CONNECT with a connection
 * timeout, and a CONNECTED state closes the screen. The two timeouts, the event handlers and the
 * back key all share promptDialog: a non-null dialog means a scan or connect is still waiting.
 */
package com.selmetix.bluetoothalarm.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.adapter.DeviceAdapter;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothEvent;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothType;
import com.selmetix.bluetoothalarm.bluetooth.ScanResuleEvent;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.util.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import me.leefeng.promptlibrary.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleConnectActivity extends BaseActivity {

    private String TAG = "BleConnectActivity";
    /**
     * Replaced with a new list on each search; the adapter is given copies of it, never this list
     * itself.
     */
    private List<DeviceInfo> deviceInfoList;
    private PromptDialog promptDialog;
    private ListView ble_device_list;

    private DeviceAdapter deviceAdapter;
    /**
     * The row the user last tapped; reset to null on every search, and connectDevice refuses to
     * run while it is null.
     */
    private DeviceInfo choseInfo;
    /**
     * Scan timeout timer; cancelled and replaced on each search, and cancelled when a connect
     * starts.
     */
    private Timer sTimer;
    /**
     * Connection timeout timer; cancelled once the state reaches CONNECTED.
     */
    private Timer cTimer;
    private Disposable startDisposable;
    /**
     * True only while the last reported connection state was CONNECTING; every other state clears
     * it.
     */
    private boolean isConnecting;
    private Disposable handShareDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_connect);
        // Needed for the @Subscribe handlers below to receive scan results and connection states;
        // undone in onDestroy.
        EventBus.getDefault().register(this);

        TextView textView = findViewById(R.id.titleText);
        textView.setText("连接设备");

        deviceInfoList = new ArrayList<>();

        ble_device_list = findViewById(R.id.ble_device_list);
        deviceAdapter = new DeviceAdapter(this);
        ble_device_list.setAdapter(deviceAdapter);
        // The adapter starts on the empty list so the view is bound before any scan result
        // arrives.
        deviceAdapter.nodifyData(deviceInfoList);

        ble_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag first so that at most one row is marked as chosen.
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    deviceInfoList.get(i).ischosed = false;
                }
                // With an empty list choseInfo stays unchanged, null right after a search, and
                // connectDevice then only shows the choose-a-device hint.
                if (deviceInfoList.size() > 0) {
                    DeviceInfo deviceInfo = deviceInfoList.get(position);
                    deviceInfo.ischosed = true;
                    choseInfo = deviceInfo;
                    // The lists handed to the adapter hold references to these same DeviceInfo
                    // objects, so the new flag shows after this refresh.
                    deviceAdapter.notifyDataSetChanged();
                }
                connectDevice();
            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //选择新的蓝牙设备，必须扫描出周围的设备
        sreachDevice();
    }

    /**
     * Restarts discovery from an empty list: it checks permissions and the adapter state, stops
     * any running scan, posts SCAN after a short delay and arms the scan timeout.
     */
    private void sreachDevice() {
        deviceInfoList = new ArrayList<>();
        choseInfo = null;
        deviceAdapter.nodifyData(deviceInfoList);
        // Android 12 and later need the runtime permissions BLUETOOTH_CONNECT and BLUETOOTH_SCAN;
        // older versions go through the location permission branch below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            new RxPermissions(this)
                    .request(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // The result is true only when every requested permission was granted;
                            // otherwise a dialog explains the problem and no scan starts.
                            if(!aBoolean){
                                new AlertDialog.Builder(BleConnectActivity.this)
                                        .setTitle(getString(R.string.ble_connect_chose_hint))
                                        .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).setMessage(R.string.bluetooth_errorTip_6)
                                        .create()
                                        .show();
                                return;
                            }
                            boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                            if (isEnable) {
                                // Closes any earlier dialog before the new loading dialog replaces
                                // the field.
                                disPromptDialog();
                                promptDialog = new PromptDialog(BleConnectActivity.this);
                                promptDialog.showLoading(getResources().getString(R.string.sreaching));
                                // Stops a scan that may still be running before a new one is
                                // requested.
                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

                                // Runs first after 1000 ms and cancels itself on that first run,
                                // so SCAN is in effect posted once, about one second after
                                // STOPSCAN.
                                final Timer tempTimer = new Timer();
                                tempTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tempTimer != null) {
                                                    tempTimer.cancel();
                                                }
                                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.SCAN));
                                            }
                                        });
                                    }
                                }, 1000, 1000);

                                // Cancels the previous timeout so an older timer cannot fire
                                // against this search.
                                if (sTimer != null) {
                                    sTimer.cancel();
                                }
                                sTimer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (sTimer != null) {
                                                    sTimer.cancel();
                                                    sTimer = null;
                                                }
                                                // A scan result or error dismisses the dialog and
                                                // nulls it, so this timeout only stops the scan and
                                                // warns when nothing at all came back in time.
                                                if (promptDialog != null) {
                                                    EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));
                                                    disPromptDialog();
                                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_5, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                };
                                //设置扫描的超时时间
                                sTimer.schedule(timerTask, 30 * 1000, 1000);
                            } else {
                                if (!isEnable) {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });

        } else {
            new RxPermissions(this)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            // All three must hold before scanning: location services on, the
                            // location permission granted and Bluetooth enabled.
                            boolean isLocServerEnable = Utils.isLocServiceEnable(BleConnectActivity.this);
                            boolean isLocalGranted = new RxPermissions(BleConnectActivity.this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
                            boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();

                            if (isLocServerEnable && isLocalGranted && isEnable) {
                                disPromptDialog();
                                promptDialog = new PromptDialog(BleConnectActivity.this);
                                promptDialog.showLoading(getResources().getString(R.string.sreaching));
                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

                                // On this branch SCAN follows STOPSCAN after 2000 ms, not 1000 ms.
                                final Timer tempTimer = new Timer();
                                tempTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (tempTimer != null) {
                                                    tempTimer.cancel();
                                                }
                                                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.SCAN));
                                            }
                                        });
                                    }
                                }, 2000, 1000);

                                if (sTimer != null) {
                                    sTimer.cancel();
                                }
                                sTimer = new Timer();
                                TimerTask timerTask = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (sTimer != null) {
                                                    sTimer.cancel();
                                                    sTimer = null;
                                                }
                                                if (promptDialog != null) {
                                                    EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));
                                                    disPromptDialog();
                                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_5, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                };
                                //设置扫描的超时时间
                                sTimer.schedule(timerTask, 7000, 1000);
                            } else {
                                // Only one toast is shown, for the first failing condition in this
                                // order: Bluetooth off, then permission missing, then location
                                // services off.
                                if (!isEnable) {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();
                                } else if (!isLocalGranted) {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_2, Toast.LENGTH_LONG).show();
                                } else if (!isLocServerEnable) {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_3, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Starts a connection to choseInfo. It stops the scan timeout, arms a 7-second connection
     * timeout, shows a connecting dialog, then posts STOPSCAN followed by CONNECT carrying the
     * chosen scan result.
     */
    private void connectDevice() {
        // Cancelling here keeps the scan timeout from firing and posting STOPSCAN while the
        // connect is in progress.
        if (sTimer != null) {
            sTimer.cancel();
        }
        if (choseInfo == null) {
            Toast.makeText(BleConnectActivity.this, R.string.ble_connect_chose_hint, Toast.LENGTH_LONG).show();
            return;
        }
        if (cTimer != null) {
            cTimer.cancel();
        }
        //设置连接的超时时间
        cTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cTimer != null) {
                            cTimer.cancel();
                            cTimer = null;
                        }
                        // The dialog is still set only if neither CONNECTED (which finishes the
                        // screen) nor DISCONNECTED (which dismisses it) arrived within 7 seconds;
                        // the attempt is then dropped by posting DISCONNECT.
                        if (promptDialog != null) {
                            EventBus.getDefault().post(new BluetoothEvent(BluetoothType.DISCONNECT));
                            disPromptDialog();
                            Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_5, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        };
        cTimer.schedule(timerTask, 7 * 1000, 1000);

        promptDialog = new PromptDialog(BleConnectActivity.this);
        promptDialog.showLoading(getResources().getString(R.string.connecting));

        // The scan is stopped before CONNECT is posted, so the two requests reach the bus in that
        // order.
        EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));

        BluetoothEvent blueToothEvent = new BluetoothEvent(BluetoothType.CONNECT);
        blueToothEvent.setScanResult(choseInfo.scanResult);
        EventBus.getDefault().post(blueToothEvent);
    }

    /**
     * Every 100 ms on the main thread it checks location services, the location permission and
     * Bluetooth. If all pass it shows a loading dialog and posts SCAN; otherwise it toasts the
     * first failing check. Any earlier subscription is disposed first, so only one poller runs at
     * a time.
     */
    private void checkScan() {
        if (startDisposable != null && !startDisposable.isDisposed()) {
            startDisposable.dispose();
        }
        startDisposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        boolean isLocServerEnable = Utils.isLocServiceEnable(BleConnectActivity.this);
                        boolean isLocalGranted = new RxPermissions(BleConnectActivity.this).isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
                        boolean isEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                        if (isLocServerEnable && isLocalGranted && isEnable) {
                            promptDialog = new PromptDialog(BleConnectActivity.this);
                            promptDialog.showLoading(getResources().getString(R.string.sreaching));
                            EventBus.getDefault().post(new BluetoothEvent(BluetoothType.SCAN));
                        } else {
                            if (!isEnable) {
                                Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();
                            } else if (!isLocalGranted) {
                                Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_2, Toast.LENGTH_LONG).show();
                            } else if (!isLocServerEnable) {
                                Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_3, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so unregister runs only when this instance is still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives each scan outcome on the main thread. Every event dismisses the loading dialog,
     * errors included, and that also disarms the pending scan timeout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanResuleEvent scanResuleEvent) {
        Log.e("ScanResuleEvent","ScanResuleEvent");
        disPromptDialog();
        if (scanResuleEvent.getThrowable() == null) {
            ScanResult scanResult = scanResuleEvent.getScanResult();
            // The advertised name can be null, and it is also the key used to drop duplicates.
            String deviceName = scanResult.getBleDevice().getName();
            boolean isExist = false;
            for (int i = 0; i < deviceInfoList.size(); i++) {
                String listedName = deviceInfoList.get(i).deviceName;
                // Matches on name only. Two results named "X" give one row, but a null name never
                // matches, so each null-named result adds another row.
                if (deviceName != null && deviceName.equals(listedName)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.deviceName = deviceName;
                deviceInfo.scanResult = scanResult;
                deviceInfoList.add(deviceInfo);
                // The adapter gets a fresh copy each time, while deviceInfoList keeps growing as
                // the master list.
                List<DeviceInfo> shownList = new ArrayList<>();
                shownList.addAll(deviceInfoList);
                deviceAdapter.nodifyData(shownList);
            }
        } else {
            if (scanResuleEvent.getThrowable() instanceof BleScanException) {
                BleScanException bleScanException = (BleScanException) scanResuleEvent.getThrowable();
                // BleScanException reason codes
                switch (bleScanException.getReason()) {
                    case BleScanException.BLUETOOTH_DISABLED:
                        Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_1, Toast.LENGTH_LONG).show();
                        // Besides the toast, the system prompt to turn Bluetooth on is opened with
                        // request code 1.
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
                        break;
                    case BleScanException.BLUETOOTH_NOT_AVAILABLE:
                        Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_4, Toast.LENGTH_LONG).show();
                        break;
                    case BleScanException.LOCATION_PERMISSION_MISSING:
                        Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_2, Toast.LENGTH_LONG).show();
                        break;
                    case BleScanException.LOCATION_SERVICES_DISABLED:
                        Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_3, Toast.LENGTH_LONG).show();
                        break;
                    case BleScanException.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    case BleScanException.SCAN_FAILED_INTERNAL_ERROR:
                    case BleScanException.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    case BleScanException.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                    case BleScanException.UNDOCUMENTED_SCAN_THROTTLE:
                        Toast.makeText(BleConnectActivity.this, R.string.bluetooth_errorTip_7, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
        // Connection states arrive on the bus from outside this screen, on the main thread.
        switch (rxBleConnectionState) {
            case CONNECTING:
                isConnecting = true;
                break;
            case CONNECTED:
                if (cTimer != null) {
                    cTimer.cancel();
                    cTimer = null;
                }
                isConnecting = false;
                // A successful connection ends this screen, so the user is returned to the
                // previous activity.
                finish();
                break;
            case DISCONNECTING:
                isConnecting = false;
                break;
            case DISCONNECTED:
                // Dismissing here also makes a pending connection timeout do nothing, because its
                // check finds no dialog.
                disPromptDialog();
                Toast.makeText(BleConnectActivity.this, R.string.disconnect, Toast.LENGTH_LONG).show();
                isConnecting = false;
                if (handShareDisposable != null && !handShareDisposable.isDisposed()) {
                    handShareDisposable.dispose();
                }
                break;
        }
    }

    /**
     * 单片机回复的指令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstructionEntityEvent(InstructionEntity instructionEntity) {
    }

    /**
     * While a dialog is showing, back first goes to the dialog. If it returns true the normal back
     * runs; otherwise the scan is stopped and the dialog is closed, and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        if (promptDialog != null) {
            if (promptDialog.onBackPressed()) super.onBackPressed();
            else {
                EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));
                disPromptDialog();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setting the field to null matters as much as dismissing, because the timeouts and
     * onBackPressed use a null dialog to mean nothing is pending.
     */
    private void disPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }
}
