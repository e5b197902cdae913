package com.selmetix.bluetoothalarm.bluetooth;

import com.polidea.rxandroidble2.scan.ScanResult;

/**
 * One scan outcome posted by BluetoothService: a found device, or the error that ended the scan.
 * Exactly one of the two is set.
 */
public class ScanResuleEvent {

    private ScanResult scanResult;
    private Throwable throwable;

    public ScanResuleEvent(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public ScanResuleEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
