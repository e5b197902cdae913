/*
 * Shows the alarm's 8 schedule slots and lets the user edit one while connected. initData fills
 * the list with default slots, and tapping a slot opens a WheelControlDialog whose callback stores
 * the edited slot and sends its 6-byte payload. Device replies with any of the eight
 * CMD_ALARM_GET_TIME_MODE codes arrive over EventBus on the main thread and replace the matching
 * slot. Slot positions in scheduleInfoList equal each ScheduleInfo's infoId, and both the sending
 * and receiving paths rely on that.
 */
package com.selmetix.bluetoothalarm.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.polidea.rxandroidble2.RxBleConnection;
import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.adapter.ScheduleAdapter;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bean.ScheduleInfo;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.data.DataApplication;
import com.selmetix.bluetoothalarm.dialog.WheelControlDialog;
import com.selmetix.bluetoothalarm.service.BluetoothService;
import com.selmetix.bluetoothalarm.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_1;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_2;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_3;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_4;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_5;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_6;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME_MODE_7;

public class ScheduleFragment extends Fragment implements View.OnClickListener {
    private View baseView;

    private ScheduleAdapter scheduleAdapter;
    /**
     * Holds 8 entries after initData; both write paths replace entries with set, so the size never
     * changes and index equals infoId.
     */
    private List<ScheduleInfo> scheduleInfoList;
    private ListView listView;
    private HomeActivity homeActivity;

