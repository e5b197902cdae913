/*
 * Mutable message object tagged with a BluetoothType that can also carry a raw byte buffer or an
 * RxAndroidBle scan result; the constructor sets only the type, so the buffer and scan result stay
 * null until their setters run.
 */
package com.selmetix.bluetoothalarm.bluetooth;

import com.polidea.rxandroidble2.scan.ScanResult;

public class BluetoothEvent {

    private BluetoothType bluetoothType;
    private byte[] buffer;
    private ScanResult scanResult;
    public BluetoothEvent(BluetoothType bluetoothType){
        this.bluetoothType=bluetoothType;
    }

    public BluetoothType getBluetoothType() {
        return bluetoothType;
    }

    public void setBluetoothType(BluetoothType bluetoothType) {
        this.bluetoothType = bluetoothType;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }
}
