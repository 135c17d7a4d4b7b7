package app.vpn.utils.sort;

import app.vpn.controllers.VpnHelper;
import app.vpn.model.VpnServer;

import java.util.Comparator;

/**
 * Orders servers by a weighted score of ping and load, with lower scores first. The interval since
 * the last successful request is fixed at construction, so one sort scores with one interval.
 */
public final class SortAllCountryComparator implements Comparator<VpnServer> {

  public long lastInterval;

  public SortAllCountryComparator () {
    lastInterval = VpnHelper.getLastInterval();
  }

  @Override public int compare(VpnServer s1, VpnServer s2) {
    // A server that is not running is scored as if its load were 100.
    int load1= 100;
    int load2= 100;

    if (s1.server.isRunning()) {
      load1 = s1.server.getLoad();
    }
    if (s2.server.isRunning()) {
      load2 = s2.server.getLoad();
    }

    float ps1 = VpnHelper.computeWeightedScore(s1.server.randomPing(), load1, lastInterval) ;
    float ps2 = VpnHelper.computeWeightedScore(s2.server.randomPing(), load2, lastInterval);

    // negative scores sort last; otherwise equal scores prefer US servers
    if (!(ps1 >= 0 || ps2 >= 0)) {
        if (s1.server.country().equalsIgnoreCase(s2.server.country())) {
            return 0;
        }
        if (s1.server.country().equalsIgnoreCase("us")) {
            return -1;
        } else if (s2.server.country().equalsIgnoreCase("us")) {
            return 1;
        }
        return 0;
    }else if (ps1 < 0 && ps2 >= 0) {
        return 1;
    }else if (ps1>=0 && ps2<0){
        return -1;
    }else if(ps1 < ps2) {
        return -1;
    }else if (ps1==ps2){
        if (s1.server.country().equalsIgnoreCase(s2.server.country())) {
            return 0;
        }
        if (s1.server.country().equalsIgnoreCase("us")) {
            return -1;
        } else if (s2.server.country().equalsIgnoreCase("us")) {
            return 1;
        }
        return 0;
    }else{
        return 1;
    }
  }
}
