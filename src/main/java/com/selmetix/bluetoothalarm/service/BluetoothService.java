/*
 * Runs the BLE link to the alarm device and exchanges data with it through EventBus.
 * BluetoothEvent messages start or stop scanning, queue outgoing bytes, and connect or disconnect,
 * while scans post a ScanResuleEvent for each device whose name contains "jj". After connecting,
 * services are discovered and notifications from the notify characteristic are appended as hex
 * text to commandBuffer. A timer then sends one queued command and cuts at most one frame out of
 * that buffer on each tick. Parsed frames are posted as InstructionEntity, and connection-state
 * changes are posted too, updating the shared DeviceInfo.isConnected flag that sendData checks.
 */
package com.selmetix.bluetoothalarm.service;

import android.app.Service;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.IBinder;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothEvent;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothType;
import com.selmetix.bluetoothalarm.bluetooth.ScanResuleEvent;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.data.DataApplication;
import com.selmetix.bluetoothalarm.data.DataSendTools;
import com.selmetix.bluetoothalarm.util.ByteUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_MODE;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.NOTIFY_UUID;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.SERVICE_UUID;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.WRITE_UUID;

/**
 * 蓝牙服务
 */

public class BluetoothService extends Service {

    private static final String TAG = BluetoothService.class.getSimpleName();
    private RxBleClient rxBleClient;

    private Disposable scanDisposable;//扫描
    private Disposable connectDisposable;//连接
    private Disposable connectStateDisposable;//连接状态
    private Disposable notifyDisposable;//接受数据
    private Disposable writeDisposable;//发送数据
    private Disposable commandDisposable;//发送的命令
    private RxBleConnection rxBleConnection;
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic notifyBluetoothGattCharacteristic;

    /**
     * Outgoing queue. WRITE events append at the tail on the main thread, the command timer writes
     * and removes from the head, and both disconnect paths clear it.
     */
    private ConcurrentLinkedDeque<byte[]> commands = new ConcurrentLinkedDeque<>();
    /**
     * Incoming notification data as hex text. It is appended on an io thread and consumed by the
     * command timer, which cuts frames at "7FA6".
     */
    private StringBuffer commandBuffer = new StringBuffer();

    /**
     * Counts writes of the head command. It reaches 1 after the first write and is then reset
     * while the head is removed, so each command is written once.
     */
    private int sendTimes = 0;
    private boolean isUserScan;


    public BluetoothService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is created before registering with EventBus because a SCAN event calls
        // scanDevice, which uses it.
        rxBleClient = RxBleClient.create(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // disconnect disposes every subscription and clears both buffers before the service stops
        // receiving events.
        disconnect();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so the commands queue is only appended from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BluetoothEvent bluetoothEvent) {
        switch (bluetoothEvent.getBluetoothType()) {
            //扫描
            case SCAN:
                // SCAN and BACKSCAN behave the same: each restarts the scan.
                isUserScan = false;
                scanDevice();
                break;

            case BACKSCAN:
                isUserScan = false;
                scanDevice();
                break;

            //停止扫描
            case STOPSCAN:
                if (scanDisposable != null && !scanDisposable.isDisposed()) {
                    scanDisposable.dispose();
                }
                break;

            // The payload comes from sendData and is written later by the command timer, not here.
            case WRITE:
                commands.addLast(bluetoothEvent.getBuffer());
                break;
            case CONNECT:
                connectToDevice(bluetoothEvent.getScanResult());
                break;
            case CANCLESCAN:
                if (scanDisposable != null && !scanDisposable.isDisposed()) {
                    scanDisposable.dispose();
                }
                break;
            case DISCONNECT:
                disconnect();
                break;

        }
    }

