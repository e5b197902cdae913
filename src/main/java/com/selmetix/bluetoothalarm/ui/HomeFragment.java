/*
 * Drives the home screen of a Bluetooth alarm clock. It lists scanned devices, starts a connection
 * when one is tapped, and sends time-sync, mode and reset commands through BluetoothService.
 * Connection states and device replies arrive over EventBus on the main thread as
 * RxBleConnectionState and InstructionEntity events, and the handlers update the shared
 * DataApplication.deviceInfo before redrawing. nodifyInfoView is the main redraw path, reading
 * connection state, operate mode and time from that shared object. isConnecting, isSyncing and
 * connectTimer carry state from a user action to the event that later answers it.
 */
package com.selmetix.bluetoothalarm.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.polidea.rxandroidble2.RxBleConnection;
import com.selmetix.bluetoothalarm.R;
import com.selmetix.bluetoothalarm.adapter.DeviceAdapter;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bean.TimeInfo;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothEvent;
import com.selmetix.bluetoothalarm.bluetooth.BluetoothType;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.data.DataApplication;
import com.selmetix.bluetoothalarm.service.BluetoothService;
import com.selmetix.bluetoothalarm.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.leefeng.promptlibrary.PromptDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_MODE;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_GET_TIME;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_REST;
import static com.selmetix.bluetoothalarm.bluetooth.BluetoothConstants.CMD_ALARM_SET_TIME;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View baseView;
    private ImageView home_auto_image;
    private TextView home_auto_text;
    private ImageView home_off_image;
    private TextView home_off_text;
    private ImageView home_on_image;
    private TextView home_on_text;
    private Button connectBtn;
    private TextView timeText;
    private TextView weekText;
    private TextView dayText;
    /**
     * Indexed by list position in the item click handler, so it must hold the same entries, in the
     * same order, as were last passed to deviceAdapter.nodifyData.
     */
    public List<DeviceInfo> deviceInfoList;
    public DeviceAdapter deviceAdapter;
    private ListView ble_device_list;
    private HomeActivity mContext;
    /**
     * Device picked in connect(); the CONNECTED handler hands it to application.initData, so it
     * has to be set before that event arrives.
     */
    private DeviceInfo choseInfo;
    /**
     * True from connect() or a CONNECTING event until a CONNECTED, DISCONNECTED or DISCONNECTING
     * event; while it is true, connect() returns at once, so a second tap can't start a parallel
     * attempt.
     */
    private boolean isConnecting;
    private PromptDialog promptDialog;
    /**
     * Set when a time sync is sent, so that the next CMD_ALARM_GET_TIME reply is skipped once; any
     * instruction that gets past that check, or a DISCONNECTED event, clears it.
     */
    private boolean isSyncing;
    /**
     * Non-null only while a connection timeout is pending; the timeout task and both the CONNECTED
     * and DISCONNECTED handlers cancel it and set it back to null.
     */
    private Timer connectTimer;
    private AlertDialog gpsDialog;

    /**
     * Registers with EventBus at construction, before onCreateView has run, so the handlers below
     * can be called while the view fields they write to are still null.
     */
    public HomeFragment(HomeActivity mContext) {
        this.mContext = mContext;
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // baseView must be assigned before the setOnClickListener calls, because that helper looks
        // each id up inside baseView.
        baseView = inflater.inflate(R.layout.fg_home, container, false);
        setOnClickListener(R.id.syncBtn);
        setOnClickListener(R.id.scanBtn);
        setOnClickListener(R.id.connectBtn);
        setOnClickListener(R.id.menu_on_lay);
        setOnClickListener(R.id.menu_off_lay);
        setOnClickListener(R.id.menu_auto_lay);
        setOnClickListener(R.id.resetBtn);

        connectBtn = baseView.findViewById(R.id.connectBtn);
        timeText = baseView.findViewById(R.id.timeText);
        weekText = baseView.findViewById(R.id.weekText);
        dayText = baseView.findViewById(R.id.dayText);

        home_auto_text = baseView.findViewById(R.id.home_auto_text);
        home_off_text = baseView.findViewById(R.id.home_off_text);
        home_on_text = baseView.findViewById(R.id.home_on_text);


        home_auto_image = baseView.findViewById(R.id.home_auto_image);
        home_off_image = baseView.findViewById(R.id.home_off_image);
        home_on_image = baseView.findViewById(R.id.home_on_image);

        ble_device_list = baseView.findViewById(R.id.deviceListView);
        // A fresh empty list and adapter are made each time the view is created; passing the empty
        // list to nodifyData starts the device list blank.
        deviceInfoList = new ArrayList<>();
        deviceAdapter = new DeviceAdapter(getActivity());
        ble_device_list.setAdapter(deviceAdapter);
        deviceAdapter.nodifyData(deviceInfoList);
        ble_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every entry is unmarked first, so at most one stays chosen; the size check keeps
                // an empty list from being indexed.
                for (int i = 0; i < deviceInfoList.size(); i++) {
                    deviceInfoList.get(i).ischosed = false;
                }
                if (deviceInfoList.size() > 0) {
                    DeviceInfo deviceInfo = deviceInfoList.get(position);
                    deviceInfo.ischosed = true;
                    connect(deviceInfo);
                }


            }
        });
        return baseView;
    }

    /**
     * Setting the field to null makes a second call a no-op, e.g. when the timeout has already
     * dismissed the dialog and a DISCONNECTED event follows.
     */
    private void disPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }

    }

    private void setOnClickListener(int viewId) {
        View view = baseView.findViewById(viewId);
        view.setOnClickListener(this);
    }


    /**
     * Empties the device list and pushes the empty list to the adapter so the screen matches.
     */
    public void clearView() {
        deviceInfoList.clear();
        deviceAdapter.nodifyData(deviceInfoList);
    }


    /**
     * Starts one connection attempt: it refuses while another attempt runs or a device is already
     * connected, shows a loading dialog, asks the service over EventBus to stop scanning and
     * connect, then arms a timeout that tells the user if no connection state ends the attempt
     * first.
     */
    public void connect(DeviceInfo deviceInfo) {
        if (isConnecting) {
            return;
        }
        DataApplication application = DataApplication.getInstance();
        if (application.deviceInfo.isConnected) {
            Toast.makeText(mContext, "Connected", Toast.LENGTH_LONG).show();
            return;
        }
        choseInfo = deviceInfo;
        choseInfo.ischosed = true;
        promptDialog = new PromptDialog(getActivity());
        promptDialog.showLoading("Connecting...");
        isConnecting = true;
        // STOPSCAN is posted before CONNECT, so subscribers receive the scan stop first.
        EventBus.getDefault().post(new BluetoothEvent(BluetoothType.STOPSCAN));
        BluetoothEvent bluetoothEvent = new BluetoothEvent(BluetoothType.CONNECT);
        bluetoothEvent.setScanResult(choseInfo.scanResult);
        EventBus.getDefault().post(bluetoothEvent);
        // A new Timer is made for each attempt, so connectTimer always refers to the attempt in
        // progress.
        connectTimer = new Timer();
        TimerTask connectTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectTimer != null) {
                            connectTimer.cancel();
                            connectTimer = null;
                        }
                        mContext.stopTimer();
                        disPromptDialog();
                        new AlertDialog.Builder(mContext).setTitle(getString(R.string.disconnect)).setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setMessage(R.string.ble_sreach_btn_text_1).create().show();
                    }
                });

            }
        };
        // The first run comes after 10 s and then every 2 s, but the UI step cancels the timer
        // when it runs, which stops the repeats. A CONNECTED or DISCONNECTED event within 10 s
        // cancels it before it ever fires.
        connectTimer.schedule(connectTask, 10000, 2000);

    }

    @Override
    public void onClick(View v) {
        // Every action except scan and disconnect first checks the shared isConnected flag and
        // only shows a toast when there is no link.
        DataApplication application = DataApplication.getInstance();
        switch (v.getId()) {
            case R.id.scanBtn:
                if (application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                deviceInfoList.clear();
                deviceAdapter.nodifyData(deviceInfoList);
                // The list is cleared before the activity starts a new search, so entries from an
                // earlier scan don't stay next to new results.
                mContext.sreachDevice();

                break;
            case R.id.connectBtn:
                if (application.deviceInfo.isConnected) {
                    // The flag is dropped and the screen redrawn before DISCONNECT is posted, so
                    // the button shows the new state without waiting for the DISCONNECTED event;
                    // when not connected the button does nothing.
                    application.deviceInfo.isConnected = false;
                    nodifyInfoView();
                    EventBus.getDefault().post(new BluetoothEvent(BluetoothType.DISCONNECT));
                }
                break;
            case R.id.syncBtn: {
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                // initTime is called first so that the payload carries the phone's current time.
                // For example, 14:05:30 on a Wednesday in 24-hour mode goes out as 14, 5, 30, 3,
                // 0, 0.
                application.initTime();//当前时间处理
                TimeInfo timeInfo = application.deviceInfo.timeInfo;
                // Week goes out as stored, 0 for Sunday to 6 for Saturday. Byte 4 is 0 for 24-hour
                // and 1 for 12-hour, and byte 5 is 0 for AM and 1 for PM.
                byte data[] = new byte[6];
                data[0] = (byte) timeInfo.hour;//0小时 1分钟 2秒 3 周 4 12小时或者24小时 5 am或pm
                data[1] = (byte) timeInfo.minute;
                data[2] = (byte) timeInfo.second;
                data[3] = (byte) timeInfo.week;
                data[4] = (byte) (timeInfo.is24h ? 0 : 1);
                data[5] = (byte) (timeInfo.isAm ? 0 : 1);
                // Set before sending, so the device's CMD_ALARM_GET_TIME answer to this sync is
                // swallowed by handlerInstruction instead of overwriting the time just sent.
                isSyncing = true;
                BluetoothService.sendData(new InstructionEntity(CMD_ALARM_SET_TIME, data).getBuffer());
                nodifyInfoView();
                Toast.makeText(mContext, "Cmd Sended", Toast.LENGTH_LONG).show();


            }
            break;
            case R.id.menu_auto_lay: {
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                // Each mode button stores the new operateType locally, sends its own command byte
                // with an empty payload and redraws at once, without waiting for any reply.
                application.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.AUTO;
                BluetoothService.sendData(new InstructionEntity((byte) 0xa0, new byte[0]).getBuffer());
                nodifyInfoView();

            }
            break;

            case R.id.menu_off_lay: {
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                application.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.OFF;
                BluetoothService.sendData(new InstructionEntity((byte) 0xa1, new byte[0]).getBuffer());
                nodifyInfoView();
            }
            break;

            case R.id.menu_on_lay: {
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                application.deviceInfo.operateType = DeviceInfo.SUBCMD_ALARM_OPERATE_E.ON;
                BluetoothService.sendData(new InstructionEntity((byte) 0xa2, new byte[0]).getBuffer());
                nodifyInfoView();

            }
            break;
            case R.id.resetBtn: {
                if (!application.deviceInfo.isConnected) {
                    Toast.makeText(mContext, "Not Connected", Toast.LENGTH_LONG).show();
                    return;
                }
                // Local device data is reset and redrawn before CMD_ALARM_REST goes out, so the
                // screen shows the reset state straight away.
                application.initData(application.deviceInfo);
                nodifyInfoView();
                Toast.makeText(mContext, "Cmd Sended", Toast.LENGTH_LONG).show();
                BluetoothService.sendData(new InstructionEntity(CMD_ALARM_REST, new byte[0]).getBuffer());

            }
            break;
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, so changes made to the shared deviceInfo while the fragment was
        // hidden show up.
        nodifyInfoView();
    }

    /**
     * Rebuilds the whole info panel from DataApplication.deviceInfo, covering the connect button's
     * text and color, the three mode icons and the time fields.
     */
    private void nodifyInfoView() {
        DataApplication application = DataApplication.getInstance();
        if (application.deviceInfo.isConnected) {
            connectBtn.setText("Connected");
            connectBtn.setTextColor(mContext.getResources().getColor(R.color.blueColor));
        } else {
            connectBtn.setText("Not Connected");
            connectBtn.setTextColor(mContext.getResources().getColor(R.color.color_red_5));
        }

        // All three modes are first drawn unselected, so only the mode in operateType is
        // highlighted afterwards; any other value leaves all three unselected.
        home_auto_image.setImageResource(R.mipmap.alarm);
        home_off_image.setImageResource(R.mipmap.close);
        home_on_image.setImageResource(R.mipmap.close);


        home_auto_text.setTextColor(getContext().getColor(R.color.color_game_pause));
        home_off_text.setTextColor(getContext().getColor(R.color.color_game_pause));
        home_on_text.setTextColor(getContext().getColor(R.color.color_game_pause));
        switch (application.deviceInfo.operateType) {
            case ON:
                // ON and OFF both use the close_chose icon, and only AUTO uses alarm_chose.
                home_on_image.setImageResource(R.mipmap.close_chose);
                home_on_text.setTextColor(getContext().getColor(R.color.colorPrimary));
                break;
            case OFF:
                home_off_image.setImageResource(R.mipmap.close_chose);
                home_off_text.setTextColor(getContext().getColor(R.color.colorPrimary));
                break;
            case AUTO:
                home_auto_image.setImageResource(R.mipmap.alarm_chose);
                home_auto_text.setTextColor(getContext().getColor(R.color.colorPrimary));
                break;
            default:
                break;
        }
        showTime(application.deviceInfo.timeInfo);
    }

    private void showTime(TimeInfo timeInfo) {
        String timeStr;
        // Hour and minute are joined with a hyphen and padded to two digits. For example, hour 7
        // and minute 5 in 12-hour PM mode show as "07-05 PM", and in 24-hour mode as "07-05".
        timeStr = String.format("%02d", timeInfo.hour) + "-" + String.format("%02d", timeInfo.minute);
        if (!timeInfo.is24h) {
            if (timeInfo.isAm) {
                timeStr += " AM";
            } else {
                timeStr += " PM";
            }
        }
        timeText.setText(timeStr);
        dayText.setText(String.format("%02d", timeInfo.month) + "-" + String.format("%02d", timeInfo.day));
        String weekName = "";
        // Weeks count 0 for Sunday to 6 for Saturday; any other value leaves the week label empty.
        switch (timeInfo.week) {
            case 0:
                weekName = "Sunday";
                break;
            case 1:
                weekName = "Monday";
                break;
            case 2:
                weekName = "Tuesday";
                break;
            case 3:
                weekName = "Wednesday";
                break;
            case 4:
                weekName = "Thursday";
                break;
            case 5:
                weekName = "Friday";
                break;
            case 6:
                weekName = "Saturday";
                break;
        }
        weekText.setText(weekName);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RxBleConnection.RxBleConnectionState event) {
        switch (event) {
            case CONNECTED://连接上
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                isConnecting = false;
                disPromptDialog();
                DataApplication application = DataApplication.getInstance();
                // isConnected is written after initData(choseInfo), so it lands on whatever
                // deviceInfo that call leaves in place.
                application.initData(choseInfo);
                application.deviceInfo.isConnected = true;
                nodifyInfoView();

                break;
            case CONNECTING://连接中
                // Also blocks connect() while the library reports a connection in progress.
                isConnecting = true;
                break;
            case DISCONNECTED://断开连接
                if (connectTimer != null) {
                    connectTimer.cancel();
                    connectTimer = null;
                }
                disPromptDialog();
                // Clears isSyncing so that a time reply after a reconnect isn't skipped because of
                // a sync sent over the old link.
                isSyncing = false;
                isConnecting = false;
                DataApplication.getInstance().deviceInfo.isConnected = false;
                nodifyInfoView();
                break;
            case DISCONNECTING://正在断开连接
                // Only clears the attempt flag; the full cleanup waits for DISCONNECTED.
                isConnecting = false;
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerInstruction(InstructionEntity instructionEntity) {
        try {
            switch (instructionEntity.getCommandCode()) {
                case CMD_ALARM_GET_TIME://同步时间
                    if (isSyncing) {//如果是同步时间，则不做处理
                        isSyncing = false;
                        return;
                    }
                    // The date fields come from the phone's clock and only the time fields come
                    // from the device.
                    TimeInfo timeInfo = new TimeInfo();
                    timeInfo.year = TimeUtil.getCurYear();
                    timeInfo.month = TimeUtil.getCurMonth();
                    timeInfo.day = TimeUtil.getCurDay();
                    byte[] datas = instructionEntity.getCommandContent();
                    // Payload byte 2 (seconds) is not read, so the seconds field of the new
                    // TimeInfo keeps its initial value.
                    timeInfo.hour = datas[0];
                    timeInfo.minute = datas[1];
                    // The clock counts the week as stored here, 0 for Sunday to 6 for Saturday.
                    timeInfo.week = datas[3];
                    timeInfo.is24h = datas[4] == 0;
                    timeInfo.isAm = datas[5] == 0;
                    // The shared timeInfo is replaced whole, so the next sync or redraw uses the
                    // device's reported time.
                    DataApplication.getInstance().deviceInfo.timeInfo = timeInfo;
                    showTime(timeInfo);
                    break;
                case CMD_ALARM_GET_MODE://重制
                    // The reply's payload is not read; the screen is only redrawn from the
                    // operateType already stored.
                    nodifyInfoView();
                    break;
            }
            // Runs after every command that doesn't return early, so whatever instruction comes
            // next after a sync clears the flag.
            isSyncing = false;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
