package com.selmetix.bluetoothalarm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmetix.bluetoothalarm.clock.AlarmClockStandIn;
import com.selmetix.bluetoothalarm.data.DataApplication;
import com.selmetix.bluetoothalarm.data.DataSendTools;
import com.selmetix.bluetoothalarm.service.BluetoothService;
import com.selmetix.bluetoothalarm.ui.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone's part around the app, for the tests and the start example: the system runs the
 * service the app starts and the activities it opens, the user allows permissions and turns
 * Bluetooth on, the alarm clock stand-in is nearby.
 */
public class Phone {

    public final DataApplication app = (DataApplication) RuntimeEnvironment.getApplication();
    public final AlarmClockStandIn clock = new AlarmClockStandIn();
    private final List<ActivityController<?>> activities = new ArrayList<>();
    private ServiceController<BluetoothService> service;

    /** Grants what the manifest asks for, as a user who allows it. */
    public Phone allowPermissions() throws PackageManager.NameNotFoundException {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return this;
    }

    public Phone bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return this;
    }

    /** Runs the service that DataApplication asked the system for. */
    public Phone runService() {
        Intent intent = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        return this;
    }

    /** Opens the launcher activity named in the manifest, and then what the welcome screen opens. */
    public HomeActivity launch() throws Exception {
        Activity welcome = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        waitFor(welcome::isFinishing, 6000);
        return (HomeActivity) open(shadowOf(welcome).getNextStartedActivity());
    }

    /** Everything above: the app started as a phone starts it, with the clock in range. */
    public HomeActivity start() throws Exception {
        allowPermissions().bluetoothOn().runService();
        clock.comeInRange();
        return launch();
    }

    /** Starts the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    /** A started app connected to the clock, with the clock's mode and time shown. */
    public HomeActivity connected() throws Exception {
        HomeActivity home = start();
        String time = String.format("%02d-%02d", clock.time[0], clock.time[1]);
        waitFor(() -> app.deviceInfo.isConnected && clock.frames.size() >= 4 && text(home, R.id.timeText).startsWith(time), 25000);
        return home;
    }

    /** Runs the main looper until the condition holds; the app's timers and Bluetooth run on their own threads. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end, millis + 1000);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The app's state outlives a Robolectric test, as a process would not: its timers, subscribers, connection and queries go here. */
    public void shutDown() {
        for (ActivityController<?> controller : activities) {
            Activity activity = controller.get();
            if (activity instanceof HomeActivity) {
                ((HomeActivity) activity).stopTimer();
                for (Object fragment : activity.getFragmentManager().getFragments()) {
                    unregister(fragment);
                }
                unregister(activity);
            } else if (!activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (service != null) {
            service.destroy();
        }
        DataSendTools.shareInfo().initData();
    }

    private static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
