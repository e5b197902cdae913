/*
 * Works the profile store (UserDBOperate) and the exercise store (DrillDBOperate) that the app
 * opens when it starts. The tests expect five seeded profiles with the first one chosen; lookups
 * that find nothing give an empty list, zero or an object with a null id, not null. findInfo
 * returns the chosen profile or a user's newest record, so a second choice has to be cleared
 * before a new one is set.
 */
package com.selmetix.bluetoothalarm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selmetix.bluetoothalarm.bean.DrillInfo;
import com.selmetix.bluetoothalarm.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 14 and 15: the profile and exercise stores, opened by DataApplication as the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Test
    public void userProfiles() {
        List<UserInfo> seeded = UserDBOperate.findUserList();
        // Five seeded profiles, and only the first is chosen.
        assertEquals(5, seeded.size());
        assertTrue(seeded.get(0).isChose);
        assertFalse(seeded.get(1).isChose);
        UserInfo chosen = UserDBOperate.findInfo();
        assertEquals(seeded.get(0).userID, chosen.userID);

        UserInfo user = new UserInfo();
        user.userName = "Mia";
        user.userHeight = 168;
        // insertInfo returns the new row id, later used as the profile's userID string.
        long id = UserDBOperate.insertInfo(user);
        assertEquals(6, UserDBOperate.findUserList().size());

        // The old profile is unchosen first, so afterwards findInfo can only find the new one.
        chosen.isChose = false;
        assertTrue(UserDBOperate.updateInfo(chosen));
        user.userID = String.valueOf(id);
        user.isChose = true;
        user.userWeight = 60;
        // The update finds the row by the userID set from the insert id and saves the added weight
        // with the choice.
        assertTrue(UserDBOperate.updateInfo(user));
        UserInfo found = UserDBOperate.findInfo();
        assertEquals("Mia", found.userName);
        assertEquals(168, found.userHeight);
        assertEquals(60, found.userWeight);

        assertTrue(UserDBOperate.deleteInfo(found));
        // The row is already gone, so a second delete reports false.
        assertFalse(UserDBOperate.deleteInfo(found));
        assertEquals(5, UserDBOperate.findUserList().size());
        // No profile chosen any more: an empty one, not null.
        assertNull(UserDBOperate.findInfo().userID);
    }

    @Test
    public void seedingHappensOnlyOnAnEmptyTable() {
        // A second seeding adds nothing, since the table already holds the five profiles.
        UserDBOperate.initUserData();
        assertEquals(5, UserDBOperate.findUserList().size());
    }

    private static DrillInfo drill(String user, int score) {
        // Only user and score differ between records; the other fields are the same fixed values.
        DrillInfo drill = new DrillInfo();
        drill.userID = user;
        drill.score = score;
        drill.type = 2;
        drill.duration = 90;
        drill.highestMuscle = 4.5f;
        drill.date = "2026-12-17";
        return drill;
    }

    @Test
    public void exerciseRecords() {
        DrillDBOperate.insertInfo(drill("1", 80));
        DrillDBOperate.insertInfo(drill("1", 81));
        DrillDBOperate.insertInfo(drill("2", 99));
        long newest = DrillDBOperate.insertInfo(drill("1", 95));

        List<DrillInfo> records = DrillDBOperate.findDrillList("1");
        // Only user 1's three records come back; user 2's record is left out.
        assertEquals(3, records.size());
        assertEquals(90, records.get(0).duration);
        // With scores 80, 81 and 95 two are counted, and after 95 becomes 70 only one is, so a
        // score of 80 itself is not counted.
        assertEquals(2, DrillDBOperate.scoreCount("1"));

        // The newest record is the last one inserted for the user, with the id from that insert.
        DrillInfo latest = DrillDBOperate.findInfo("1");
        assertEquals(String.valueOf(newest), latest.drillID);
        assertEquals(95, latest.score);
        assertEquals(4.5f, latest.highestMuscle, 0);

        latest.score = 70;
        assertTrue(DrillDBOperate.updateInfo(latest));
        assertEquals(1, DrillDBOperate.scoreCount("1"));
        assertTrue(DrillDBOperate.deleteInfo(latest));
        assertEquals(2, DrillDBOperate.findDrillList("1").size());
    }

    @Test
    public void aUserWithoutRecordsGetsEmptyResults() {
        // A user with no records gets an empty list, a count of 0 and a record with a null id;
        // deleting a record that was never saved reports false.
        assertTrue(DrillDBOperate.findDrillList("7").isEmpty());
        assertEquals(0, DrillDBOperate.scoreCount("7"));
        assertNull(DrillDBOperate.findInfo("7").drillID);
        assertFalse(DrillDBOperate.deleteInfo(new DrillInfo()));
    }
}