    /**
     * Registers with EventBus at construction, before onCreateView creates the list and adapter
     * that the instruction handler uses.
     */
    public ScheduleFragment(HomeActivity homeActivity) {
        this.homeActivity = homeActivity;
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fg_schedule, container, false);
        listView = baseView.findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataApplication application = DataApplication.getInstance();
                // Editing is allowed only while the shared connection flag is set, because
                // confirming the dialog sends the slot right away.
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(getContext(), "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                ScheduleInfo scheduleInfo = scheduleInfoList.get(position);
                WheelControlDialog dialog = new WheelControlDialog(getActivity(), R.style.dialog
                        , new WheelControlDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, ScheduleInfo scheduleInfo) {
                        // The slot is written back at the infoId carried by the edited object, not
                        // at the tapped position.
                        scheduleInfoList.set(scheduleInfo.infoId, scheduleInfo);
                        // Payload order is start hour, start minute, start action, end hour, end
                        // minute, end action, and the handler below reads replies in that same
                        // order.
                        byte[] data = new byte[6];
                        data[0] = (byte) scheduleInfo.shour;
                        data[1] = (byte) scheduleInfo.sminute;
                        data[2] = (byte) scheduleInfo.startScheduleID.getValue();
                        data[3] = (byte) scheduleInfo.ehour;
                        data[4] = (byte) scheduleInfo.eminute;
                        data[5] = (byte) scheduleInfo.endScheduleID.getValue();
                        // In 12-hour mode the hour goes out in 24-hour form, e.g. 3 PM as 15, 12 PM
                        // as 12 and 12 AM as 0.
                        if (!scheduleInfo.is24) {//12小时模式
                            data[0] = (byte) (scheduleInfo.shour % 12 + (scheduleInfo.issAm ? 0 : 12));
                            data[3] = (byte) (scheduleInfo.ehour % 12 + (scheduleInfo.iseAm ? 0 : 12));
                        }
                        // The command byte is infoId minus 0x80, cast to a byte, e.g. infoId 0
                        // gives -128 (0x80) and infoId 7 gives -121 (0x87).
                        BluetoothService.sendData(new InstructionEntity((byte) (scheduleInfo.infoId - 0x80), data).getBuffer());
                        scheduleAdapter.nodifyData(scheduleInfoList);
                    }
                }, scheduleInfo);
                dialog.show();
            }
        });
        // The list and adapter must exist before initData runs, since it fills the list and calls
        // the adapter.
        scheduleInfoList = new ArrayList<>();
        scheduleAdapter = new ScheduleAdapter(getActivity());
        listView.setAdapter(scheduleAdapter);
        initData();
        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Resets all 8 slots to defaults; it returns early if the view and list haven't been created
     * yet.
     */
    public void initData() {
        if (scheduleInfoList == null) {
            return;
        }
        scheduleInfoList.clear();
        // The phone's 12/24-hour setting at this moment decides how each default hour is stored.
        boolean is24 = TimeUtil.is24(getContext());
        for (int i = 0; i < 8; i++) {
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            scheduleInfo.infoId = i;
            // In 12-hour mode the default is 12 with AM set, which the send path turns into hour
            // 0.
            if (!is24) {
                scheduleInfo.shour = 12;
                scheduleInfo.ehour = 12;
            }
            scheduleInfo.issAm = true;
            scheduleInfo.iseAm = true;
            scheduleInfo.is24 = is24;
            // Both ends start as SUBCMD_FUNC_NOT, with their display strings taken from
            // ScheduleInfo.idToStr.
            scheduleInfo.startScheduleID = DeviceInfo.SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT;
            scheduleInfo.startSchedule = ScheduleInfo.idToStr(scheduleInfo.startScheduleID);
            scheduleInfo.endScheduleID = DeviceInfo.SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT;
            scheduleInfo.endSchedule = ScheduleInfo.idToStr(scheduleInfo.endScheduleID);
            scheduleInfoList.add(scheduleInfo);
        }
        scheduleAdapter.nodifyData(scheduleInfoList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState event) {
        switch (event) {
            case CONNECTED://连接上
                break;
            case CONNECTING://连接中
                break;
            case DISCONNECTED://断开连接
                break;
            case DISCONNECTING://正在断开连接
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerInstruction(InstructionEntity instructionEntity) {
        try {

            switch (instructionEntity.getCommandCode()) {
                case CMD_ALARM_GET_TIME_MODE:
                case CMD_ALARM_GET_TIME_MODE_1:
                case CMD_ALARM_GET_TIME_MODE_2:
                case CMD_ALARM_GET_TIME_MODE_3:
                case CMD_ALARM_GET_TIME_MODE_4:
                case CMD_ALARM_GET_TIME_MODE_5:
                case CMD_ALARM_GET_TIME_MODE_6:
                case CMD_ALARM_GET_TIME_MODE_7: {
                    ScheduleInfo scheduleInfo = new ScheduleInfo();
                    byte[] data = instructionEntity.getCommandContent();
                    // The slot index is the command code plus 0x70, so only codes worth -0x70
                    // through -0x69 land in slots 0 to 7; any other code makes set throw, the
                    // exception is caught below, and no slot changes.
                    scheduleInfo.infoId = instructionEntity.getCommandCode() + 0x70;//90-70
                    scheduleInfo.shour = data[0];//小时
                    scheduleInfo.sminute = data[1];//分钟
                    // Payload bytes 2 and 5 pass through SUBCMD_ALARM_TYPE_E.valueOf, and their
                    // display strings are derived again from the result.
                    scheduleInfo.startScheduleID = DeviceInfo.SUBCMD_ALARM_TYPE_E.valueOf(data[2]);
                    scheduleInfo.startSchedule = ScheduleInfo.idToStr(scheduleInfo.startScheduleID);
                    scheduleInfo.ehour = data[3];//小时
                    scheduleInfo.eminute = data[4];//分钟
                    scheduleInfo.endScheduleID = DeviceInfo.SUBCMD_ALARM_TYPE_E.valueOf(data[5]);
                    scheduleInfo.endSchedule = ScheduleInfo.idToStr(scheduleInfo.endScheduleID);
                    // The phone's current 12/24-hour setting decides the conversion. An hour of 12
                    // or above becomes PM with 12 subtracted, e.g. 15 becomes 3 PM, a lower hour
                    // stays AM, and hour 0 of either half shows as 12.
                    boolean is24 = TimeUtil.is24(getContext());
                    if (!is24) {//12小时模式
                        if (scheduleInfo.shour >= 12) {
                            scheduleInfo.issAm = false;
                            scheduleInfo.shour = scheduleInfo.shour - 12;
                        } else {
                            scheduleInfo.issAm = true;
                        }
                        if (scheduleInfo.shour == 0) {
                            scheduleInfo.shour = 12;
                        }
                        if (scheduleInfo.ehour >= 12) {
                            scheduleInfo.iseAm = false;
                            scheduleInfo.ehour = scheduleInfo.ehour - 12;
                        } else {
                            scheduleInfo.iseAm = true;
                        }
                        if (scheduleInfo.ehour == 0) {
                            scheduleInfo.ehour = 12;
                        }
                    }
                    // Storing the mode on the slot lets the send path convert the hours back with
                    // the same setting.
                    scheduleInfo.is24 = is24;
                    // The whole entry is replaced and then pushed to the adapter, so an open edit
                    // holds an older object.
                    scheduleInfoList.set(scheduleInfo.infoId, scheduleInfo);
                    scheduleAdapter.nodifyData(scheduleInfoList);
                }
                break;
            }


        } catch (Exception e) {
            // A short payload or an index outside 0 to 7 ends up here, and the list is left as it
            // was.
            e.printStackTrace();
        }
    }

}
