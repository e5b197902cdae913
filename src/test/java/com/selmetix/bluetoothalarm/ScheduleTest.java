/*
 * Drives the schedule tab through HomeActivity against the clock that Phone connects to, reading
 * rows back through the list adapter and slot bytes from the clock's state. Opening the tab makes
 * the app send a run of nine frames, eight of them slot queries; the answers fill the rows.
 * Tapping a row opens a WheelControlDialog, and its set button writes the slot back as a setting
 * frame that the clock stores. The 24-hour flag must be set before connecting, since it decides
 * how every time is shown and read back.
 */
package com.selmetix.bluetoothalarm;

import static com.selmetix.bluetoothalarm.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selmetix.bluetoothalarm.dialog.WheelControlDialog;
import com.selmetix.bluetoothalarm.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 9 and 10: the schedule tab and editing a slot, in 24-hour and 12-hour form. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * Views for a row's seven start days, Monday first, in the same order as the flags from
     * idToStr.
     */
    private static final int[] START_DAYS = {R.id.smoText, R.id.stuText, R.id.sweText, R.id.sthText, R.id.sfrText, R.id.ssaText, R.id.ssuText};
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutDown();
    }

    /** Connected, on the schedule tab, with every slot answered by the clock. */
    private ListView schedule(boolean is24) throws Exception {
        // Set before the activity starts, so every time text on the tab uses the chosen format.
        ShadowSettings.set24HourTimeFormat(is24);
        HomeActivity home = phone.connected();
        // Counting from the frames already sent lets the wait see exactly the run caused by this
        // tab click.
        int before = phone.clock.frames.size();
        home.findViewById(R.id.menu_find_lay).performClick();
        waitFor(() -> phone.clock.frames.size() >= before + 9, 6000);
        ListView list = home.findViewById(R.id.listView);
        // Seeded slot 7 ends at hour 18 + 7 % 6 = 19, shown as 19:45 or 07:45 PM; once the last
        // row shows it, every answer has reached the list.
        waitFor(() -> row(list, 7, R.id.eTimeText).endsWith(":45" + (is24 ? "" : " PM")), 3000);
        return list;
    }

    private static String row(ListView list, int slot, int id) {
        // A fresh view from the adapter shows the adapter's current data, whatever is drawn on
        // screen.
        View row = list.getAdapter().getView(slot, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static WheelControlDialog tap(ListView list, int slot) {
        list.performItemClick(list.getAdapter().getView(slot, null, list), slot, slot);
        // The tapped row's editor is the newest dialog shown.
        return (WheelControlDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scheduleTabShowsTheClocksSlots() throws Exception {
        ListView list = schedule(true);
        for (int slot = 0; slot < 8; slot++) {
            // Byte 3 of a frame is its command code; the query for slot n is 0x90 + n, and the
            // eight go out in slot order.
            assertEquals(0x90 + slot, phone.clock.frames.get(phone.clock.frames.size() - 9 + slot)[3] & 0xFF);
            // The clock seeds slot n with start (6 + n):15 and end (18 + n % 6):45, e.g. slot 7
            // ends at 19:45.
            assertEquals(String.format("%02d:15", 6 + slot), row(list, slot, R.id.sTimeText));
            assertEquals(String.format("%02d:45", 18 + slot % 6), row(list, slot, R.id.eTimeText));
        }
        // Slot 1 is seeded with start days 2 (slot + 1), which the colours must show as Monday
        // alone.
        View monday = list.getAdapter().getView(1, null, list);
        for (int day = 0; day < 7; day++) {
            int color = ((TextView) monday.findViewById(START_DAYS[day])).getCurrentTextColor();
            assertEquals(list.getContext().getColor(day == 0 ? R.color.colorPrimary : R.color.color_game_pause), color);
        }
        // Opened twice within the 2 s before the first query: one run of queries.
        HomeActivity home = (HomeActivity) list.getContext();
        int before = phone.clock.frames.size();
        home.findViewById(R.id.menu_home_lay).performClick();
        home.findViewById(R.id.menu_find_lay).performClick();
        home.findViewById(R.id.menu_find_lay).performClick();
        // Long enough for a second run of queries to show up; the count must still have risen by
        // only nine.
        Phone.pause(4500);
        assertEquals(before + 9, phone.clock.frames.size());
    }

    @Test
    public void editingASlotSendsItToTheClock() throws Exception {
        ListView list = schedule(true);
        WheelControlDialog dialog = tap(list, 2);
        TimePicker start = dialog.findViewById(R.id.sTimePicker);
        // Seeded slot 2 starts at 8:15.
        assertEquals(8, (int) start.getHour());
        start.setHour(21);
        start.setMinute(40);
        dialog.findViewById(R.id.sChangeTimeBtn).performClick();
        dialog.findViewById(R.id.eChangeTimeBtn).performClick();
        dialog.findViewById(R.id.setBtn).performClick();
        // The set button closes the dialog and updates the row at once, before the write reaches
        // the clock.
        assertFalse(dialog.isShowing());
        assertEquals("21:40", row(list, 2, R.id.sTimeText));
        // 0x82 is the setting frame for slot 2 (0x80 + slot).
        waitFor(() -> phone.clock.lastFrame(0x82) != null, 3000);
        // The end stays at 20:45 (18 + 2); the day bytes show that each change button stepped its
        // pattern once, start days 3 to 4 and end days 0 to 1.
        assertArrayEquals(new byte[]{21, 40, 4, 20, 45, 1}, phone.clock.slots[2]);
    }

    @Test
    public void twelveHourFormConvertsOnTheWayInAndOut() throws Exception {
        // Start at noon and end at midnight, the two hours where 12-hour conversion goes wrong
        // most easily.
        phone.clock.slots[0] = new byte[]{12, 5, 1, 0, 30, 0};
        ListView list = schedule(false);
        assertEquals("12:05 PM", row(list, 0, R.id.sTimeText));
        assertEquals("12:30 AM", row(list, 0, R.id.eTimeText));

        WheelControlDialog dialog = tap(list, 0);
        TimePicker start = dialog.findViewById(R.id.sTimePicker);
        TimePicker end = dialog.findViewById(R.id.eTimePicker);
        // The pickers hold 24-hour hours even when rows show AM and PM: 12:05 PM is hour 12, 12:30
        // AM is hour 0.
        assertEquals(12, (int) start.getHour());
        assertEquals(0, (int) end.getHour());
        start.setHour(0);
        end.setHour(12);
        dialog.findViewById(R.id.setBtn).performClick();
        assertEquals("12:05 AM", row(list, 0, R.id.sTimeText));
        assertEquals("12:30 PM", row(list, 0, R.id.eTimeText));
        waitFor(() -> phone.clock.lastFrame(0x80) != null, 3000);
        // Hours go back to the clock in 24-hour form, 0 and 12, with minutes and day bytes
        // unchanged.
        assertArrayEquals(new byte[]{0, 5, 1, 12, 30, 0}, phone.clock.slots[0]);
    }
}
