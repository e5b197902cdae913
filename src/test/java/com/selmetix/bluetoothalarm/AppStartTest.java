/*
 * Runs the app under Robolectric through a Phone helper and checks three screens. The welcome
 * screen hands over to the home screen after its delay, and the test checks the state that start
 * leaves behind. The home screen's two tabs swap the visible fragment and the highlighted icon.
 * The about screen opens with its layout. Each test builds its own Phone, and tearDown shuts it
 * down so app timers, subscribers and stored data do not carry into the next test.
 */
package com.selmetix.bluetoothalarm;

import static com.selmetix.bluetoothalarm.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmetix.bluetoothalarm.bean.DeviceInfo;
import com.selmetix.bluetoothalarm.bean.TimeInfo;
import com.selmetix.bluetoothalarm.db.UserDBOperate;
import com.selmetix.bluetoothalarm.ui.AboutActivity;
import com.selmetix.bluetoothalarm.ui.HomeActivity;
import com.selmetix.bluetoothalarm.ui.HomeFragment;
import com.selmetix.bluetoothalarm.ui.ScheduleFragment;
import com.selmetix.bluetoothalarm.ui.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Jobs 1, 2 and 12: the start, the home screen's tabs, the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    @Test
    public void welcomeOpensHomeAfterThreeSeconds() throws Exception {
        // This setup comes before anything opens, so the started app finds permissions granted,
        // Bluetooth on and BluetoothService running.
        phone.allowPermissions().bluetoothOn().runService();
        long started = System.currentTimeMillis();
        Activity welcome = phone.open(phone.app.getPackageManager().getLaunchIntentForPackage(phone.app.getPackageName()));
        assertTrue(welcome instanceof WelcomeActivity);
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcomeImage)).getDrawable());
        assertTrue(phone.app.isForeground);

        // The handover must take at least three seconds yet finish within six; started is read
        // before the open, so the whole delay counts.
        waitFor(welcome::isFinishing, 6000);
        assertTrue(System.currentTimeMillis() - started >= 3000);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        phone.open(next);

        TimeInfo time = phone.app.deviceInfo.timeInfo;
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), time.year);
        assertEquals(now.get(Calendar.MONTH) + 1, time.month);
        // The app's week counts Sunday as 0, one less than Calendar.DAY_OF_WEEK: a Saturday gives
        // 7 - 1 = 6.
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, time.week);
        // With no clock connected, the operate type stays at its not-set value, and the database
        // holds five users once home has started.
        assertEquals(DeviceInfo.SUBCMD_ALARM_OPERATE_E.SUBCMD_FUNC_NOT_1, phone.app.deviceInfo.operateType);
        assertEquals(5, UserDBOperate.findUserList().size());

        // With isExitApp set, AboutActivity finishes as soon as it is opened.
        phone.app.isExitApp = true;
        assertTrue(phone.open(new Intent(phone.app, AboutActivity.class)).isFinishing());
    }

    @Test
    public void tabsSwitchBetweenHomeAndSchedule() throws Exception {
        phone.allowPermissions().bluetoothOn().runService();
        HomeActivity home = phone.open(new Intent(phone.app, HomeActivity.class));
        assertTab(home, HomeFragment.class, R.id.home_menuu1_image);

        home.findViewById(R.id.menu_find_lay).performClick();
        // The schedule fragment joins the manager on the first tap, so a count of two marks the
        // switch; its list then holds eight rows.
        waitFor(() -> home.getFragmentManager().getFragments().size() == 2, 1000);
        assertTab(home, ScheduleFragment.class, R.id.home_menuu2_image);
        assertEquals(8, ((ListView) home.findViewById(R.id.listView)).getCount());

        home.findViewById(R.id.menu_home_lay).performClick();
        // Waits until the first fragment, the home one, is visible again.
        waitFor(() -> !home.getFragmentManager().getFragments().get(0).isHidden(), 1000);
        assertTab(home, HomeFragment.class, R.id.home_menuu1_image);
    }

    /** Only the given fragment shows, and only its tab has the chosen icon and colour. */
    private static void assertTab(HomeActivity home, Class<?> shown, int image) {
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            assertEquals(fragment.getClass() == shown, !fragment.isHidden());
        }
        // Each row is a tab: its image view, normal icon, selected icon and label. The chosen tab
        // must show its selected icon in the primary colour, and the other tab its normal icon in
        // the menu text colour.
        int[][] tabs = {{R.id.home_menuu1_image, R.mipmap.airpod_icon, R.mipmap.airpod_icon_select, R.id.home_menuu1_text},
                {R.id.home_menuu2_image, R.mipmap.find_icon, R.mipmap.find_icon_select, R.id.home_menuu2_text}};
        for (int[] tab : tabs) {
            boolean chosen = tab[0] == image;
            assertEquals(tab[chosen ? 2 : 1],
                    shadowOf(((ImageView) home.findViewById(tab[0])).getDrawable()).getCreatedFromResId());
            assertEquals(home.getColor(chosen ? R.color.colorPrimary : R.color.menuTextColor),
                    ((TextView) home.findViewById(tab[3])).getCurrentTextColor());
        }
    }

    @Test
    public void aboutOpensWithItsLayout() throws Exception {
        // Opened with no permissions, Bluetooth or service, the about screen stays open, and its
        // first visible text is the about-us title.
        Activity about = phone.open(new Intent(phone.app, AboutActivity.class));
        assertFalse(about.isFinishing());
        assertEquals(about.getString(R.string.about_us), Phone.texts(about.getWindow().getDecorView(), new java.util.ArrayList<>()).get(0));
    }
}
