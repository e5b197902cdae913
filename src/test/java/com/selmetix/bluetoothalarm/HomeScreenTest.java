/*
 * Exercises the home screen against the clock model held by Phone. It covers searching,
 * connecting, the queries sent on connect, time sync, the three alarm modes, reset, and
 * disconnects from either side. It also covers the prompts when Bluetooth is off or permissions
 * are refused. Most tests start from phone.connected(), which waits until the app is connected,
 * has written four frames and shows the clock's time. Frames the clock received are read through
 * clock.frames and lastFrame, and code picks the command byte out of a written frame.
 */
package com.selmetix.bluetoothalarm;

import static com.selmetix.bluetoothalarm.Phone.text;
import static com.selmetix.bluetoothalarm.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bean.TimeInfo;
import com.selmetix.bluetoothalarm.clock.AlarmClockStandIn;
import com.selmetix.bluetoothalarm.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

/** Jobs 3 to 8: the home screen against the alarm clock stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    private static ListView deviceList(Activity home) {
        return home.findViewById(R.id.deviceListView);
    }

    private static void click(Activity home, int id) {
        home.findViewById(id).performClick();
    }

    /** The mode whose icon and text show it as chosen, or null. */
    private static String chosenMode(Activity home) {
        String chosen = null;
        // Each row is a mode's image view, label and chosen icon; OFF and ON share one chosen
        // icon, so the label text tells them apart.
        int[][] modes = {{R.id.home_auto_image, R.id.home_auto_text, R.mipmap.alarm_chose},
                {R.id.home_off_image, R.id.home_off_text, R.mipmap.close_chose},
                {R.id.home_on_image, R.id.home_on_text, R.mipmap.close_chose}};
        for (int[] mode : modes) {
            ImageView image = home.findViewById(mode[0]);
            TextView label = home.findViewById(mode[1]);
            boolean iconChosen = shadowOf(image.getDrawable()).getCreatedFromResId() == mode[2];
            boolean textChosen = label.getCurrentTextColor() == home.getColor(R.color.colorPrimary);
            // Icon and colour must agree for every mode, and at most one mode may be chosen; the
            // result is that mode's label, or null when none is.
            assertEquals(iconChosen, textChosen);
            if (iconChosen) {
                assertNull(chosen);
                chosen = label.getText().toString();
            }
        }
        return chosen;
    }

    @Test
    public void searchFindsOnlyTheClockAndScanWhileConnectedSaysSo() throws Exception {
        phone.allowPermissions().bluetoothOn().runService();
        HomeActivity home = phone.launch();
        // With no clock in range, a tapped search lists nothing; the clock comes in range 1.5 s
        // later and must then be listed.
        Phone.pause(1500);
        click(home, R.id.scanBtn);
        assertEquals(0, deviceList(home).getCount());
        Phone.pause(1500);
        phone.clock.comeInRange();
        waitFor(() -> deviceList(home).getCount() == 1, 5000);
        assertEquals(AlarmClockStandIn.NAME, ((DeviceInfo) deviceList(home).getItemAtPosition(0)).deviceName);

        // The app connects to the found clock on its own; searching again while connected only
        // toasts Connected and leaves the one-entry list.
        waitFor(() -> phone.app.deviceInfo.isConnected && phone.clock.frames.size() >= 4, 10000);
        click(home, R.id.scanBtn);
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertEquals(1, deviceList(home).getCount());
    }

    @Test
    public void connectAsksTheClockForModeAndTime() throws Exception {
        // Mode 1 shows as OFF. Time 7, 30, 0, 6, 0, 0 is 07:30:00 on Saturday (week 6) with the
        // 24-hour flag 0, so it shows 07-30 with no AM or PM.
        phone.clock.mode = 1;
        phone.clock.time = new byte[]{7, 30, 0, 6, 0, 0};
        HomeActivity home = phone.connected();
        assertEquals("Connected", text(home, R.id.connectBtn));
        // On connect, the app writes two 0xB0 frames and then two 0x70 frames, in that order.
        assertEquals(Arrays.asList(0xB0, 0xB0, 0x70, 0x70), Arrays.asList(code(0), code(1), code(2), code(3)));
        assertEquals("OFF", chosenMode(home));
        assertEquals("07-30", text(home, R.id.timeText));
        assertEquals("Saturday", text(home, R.id.weekText));
        Calendar today = Calendar.getInstance();
        // The date text comes from the phone, not the clock, as month-day with two digits each.
        assertEquals(String.format("%02d-%02d", today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                text(home, R.id.dayText));
    }

    private int code(int index) {
        // The fourth byte of a written frame, masked to 0 to 255, is its command code.
        return phone.clock.frames.get(index)[3] & 0xFF;
    }

    @Test
    public void syncSendsThePhonesTime() throws Exception {
        HomeActivity home = phone.connected();
        click(home, R.id.syncBtn);
        waitFor(() -> phone.clock.lastFrame(0x60) != null, 3000);
        TimeInfo sent = phone.app.deviceInfo.timeInfo;
        // The clock receives the sync as hour, minute, second and week, then 0 for 24-hour or 1
        // for 12-hour, then 0 for AM or 1 for PM.
        assertArrayEquals(new byte[]{(byte) sent.hour, (byte) sent.minute, (byte) sent.second, (byte) sent.week,
                (byte) (sent.is24h ? 0 : 1), (byte) (sent.isAm ? 0 : 1)}, phone.clock.time);
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1, sent.week);
        // The time text adds AM or PM only in 12-hour mode, for example 09-15 PM, against 21-15 in
        // 24-hour mode.
        assertEquals(String.format("%02d-%02d", sent.hour, sent.minute) + (sent.is24h ? "" : sent.isAm ? " AM" : " PM"),
                text(home, R.id.timeText));
        assertEquals("Cmd Sended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alarmModeButtonsSetTheClocksMode() throws Exception {
        HomeActivity home = phone.connected();
        // A freshly connected clock shows ON. Each button sends command 0xA0 plus its mode, so
        // AUTO sends 0xA0, OFF 0xA1 and ON 0xA2, and the clock's mode follows.
        assertEquals("ON", chosenMode(home));
        int[] buttons = {R.id.menu_auto_lay, R.id.menu_off_lay, R.id.menu_on_lay};
        String[] labels = {"AUTO", "OFF", "ON"};
        for (int mode = 0; mode < 3; mode++) {
            click(home, buttons[mode]);
            assertEquals(labels[mode], chosenMode(home));
            int sent = mode;
            waitFor(() -> phone.clock.mode == sent && phone.clock.lastFrame(0xA0 + sent) != null, 3000);
        }
    }

    @Test
    public void resetSendsE0AndShowsNoMode() throws Exception {
        HomeActivity home = phone.connected();
        // Reset clears the chosen mode at once, before the 0xE0 frame reaches the clock;
        // afterwards the clock's mode is 0 and slots[3] holds six zero bytes.
        click(home, R.id.resetBtn);
        assertNull(chosenMode(home));
        assertEquals("Cmd Sended", ShadowToast.getTextOfLatestToast());
        waitFor(() -> phone.clock.lastFrame(0xE0) != null, 3000);
        assertEquals(0, phone.clock.mode);
        assertArrayEquals(new byte[6], phone.clock.slots[3]);
    }

    @Test
    public void connectButtonDisconnects() throws Exception {
        HomeActivity home = phone.connected();
        click(home, R.id.connectBtn);
        assertEquals("Not Connected", text(home, R.id.connectBtn));
        // The app-side disconnect must close the GATT link; after that, a mode tap only toasts Not
        // Connected and writes nothing for 1.5 s.
        waitFor(() -> !shadowOf(shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AlarmClockStandIn.MAC))
                .getBluetoothGatts().get(0)).isConnected(), 5000);
        int written = phone.clock.frames.size();
        click(home, R.id.menu_auto_lay);
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());
        Phone.pause(1500);
        assertEquals(written, phone.clock.frames.size());
    }

    @Test
    public void clockSideDisconnectOffersANewSearch() throws Exception {
        HomeActivity home = phone.connected();
        phone.clock.disconnect();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // When the clock drops the link, the app shows the disconnect message, marks itself not
        // connected and updates the button.
        assertEquals(home.getString(R.string.disconnect), shadowOf(dialog).getMessage());
        assertEquals("Not Connected", text(home, R.id.connectBtn));
        assertFalse(phone.app.deviceInfo.isConnected);

        int written = phone.clock.frames.size();
        // Confirming clears the list, searches again and reconnects, which writes four more frames
        // and lists the clock again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> deviceList(home).getCount() == 0, 1000);
        waitFor(() -> phone.app.deviceInfo.isConnected && phone.clock.frames.size() >= written + 4, 15000);
        assertEquals(1, deviceList(home).getCount());
        assertEquals("Connected", text(home, R.id.connectBtn));
    }

    @Test
    public void tappingAListedClockConnectsToIt() throws Exception {
        HomeActivity home = phone.connected();
        phone.clock.disconnect();
        waitFor(() -> !phone.app.deviceInfo.isConnected && ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        // After the dialog is dismissed, the entry still listed at position 0 connects again,
        // showing Connecting... and writing four more frames.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        int written = phone.clock.frames.size();
        deviceList(home).performItemClick(null, 0, 0);
        assertTrue(Phone.texts(home.getWindow().getDecorView(), new java.util.ArrayList<>()).contains("Connecting..."));
        waitFor(() -> phone.app.deviceInfo.isConnected && phone.clock.frames.size() >= written + 4, 10000);
        assertEquals("Connected", text(home, R.id.connectBtn));
    }

    @Test
    public void harmlessMistakes() throws Exception {
        // Bluetooth off: the app asks to turn it on.
        phone.allowPermissions().runService();
        // Bluetooth was left off, so opening home must ask to enable it and toast why.
        HomeActivity home = phone.launch();
        ShadowActivity.IntentForResult enable = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals("Please turn on Bluetooth on your phone before connecting!", ShadowToast.getTextOfLatestToast());
        // Declined: no new request (the latest is still the welcome screen's); turned on: the search starts.
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        Phone.pause(1500);
        assertEquals(-1, shadowOf(home).getNextStartedActivityForResult().requestCode);
        phone.bluetoothOn();
        // Turning Bluetooth on and answering OK starts the scan; the wait ends once the LE scanner
        // holds a callback.
        shadowOf(home).receiveResult(enable.intent, Activity.RESULT_OK, null);
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 3000);
        // A button that needs the clock, pressed while not connected.
        click(home, R.id.syncBtn);
        assertEquals("Not Connected", ShadowToast.getTextOfLatestToast());
        // Sync without a connection only toasts, and not one frame reaches the clock.
        assertTrue(phone.clock.frames.isEmpty());
    }

    @Test
    public void refusedPermissionsShowTheHint() throws Exception {
        // Permissions are not granted here, so home requests BLUETOOTH_CONNECT and BLUETOOTH_SCAN
        // in that order; denying both must bring up the hint dialog.
        phone.bluetoothOn().runService();
        HomeActivity home = phone.open(new Intent(phone.app, HomeActivity.class));
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(request);
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN),
                Arrays.asList(names));
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000);
        assertEquals("Please allow Bluetooth permission to connect to the device.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