    /**
     * Receives the states this service posts from observeConnectionStateChanges, delivered on the
     * main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
        switch (rxBleConnectionState) {
            case CONNECTED:
                // isConnected is set before initDataToDevice because sendData drops data while the
                // flag is false.
                DataApplication.getInstance().deviceInfo.isConnected = true;
                isUserScan = false;
                DataSendTools.shareInfo().initDataToDevice();
                break;
            case DISCONNECTED:
                isUserScan = false;
                DataApplication.getInstance().deviceInfo.isConnected = false;
                break;
        }
    }

    /***
     * 扫描设备
     */
    private void scanDevice() {
        // Any running scan is disposed first, so scanDisposable always refers to the single active
        // scan.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        // The empty filter matches every device, and name filtering happens in the callback.
        // Low-latency mode with all matches means every advertisement is reported.
        scanDisposable = rxBleClient.scanBleDevices(
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build(),
                new ScanFilter.Builder()
                        .build()
        )
                .subscribe(new Consumer<ScanResult>() {
                    @Override
                    public void accept(ScanResult scanResult) throws Exception {
                        String name = scanResult.getBleDevice().getName();

                        // Devices that advertise no name are skipped.
                        if(name == null){
                            return;
                        }

                        // Case-insensitive substring match, so "JJ-Alarm" and "xjjx" both pass.
                        // The same device can be posted many times, once for each advertisement it
                        // sends.
                        if(name.toLowerCase().indexOf("jj")!=-1){
                            EventBus.getDefault().post(new ScanResuleEvent(scanResult));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // The error is posted as a ScanResuleEvent carrying the throwable. The
                        // scan ends here because the Observable has terminated.
                        EventBus.getDefault().post(new ScanResuleEvent(throwable));
                    }
                });
    }

    /***
     * 连接
     * @param scanResult
     */
    private void connectToDevice(ScanResult scanResult) {

        // Scanning is stopped before the connection attempt.
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }

        // true requests autoConnect mode. The link stays open only while connectDisposable remains
        // undisposed.
        connectDisposable = scanResult.getBleDevice().establishConnection(true)
                .subscribe(new Consumer<RxBleConnection>() {
                    @Override
                    public void accept(RxBleConnection rxBleConnection) {
                        // Kept for writeToDevice and notifyByDevice.
                        BluetoothService.this.rxBleConnection = rxBleConnection;
                        rxBleConnection.discoverServices().subscribe(new Consumer<RxBleDeviceServices>() {
                            @Override
                            public void accept(RxBleDeviceServices rxBleDeviceServices) throws Exception {
                                List<BluetoothGattService> services = rxBleDeviceServices.getBluetoothGattServices();

                                for (BluetoothGattService bluetoothGattService : services) {

                                    // Only the service with SERVICE_UUID is examined, and the
                                    // break after its loop ends the search there. If no service
                                    // matches, both characteristics stay null and writeToDevice
                                    // sends nothing.
                                    if (!bluetoothGattService.getUuid().equals(UUID.fromString(SERVICE_UUID))) {
                                        continue;
                                    }

                                    List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
                                    for (BluetoothGattCharacteristic bluetoothGattCharacteristic : characteristics) {
                                        //写入数据
                                        if ((bluetoothGattCharacteristic.getProperties()
                                                & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE + BluetoothGattCharacteristic.PROPERTY_WRITE)) != 0) {
                                            if (bluetoothGattCharacteristic.getUuid().equals(UUID.fromString(WRITE_UUID))) {
                                                BluetoothService.this.writeBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                                            }
                                        }
                                        //接收
                                        if ((bluetoothGattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                            if (bluetoothGattCharacteristic.getUuid().equals(UUID.fromString(NOTIFY_UUID))) {
                                                BluetoothService.this.notifyBluetoothGattCharacteristic = bluetoothGattCharacteristic;
                                                // Notifications start as soon as the notify
                                                // characteristic is found, using the connection
                                                // stored above.
                                                notifyByDevice(BluetoothService.this.rxBleConnection);
                                            }
                                        }
                                    }
                                    break;
                                }

                                //发送的命令
                                commandDisposable = Observable
                                        .interval(1000, 30, TimeUnit.MILLISECONDS)
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long along) throws Exception {
                                                // At most one command goes out per tick, so three
                                                // queued commands leave over three ticks about 30 ms
                                                // apart.
                                                if (commands.size() != 0) {
                                                    writeToDevice(commands.getFirst());
                                                    sendTimes++;
                                                    if (sendTimes >= 1) {
                                                        sendTimes = 0;
                                                        commands.removeFirst();
                                                    }
                                                }

                                                // Searching from index 4 skips a marker at the start
                                                // of the buffer, so the text before the next marker
                                                // is taken. For example, "7FA6AA7FA6BB" gives
                                                // "7FA6AA" to handlerInstruction and leaves
                                                // "7FA6BB". Text after the last marker waits until
                                                // another marker arrives.
                                                if (commandBuffer.indexOf("7FA6", 4) != -1) {
                                                    String s = commandBuffer.substring(0, commandBuffer.indexOf("7FA6", 4));
                                                    commandBuffer.delete(0, commandBuffer.indexOf("7FA6", 4));
                                                    handlerInstruction(ByteUtil.hexStringToByteArray(s));
                                                }
                                            }
                                        });
                            }
                        });
                    }
                });

        // Each state is posted on EventBus and reaches this service's handler on the main thread.
        connectStateDisposable = scanResult.getBleDevice().observeConnectionStateChanges()
                .subscribe(new Consumer<RxBleConnection.RxBleConnectionState>() {
                    @Override
                    public void accept(RxBleConnection.RxBleConnectionState rxBleConnectionState) throws Exception {
                        EventBus.getDefault().post(rxBleConnectionState);

                        // On DISCONNECTED, the notify, connect, state and timer subscriptions are
                        // disposed, this one included, and both buffers are cleared. The scan
                        // subscription is left as it is.
                        if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                            if (notifyDisposable != null && !notifyDisposable.isDisposed()) {
                                notifyDisposable.dispose();
                            }
                            if (connectDisposable != null && !connectDisposable.isDisposed()) {
                                connectDisposable.dispose();
                            }
                            if (connectStateDisposable != null && !connectStateDisposable.isDisposed()) {
                                connectStateDisposable.dispose();
                            }
                            if (commandDisposable != null && !commandDisposable.isDisposed()) {
                                commandDisposable.dispose();
                            }
                            commandBuffer.setLength(0);
                            commands.clear();
                        }
                    }
                });
    }

    /***
     * 接受设备发来的数据
     * @param rxBleConnection
     */
    private void notifyByDevice(RxBleConnection rxBleConnection) {
        // The io schedulers keep the appending off the main thread.
        notifyDisposable = rxBleConnection.setupNotification(notifyBluetoothGattCharacteristic)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Observable<byte[]>, ObservableSource<byte[]>>() {
                    @Override
                    public ObservableSource<byte[]> apply(Observable<byte[]> observable) {
                        return observable;
                    }
                })
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        // Each notification is appended as hex text, so a frame spread over
                        // several notifications is joined before the timer cuts it out.
                        String str = ByteUtil.bytesToHex(bytes);
                        commandBuffer.append(str);
                    }
                });
    }

    /***
     * 传递数据给设备
     * @param byteArray
     */
    private void writeToDevice(byte[] byteArray) {
        // Nothing is sent until both the connection and the write characteristic exist. The timer
        // removes the command anyway, so a write skipped here is not retried.
        if (rxBleConnection != null && writeBluetoothGattCharacteristic != null) {
            // Longer payloads are split by ByteUtil.splitBytes with size 20. Each chunk gets its
            // own write subscription, issued in list order.
            if (byteArray.length > 20) {
                List<byte[]> byteList = ByteUtil.splitBytes(byteArray, 20);
                for (byte[] chunk : byteList) {
                    rxBleConnection.writeCharacteristic(writeBluetoothGattCharacteristic, chunk).subscribe(new Consumer<byte[]>() {
                        @Override
                        public void accept(byte[] bytes) {
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
                }
            } else {
                // Write results are ignored and errors are only printed.
                rxBleConnection.writeCharacteristic(writeBluetoothGattCharacteristic, byteArray)
                        .subscribe(new Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bytes) {
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    /***
     * 合并字节数组
     * @param src
     * @return
     */
    private static byte[] byteMergerAll(byte[]... src) {//合并所有字节数组

        // Works in two passes, first the total length, then a copy in argument order. For example,
        // {1,2} and {3} give {1,2,3}, and no arguments give an empty array.
        int len = 0;
        for (int i = 0; i < src.length; i++) {
            len += src[i].length;
        }

        byte[] result = new byte[len];
        int current = 0;
        for (int i = 0; i < src.length; i++) {
            System.arraycopy(src[i], 0, result, current, src[i].length);
            current += src[i].length;
        }
        return result;
    }

    /***
     * 发送数据
     * @param byteArray
     */
    public static void sendData(byte[] byteArray) {
        // Data is dropped without notice while not connected. Otherwise a WRITE event is posted,
        // and onMessageEvent queues it on the main thread. Being static, it can be called from
        // anywhere.
        if (!DataApplication.getInstance().deviceInfo.isConnected) {
            return;
        }
        BluetoothEvent bluetoothEvent = new BluetoothEvent(BluetoothType.WRITE);
        bluetoothEvent.setBuffer(byteArray);
        EventBus.getDefault().post(bluetoothEvent);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means binding gives no interface, so the service is only used in started
        // form.
        return null;
    }

    /**
     * 断开连接
     */
    private void disconnect() {
        // Unlike the DISCONNECTED path, this also disposes the scan.
        commands.clear();
        commandBuffer.setLength(0);
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        if (notifyDisposable != null && !notifyDisposable.isDisposed()) {
            notifyDisposable.dispose();
        }
        if (connectDisposable != null && !connectDisposable.isDisposed()) {
            connectDisposable.dispose();
        }
        if (connectStateDisposable != null && !connectStateDisposable.isDisposed()) {
            connectStateDisposable.dispose();
        }
        if (commandDisposable != null && !commandDisposable.isDisposed()) {
            commandDisposable.dispose();
        }
    }

    // 处理传递过来的指令
    private void handlerInstruction(byte[] data){
        // Any exception from parsing or handling is printed and swallowed, so one bad frame does
        // not end the command timer. No entity is posted in that case.
        try {
            InstructionEntity instructionEntity = new InstructionEntity( data );
            int command = instructionEntity.getCommandCode();
            // The code is compared with CMD_ALARM_GET_MODE, the byte 0xB0, which is -80, so it
            // matches only if getCommandCode returns the signed byte value. An unsigned 176 would
            // not match.
            if(command == CMD_ALARM_GET_MODE){
                // 闹钟操作
                int operateCode = instructionEntity.getCommandContent()[0];
                // The first content byte selects the mode: 0 gives AUTO, 1 gives OFF and any other
                // value gives ON.
                DataApplication dataApplication = DataApplication.getInstance();
                if(operateCode == 0){
                    dataApplication.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.AUTO;
                }else if(operateCode == 1){
                    dataApplication.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.OFF;
                }else{
                    dataApplication.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.ON;
                }
            }
            // Posted for every parsed frame, whatever its command code, after any mode change has
            // been stored.
            EventBus.getDefault().post(  instructionEntity );
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
