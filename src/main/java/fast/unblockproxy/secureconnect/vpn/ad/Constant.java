/*
 * Gathers ad unit identifiers as string constants, plus placement names in a nested class. Each
 * FAN_ constant has an ADMOB_ counterpart with the same suffix, while ADMOB_APP_ID stands alone.
 */
package fast.unblockproxy.secureconnect.vpn.ad;

public class Constant {
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String FAN_IT_SPLASH = "YOUR_FAN_IT_SPLASH_ID";
    public static final String ADMOB_IT_SPLASH = "YOUR_ADMOB_IT_SPLASH_ID";
    public static final String FAN_NT_SPLASH = "YOUR_FAN_NT_SPLASH_ID";
    public static final String ADMOB_NT_SPLASH = "YOUR_ADMOB_NT_SPLASH_ID";
    public static final String FAN_IT_SELECT_COUNTRY = "YOUR_FAN_IT_SELECT_COUNTRY_ID";
    public static final String ADMOB_IT_SELECT_COUNTRY = "YOUR_ADMOB_IT_SELECT_COUNTRY_ID";
    public static final String FAN_NT_HOME = "YOUR_FAN_NT_HOME_ID";
    public static final String ADMOB_NT_HOME = "YOUR_ADMOB_NT_HOME_ID";
    public static final String FAN_NT_DISCONNECT = "YOUR_FAN_NT_DISCONNECT_ID";
    public static final String ADMOB_NT_DISCONNECT = "YOUR_ADMOB_NT_DISCONNECT_ID";

    /**
     * AdPlacement is an inner class, but its members are compile-time constants, so
     * Constant.AdPlacement.SPLASH can be read without any instance. The four names match the
     * suffixes of the ID constants above.
     */
    public class AdPlacement {
        public static final String SPLASH = "splash";
        public static final String SELECT_COUNTRY = "select_country";
        public static final String HOME = "home";
        public static final String DISCONNECT = "disconnect";
    }
}
