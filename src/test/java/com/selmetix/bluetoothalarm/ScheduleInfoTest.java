/*
 * Checks the weekday-pattern helpers: nextID steps a SUBCMD_ALARM_TYPE_E through its sixteen
 * values by one and wraps, valueOf maps numbers back and sends out-of-range ones to
 * SUBCMD_FUNC_NOT, and idToStr turns a pattern into seven 0/1 day flags.
 */
package com.selmetix.bluetoothalarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.selmetix.bluetoothalarm.bean.DeviceInfo.SUBCMD_ALARM_TYPE_E;
import com.selmetix.bluetoothalarm.bean.ScheduleInfo;

import org.junit.Test;

/** The weekday patterns that the slot editor steps through and sends. */
public class ScheduleInfoTest {

    @Test
    public void patternsStepThroughAllSixteenAndWrap() {
        // SUBCMD_FUNC_NOT has value 0, so step n must give value n mod 16: step 15 gives 15, step
        // 16 wraps to 0, and valueOf must give back the same constant each time.
        SUBCMD_ALARM_TYPE_E pattern = SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT;
        for (int step = 1; step <= 16; step++) {
            pattern = ScheduleInfo.nextID(pattern);
            assertEquals(step % 16, pattern.getValue());
            assertEquals(pattern, SUBCMD_ALARM_TYPE_E.valueOf(pattern.getValue()));
        }
        // A null pattern restarts the cycle at SUBCMD_FUNC_NOT instead of throwing.
        assertEquals(SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT, ScheduleInfo.nextID(null));
        // Numbers outside 0 to 15, above or below, fall back to SUBCMD_FUNC_NOT.
        assertEquals(SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT, SUBCMD_ALARM_TYPE_E.valueOf(16));
        assertEquals(SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT, SUBCMD_ALARM_TYPE_E.valueOf(-1));
    }

    @Test
    public void eachPatternNamesItsDaysFromMonday() {
        // Index 0 is Monday and index 6 is Sunday; a 1 marks a day the pattern covers.
        assertArrayEquals(new int[]{1, 1, 1, 1, 1, 1, 1}, ScheduleInfo.idToStr(SUBCMD_ALARM_TYPE_E.MON_TUE_WED_THU_FRI_SAT_SUN));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 1}, ScheduleInfo.idToStr(SUBCMD_ALARM_TYPE_E.SUN));
        assertArrayEquals(new int[]{1, 0, 1, 0, 1, 0, 0}, ScheduleInfo.idToStr(SUBCMD_ALARM_TYPE_E.MON_WED_FRI));
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1, 1}, ScheduleInfo.idToStr(SUBCMD_ALARM_TYPE_E.SAT_SUN));
        assertArrayEquals(new int[7], ScheduleInfo.idToStr(SUBCMD_ALARM_TYPE_E.SUBCMD_FUNC_NOT));
    }
}
