/*
 * Holds a list of test device identifiers. The list is built once when the class loads, and the
 * accessor returns that same mutable list.
 */
package fast.unblockproxy.secureconnect.vpn.ad;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {
    public static List<String> testDevices = new ArrayList<String>() {
        {
            add("YOUR_TEST_DEVICE_ID_1");
            add("YOUR_TEST_DEVICE_ID_2");
        }
    };
    public static List<String> testDeviceList() {
        return testDevices;
    }
}
