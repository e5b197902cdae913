/*
 * Drives BleConnectActivity, the screen that searches for the clock, lists what it finds and
 * connects on a tap. shows walks the visible texts for a string resource, and scanning reads the
 * shadow LE scanner's live callbacks, so tests can wait on either. openConnectScreen grants
 * permissions, turns Bluetooth on and runs the service before opening the screen.
 */
package com.selmetix.bluetoothalarm;

import static com.selmetix.bluetoothalarm.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.clock.AlarmClockStandIn;
import com.selmetix.bluetoothalarm.ui.BleConnectActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Job 11: the connect screen. */
@RunWith(RobolectricTestRunner.class)
public class BleConnectActivityTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    private Activity openConnectScreen() throws Exception {
        phone.allowPermissions().bluetoothOn().runService();
        return phone.open(new Intent(phone.app, BleConnectActivity.class));
    }

    private static boolean shows(Activity activity, int text) {
        return Phone.texts(activity.getWindow().getDecorView(), new ArrayList<>()).contains(activity.getString(text));
    }

    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty();
    }

    @Test
    public void searchesListsAndConnects() throws Exception {
        // The clock is placed in range before the screen opens, so the first scan can find it.
        phone.clock.comeInRange();
        Activity screen = openConnectScreen();
        assertTrue(shows(screen, R.string.sreaching));
        // Resumed again while searching, as after a permission prompt.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        ListView list = screen.findViewById(R.id.ble_device_list);
        // After the pause and resume, the list must come to one entry, the clock, with the
        // searching text gone.
        waitFor(() -> list.getCount() == 1, 5000);
        assertFalse(shows(screen, R.string.sreaching));
        assertEquals(AlarmClockStandIn.NAME, ((DeviceInfo) list.getItemAtPosition(0)).deviceName);

        list.performItemClick(null, 0, 0);
        assertTrue(shows(screen, R.string.connecting));
        // A successful connection finishes the screen, and the app then writes at least four
        // frames to the clock.
        waitFor(screen::isFinishing, 5000);
        assertTrue(phone.app.deviceInfo.isConnected);
        waitFor(() -> phone.clock.frames.size() >= 4, 5000);
    }

    @Test
    public void backStopsTheSearchAndATapWithNothingChosenHints() throws Exception {
        Activity screen = openConnectScreen();
        // Back while scanning stops the scan and hides the searching text but keeps the screen
        // open; only a second back closes it.
        waitFor(BleConnectActivityTest::scanning, 3000);
        screen.onBackPressed();
        waitFor(() -> !scanning(), 1000);
        assertFalse(shows(screen, R.string.sreaching));
        assertFalse(screen.isFinishing());

        ((ListView) screen.findViewById(R.id.ble_device_list)).performItemClick(null, 0, 0);
        // Tapping position 0 of an empty list shows the choose-a-device hint instead of
        // connecting.
        assertEquals(screen.getString(R.string.ble_connect_chose_hint), ShadowToast.getTextOfLatestToast());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void connectingGivesUpAfterSevenSeconds() throws Exception {
        // The interceptor swallows the GATT connection, so the connect attempt never completes.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(AlarmClockStandIn.MAC)).setGattConnectionInterceptor(gatt -> { });
        phone.clock.comeInRange();
        Activity screen = openConnectScreen();
        ListView list = screen.findViewById(R.id.ble_device_list);
        waitFor(() -> list.getCount() == 1, 5000);
        long tapped = System.currentTimeMillis();
        list.performItemClick(null, 0, 0);
        // The connecting text stays for at least seven seconds, then a timeout toast appears and
        // the screen stays open.
        waitFor(() -> !shows(screen, R.string.connecting), 9000);
        assertTrue(System.currentTimeMillis() - tapped >= 7000);
        assertTrue(ShadowToast.showedToast(screen.getString(R.string.bluetooth_errorTip_5)));
        assertFalse(screen.isFinishing());
    }
}
