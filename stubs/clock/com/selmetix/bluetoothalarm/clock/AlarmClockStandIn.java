/*
 * Stand-in for the Bluetooth LE alarm clock, which is hardware that is not here. It plays the
 * peripheral inside Robolectric's Bluetooth shadows, so BluetoothService and RxAndroidBle run
 * unchanged: it is found by a scan, accepts the connection, offers the clock's service with its
 * write and notify characteristics, records every frame written to it, takes the setting frames
 * into its state and answers the query frames from that state.
 */
package com.selmetix.bluetoothalarm.clock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class AlarmClockStandIn {

    public static final String NAME = "JJ-Alarm";
    public static final String MAC = "3C:71:BF:00:12:34";
    private static final UUID SERVICE = UUID.fromString("69400001-b5a3-f393-e0a9-e50e24dcca99");
    private static final UUID WRITE = UUID.fromString("69400002-b5a3-f393-e0a9-e50e24dcca99");
    private static final UUID NOTIFY = UUID.fromString("69400003-b5a3-f393-e0a9-e50e24dcca99");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Alarm mode: 0 AUTO, 1 OFF, 2 ON. */
    public volatile int mode = 2;
    /** Hour, minute, second, weekday, 0 for 24-hour or 1 for 12-hour, 0 for AM or 1 for PM. */
    public volatile byte[] time = {7, 30, 0, 2, 0, 0};
    /** Per slot: start hour, start minute, start days, end hour, end minute, end days. */
    public final byte[][] slots = new byte[8][];
    /** Every frame written to the clock, in order. */
    public final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;

    public AlarmClockStandIn() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new byte[]{(byte) (6 + i), 15, (byte) (i + 1), (byte) (18 + i % 6), 45, 0};
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Advertises: scans that start from now on find the clock, and so do running ones. */
    public void comeInRange() {
        byte[] name = NAME.getBytes(StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[5 + name.length];
        advertisement[0] = 2;
        advertisement[1] = 0x01;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (name.length + 1);
        advertisement[4] = 0x09;
        System.arraycopy(name, 0, advertisement, 5, name.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement), -50,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** The clock drops the link, as when it is switched off. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(MAC);
    }

    /** Notifies raw bytes, as a clock whose frames arrive cut or joined. */
    public void send(byte[] bytes) {
        notifyCharacteristic.setValue(bytes);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, bytes);
    }

    /** The last frame the app wrote with this command code, or null. */
    public byte[] lastFrame(int code) {
        synchronized (frames) {
            for (int i = frames.size() - 1; i >= 0; i--) {
                if ((frames.get(i)[3] & 0xFF) == code) {
                    return frames.get(i);
                }
            }
        }
        return null;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyCharacteristic);
        appCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new ClockSide());
        // Like the hardware, the clock answers a connection request a moment later, not at once.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                shadowOf(newGatt).notifyConnection(MAC);
            }
        }, 100);
    }

    /** Takes one written frame into the state; a query is answered by a notification. */
    private void receive(byte[] frame) {
        frames.add(frame);
        if (frame.length < 5 || frame[0] != 0x7F || frame[1] != (byte) 0xA6) {
            return;
        }
        int code = frame[3] & 0xFF;
        byte[] content = Arrays.copyOfRange(frame, 4, frame.length - 1);
        if (code >= 0xA0 && code <= 0xA2) {
            mode = code - 0xA0;
        } else if (code == 0x60) {
            time = content;
        } else if (code >= 0x80 && code <= 0x87) {
            slots[code - 0x80] = content;
        } else if (code == 0xE0) {
            mode = 0;
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new byte[6];
            }
        } else if (code == 0xB0) {
            answer(code, new byte[]{(byte) mode});
        } else if (code == 0x70) {
            answer(code, time);
        } else if (code >= 0x90 && code <= 0x97) {
            answer(code, slots[code - 0x90]);
        }
    }

    /** 7F A6, length (code, content and check byte less one), code, content, sum of code and content. */
    private void answer(int code, byte[] content) {
        byte[] frame = new byte[5 + content.length];
        frame[0] = 0x7F;
        frame[1] = (byte) 0xA6;
        frame[2] = (byte) (2 + content.length);
        frame[3] = (byte) code;
        System.arraycopy(content, 0, frame, 4, content.length);
        int sum = code;
        for (byte b : content) {
            sum += b;
        }
        frame[frame.length - 1] = (byte) sum;
        send(frame);
    }

    /** Sits between the shadow and the app's callback to see each write. */
    private class ClockSide extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            appCallback.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] frame = characteristic.getValue().clone();
            appCallback.onCharacteristicWrite(g, characteristic, status);
            receive(frame);
        }
    }
}
