/*
 * Checks SunTimes.calculateTwilight against known solar days: given a time in epoch milliseconds,
 * a latitude and a longitude, it sets state (0 for day, 1 for night as asserted) and sunrise and
 * sunset times. Where the sun neither rises nor sets, both times are -1.
 */
package app.solar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;

import org.junit.Test;

public class SunTimesTest {
    /**
     * Milliseconds in one hour.
     */
    static final long HOUR = 3600_000L;

    @Test
    public void dayAndNightAtLondonOnMidsummer() {
        SunTimes sun = new SunTimes();
        long noon = Instant.parse("2024-06-21T12:00:00Z").toEpochMilli();
        // Latitude 51.5 north, longitude 0.13 west, hence negative.
        sun.calculateTwilight(noon, 51.5, -0.13);
        assertEquals(0, sun.state);
        // civil dawn near 03:00 UTC, dusk near 21:00 UTC
        assertTrue(Math.abs(sun.sunrise - (noon - 9 * HOUR)) < HOUR);
        assertTrue(Math.abs(sun.sunset - (noon + 9 * HOUR)) < HOUR);

        long lateEvening = Instant.parse("2024-06-21T22:30:00Z").toEpochMilli();
        sun.calculateTwilight(lateEvening, 51.5, -0.13);
        // 22:30 UTC is after civil dusk at this place and date, so state must be night.
        assertEquals(1, sun.state);
    }

    @Test
    public void polarNightAndMidnightSunHaveNoSunriseOrSunset() {
        SunTimes sun = new SunTimes();
        // Longyearbyen, Svalbard
        sun.calculateTwilight(Instant.parse("2024-12-21T12:00:00Z").toEpochMilli(), 78.2, 15.6);
        assertEquals(1, sun.state);
        assertEquals(-1, sun.sunrise);
        assertEquals(-1, sun.sunset);

        // On this date the sun stays up all day here, so state is day but there is still no
        // sunrise or sunset.
        sun.calculateTwilight(Instant.parse("2024-06-21T00:00:00Z").toEpochMilli(), 78.2, 15.6);
        assertEquals(0, sun.state);
        assertEquals(-1, sun.sunrise);
        assertEquals(-1, sun.sunset);
    }
}
