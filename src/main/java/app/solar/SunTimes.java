/*
 * Computes evening and morning civil-twilight times for a given instant and location, and stores
 * them on a shared instance. Callers run calculateTwilight and then read sunset, sunrise and
 * state. Both times are epoch milliseconds, or -1 when the sun never crosses six degrees below the
 * horizon that day.
 */
package app.solar;

public class SunTimes {
    public int state;//0=Day,1=Night
    public long sunset;
    public long sunrise;

    public static SunTimes instance;

    /**
     * Creates the instance on first call; later calls return the same object, so all callers read
     * and overwrite the same fields.
     */
    static public SunTimes getInstance() {
        if (instance == null) instance = new SunTimes();
        return instance;
    }

    /**
     * date is epoch milliseconds; latitude and longitude are in degrees.
     */
    public void calculateTwilight(long date, double latitude, double longitude) {

        // days since J2000 (2000-01-01 12:00 UTC)
        float a2000 = (date - 946728000000L) / 8.64E07F;

        // mean anomaly
        float g = 0.01720197F * a2000 + 6.24006F;
        double longitudeTrue = Math.sin(g) * 0.03341960161924362 + g
                + Math.sin(2.0F * g) * 0.00034906598739326 + Math.sin(g * 3.0F) * 5.236000106378924e-06
                + 1.796593063 + Math.PI;
        double longitudeFraction = -longitude / 360.0;
        // Rounds to the nearest whole day number for local solar noon; for example, longitude 90
        // gives longitudeFraction -0.25.
        long n = Math.round(a2000 - 0.0009F - longitudeFraction);
        float a2000p = n + 0.0009F;
        // j2 is the solar noon in days since J2000, including the sine correction terms.
        double j2 = a2000p + longitudeFraction + Math.sin(g) * 0.0053 + Math.sin(2.0 * longitudeTrue) * -0.0069;

        // 0.4092797... rad is the obliquity of the ecliptic
        double declination = Math.asin(Math.sin(longitudeTrue) * Math.sin(0.4092797040939331));

        double latitudeRad = 0.01745329238474369 * latitude;
        // sun 6 degrees below the horizon (civil twilight)
        double w = (Math.sin(-0.10471975803375244) - Math.sin(latitudeRad) * Math.sin(declination))
                / (Math.cos(latitudeRad) * Math.cos(declination));

        // w >= 1 means the sun stays below the twilight angle all day (state 1), and w <= -1 means
        // it stays above it (state 0).
        if (w >= 1) {
            state = 1;
            sunset = -1L;
            sunrise = -1L;
            return;
        } else if (w <= -1) {
            state = 0;
            sunset = -1L;
            sunrise = -1L;
            return;
        }

        // Half the span between the two crossings, as a fraction of a day; w = 0 gives a = 0.25,
        // which is six hours either side of noon.
        float a = (float) (Math.acos(w) / (Math.PI * 2));

        // The calculated values and update the properties of the class
        sunset = Math.round((j2 + a) * 8.64E07) + 946728000000L;
        sunrise = Math.round((j2 - a) * 8.64E07) + 946728000000L;
        // Day (0) only when date lies strictly between sunrise and sunset.
        state = (sunrise < date && sunset > date) ? 0 : 1;

    }

}
