/*
 * Checks TimeFormatter's clock text and its conversions between progress percent and position.
 */
package com.zalvenix.smmantra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    private final TimeFormatter formatter = new TimeFormatter();

    @Test
    public void formatsMinutesAndSecondsAndHours() {
        assertEquals("00:00", formatter.formatTime(0));
        assertEquals("03:05", formatter.formatTime(185_000));
        assertEquals("59:59", formatter.formatTime(3_599_999));
        // Past one hour an unpadded hour field is added: 3,907,000 ms is 1 h 5 min 7 s.
        assertEquals("1:05:07", formatter.formatTime(3_907_000));
        assertEquals("2:30:00", formatter.formatTime(9_000_000));
    }

    @Test
    public void convertsBetweenProgressAndPositionInWholeSeconds() {
        // Both conversions work in whole seconds: 181,500 ms counts as 181 s, so 50 percent is 90
        // s, and 90,500 of 181,000 is 90/181, which truncates to 49.
        assertEquals(90_000, formatter.progressToPosition(50, 181_500));
        assertEquals(0, formatter.progressToPosition(0, 181_500));
        assertEquals(181_000, formatter.progressToPosition(100, 181_500));
        assertEquals(49, formatter.positionToProgress(90_500, 181_000));
        assertEquals(100, formatter.positionToProgress(181_000, 181_000));
        assertEquals(0, formatter.positionToProgress(0, 500));
    }
}
