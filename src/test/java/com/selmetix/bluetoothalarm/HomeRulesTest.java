/*
 * Checks the rules under the home screen: how BluetoothService splits the clock's notifications
 * into frames, which toast each scan error brings, the prompts after timeouts, and how 12-hour
 * time is read from and written to the clock. ModeFrames listens on the default EventBus for
 * frames the service posts. The test that registers it unregisters it in a finally block, since
 * the bus outlives the test.
 */
package com.selmetix.bluetoothalarm;

import static com.selmetix.bluetoothalarm.Phone.text;
import static com.selmetix.bluetoothalarm.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.polidea.rxandroidble2.exceptions.BleScanException;
import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bluetooth.ScanResuleEvent;
import com.selmetix.bluetoothalarm.bluetooth.instruction.InstructionEntity;
import com.selmetix.bluetoothalarm.clock.AlarmClockStandIn;
import com.selmetix.bluetoothalarm.ui.HomeActivity;
import com.selmetix.bluetoothalarm.util.ByteUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules that the home screen's jobs rest on: frames cut from notifications, errors, timeouts, 12-hour time. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    /** Records the mode frames that the service posts. */
    public static class ModeFrames {
        /**
         * Content bytes of every posted frame whose command code is 0xB0, in arrival order.
         */
        public final List<byte[]> contents = new ArrayList<>();

        @Subscribe
        public void onFrame(InstructionEntity frame) {
            if (frame.getCommandCode() == (byte) 0xB0) {
                contents.add(frame.getCommandContent());
            }
        }
    }

    @Test
    public void theServiceCutsFramesAtTheNextStartMarker() throws Exception {
        phone.connected();
        ModeFrames frames = new ModeFrames();
        EventBus.getDefault().register(frames);
        try {
            // These two writes make up one frame, yet nothing is posted until a later start marker
            // arrives, so after 300 ms the list is still empty.
            phone.clock.send(ByteUtil.hexStringToByteArray("7FA603B0"));
            phone.clock.send(ByteUtil.hexStringToByteArray("00B0"));
            Phone.pause(300);
            assertTrue(frames.contents.isEmpty());
            // This notification completes the held frame and carries two more; the trailing start
            // marker releases the third, giving contents 0, 1 and 2.
            phone.clock.send(ByteUtil.hexStringToByteArray("7FA603B001B17FA603B002B27FA6"));
            waitFor(() -> frames.contents.size() == 3, 2000);
            assertArrayEquals(new byte[][]{{0}, {1}, {2}}, frames.contents.toArray(new byte[0][]));
            // The last mode frame, content 2, leaves the operate type at ON.
            assertEquals(DeviceInfo.SUBCMD_ALARM_OPERATE_E.ON, phone.app.deviceInfo.operateType);
        } finally {
            EventBus.getDefault().unregister(frames);
        }
    }

    @Test
    public void scanErrorsShowTheirToasts() throws Exception {
        phone.allowPermissions().bluetoothOn().runService();
        HomeActivity home = phone.open(new Intent(phone.app, HomeActivity.class));
        // Each pair is a BleScanException reason and the toast it should bring; internal error and
        // throttle share one message. Bluetooth disabled comes last and also starts the request to
        // turn Bluetooth on, which is checked after the loop.
        int[][] reasons = {{BleScanException.BLUETOOTH_NOT_AVAILABLE, R.string.bluetooth_errorTip_4},
                {BleScanException.LOCATION_PERMISSION_MISSING, R.string.bluetooth_errorTip_2},
                {BleScanException.LOCATION_SERVICES_DISABLED, R.string.bluetooth_errorTip_3},
                {BleScanException.SCAN_FAILED_INTERNAL_ERROR, R.string.bluetooth_errorTip_7},
                {BleScanException.UNDOCUMENTED_SCAN_THROTTLE, R.string.bluetooth_errorTip_7},
                {BleScanException.BLUETOOTH_DISABLED, R.string.bluetooth_errorTip_1}};
        for (int[] reason : reasons) {
            EventBus.getDefault().post(new ScanResuleEvent(new BleScanException(reason[0])));
            waitFor(() -> home.getString(reason[1]).equals(ShadowToast.getTextOfLatestToast()), 1000);
        }
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        // An already-started scan error must show no toast, so the toast count is compared before
        // and after.
        int shown = ShadowToast.shownToastCount();
        EventBus.getDefault().post(new ScanResuleEvent(new BleScanException(BleScanException.SCAN_FAILED_ALREADY_STARTED)));
        Phone.pause(200);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void noClockInThirtySecondsEndsInTheExitPrompt() throws Exception {
        phone.allowPermissions().bluetoothOn().runService();
        HomeActivity home = phone.launch();
        // No clock is in range: nothing appears in the first 25 seconds, and the exit prompt must
        // come within the next 8.
        Phone.pause(25000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 8000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.bluetooth_errorTip_8), shadowOf(prompt).getMessage());
    }

    @Test
    public void aClockThatDoesNotAnswerEndsInTheDisconnectDialog() throws Exception {
        // The swallowed GATT connection leaves the app showing Connecting...; the disconnect
        // dialog must follow no sooner than nine seconds later.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AlarmClockStandIn.MAC)).setGattConnectionInterceptor(gatt -> { });
        HomeActivity home = phone.start();
        waitFor(() -> Phone.texts(home.getWindow().getDecorView(), new ArrayList<>()).contains("Connecting..."), 6000);
        long connecting = System.currentTimeMillis();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 12000);
        assertTrue(System.currentTimeMillis() - connecting >= 9000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.disconnect), shadowOf(dialog).getTitle());
        assertEquals(home.getString(R.string.ble_sreach_btn_text_1), shadowOf(dialog).getMessage());
    }

    @Test
    public void twelveHourTimeGoesOutAndComesInWithItsHalfOfTheDay() throws Exception {
        ShadowSettings.set24HourTimeFormat(false);
        // The fields are hour, minute, second, week, 12-hour flag and PM flag, so 3, 5, 0, 1, 1, 1
        // is 3:05 PM on Monday, shown as 03-05 PM.
        phone.clock.time = new byte[]{3, 5, 0, 1, 1, 1};
        HomeActivity home = phone.connected();
        assertEquals("03-05 PM", text(home, R.id.timeText));
        assertEquals("Monday", text(home, R.id.weekText));

        // The phone's clock at noon.
        TimeZone zone = TimeZone.getDefault();
        // Sets a zone whose offset moves the local hour to noon: at 15:00 UTC the offset is (12 -
        // 15) hours, so local time reads 12:xx.
        TimeZone.setDefault(new SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)) * 3600000, "Noon"));
        try {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            home.findViewById(R.id.syncBtn).performClick();
            waitFor(() -> phone.clock.lastFrame(0x60) != null, 3000);
            byte[] sent = phone.clock.time;
            // Hours go out on a 1 to 12 scale, so 12 stays 12 rather than 0 and 13 becomes 1.
            // sent[4] of 1 marks 12-hour mode, and sent[5] is 1 from noon on.
            assertEquals(hour % 12 == 0 ? 12 : hour % 12, sent[0]);
            assertEquals(1, sent[4]);
            assertEquals(hour >= 12 ? 1 : 0, sent[5]);
        } finally {
            // Restoring the default zone keeps later tests on the real time.
            TimeZone.setDefault(zone);
        }
    }
}
