/*
 * Queues command frames and sends them to the device one by one through BluetoothService.sendData
 * on a Timer thread. initData fills the list with the mode and time queries, each twice, without
 * sending; initSchedule fills it with the alarm-slot queries and starts sending. The list, index
 * and timer are shared with the timer task and guarded by the instance lock.
 */
package com.selmetix.bluetoothalarm.data;

import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.service.BluetoothService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_MODE;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE;

public class DataSendTools {
    private static DataSendTools dataSendTools;
    private List<byte[]> sendDataList;
    private int index = 0;
    private Timer timer;
    /**
     * The first call builds the instance and loads the mode and time queries via initData.
     */
    public static DataSendTools shareInfo() {
        if (dataSendTools == null) {
            dataSendTools = new DataSendTools();
            dataSendTools.initData();
        }
        return dataSendTools;
    }

    public synchronized void initData(){
        index = 0;
        sendDataList = new ArrayList<>();
        InstructionEntity instructionEntity = new InstructionEntity(CMD_ALARM_GET_MODE, new byte[]{});
        sendDataList.add(instructionEntity.getBuffer());
        instructionEntity = new InstructionEntity(CMD_ALARM_GET_MODE, new byte[]{});
        sendDataList.add(instructionEntity.getBuffer());
        instructionEntity = new InstructionEntity(CMD_ALARM_GET_TIME, new byte[]{});
        sendDataList.add(instructionEntity.getBuffer());
        instructionEntity = new InstructionEntity(CMD_ALARM_GET_TIME, new byte[]{});
        sendDataList.add(instructionEntity.getBuffer());
    }

    public synchronized void initSchedule(){
        index = 0;
        sendDataList = new ArrayList<>();
        // i from 0 to 7 gives codes 0x90 to 0x97; at i == 7 the frame is added twice, so the list
        // holds nine frames.
        for(int i = 0; i < 8; i++){
            InstructionEntity modelInfo;
            if(i == 7){
                modelInfo = new InstructionEntity((byte) (CMD_ALARM_GET_TIME_MODE + i), new byte[]{});
                sendDataList.add(modelInfo.getBuffer());
            }
            modelInfo = new InstructionEntity((byte) (CMD_ALARM_GET_TIME_MODE + i), new byte[]{});
            sendDataList.add(modelInfo.getBuffer());
        }
        initDataToDevice();
    }

    public synchronized void initDataToDevice(){
        // Does not start a second timer while a run is waiting for its first frame or part way
        // through the list; that run goes on with the list as it is now.
        if(timer != null){
            return;
        }

        final Timer tempTimer = new Timer();
        timer = tempTimer;
        // First frame after 2000 ms, then one every 200 ms; nine frames end at 2000 + 8 × 200 =
        // 3600 ms.
        tempTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (DataSendTools.this) {
                    BluetoothService.sendData(sendDataList.get(index));
                    index ++;
                    // After the last frame the timer is cancelled and index and timer are cleared,
                    // so the next initDataToDevice call can start a fresh run.
                    if(tempTimer != null && index >= sendDataList.size()){
                        tempTimer.cancel();
                        index = 0;
                        timer = null;
                    }
                }
            }
        }, 2000, 200);
    }
}
