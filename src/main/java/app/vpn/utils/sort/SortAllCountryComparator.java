package app.vpn.utils.sort;

import app.vpn.controllers.VpnHelper;
import app.vpn.model.VpnServer;

import java.util.Comparator;

/**
 * Orders servers by a weighted score of ping and load, with lower scores first. The seed is fixed
 * at construction, so every comparison in one sort uses the same seed.
 */
public final class SortAllCountryComparator implements Comparator<VpnServer> {

  public long seed;

  public SortAllCountryComparator () {
    seed = VpnHelper.generateId();
  }

  @Override public int compare(VpnServer v1, VpnServer v2) {
    VpnServer s1 = v1;
    VpnServer s2 = v2;

    // A server that is not running is scored as if its load were 100.
    int load1= 100;
    int load2= 100;

    if (s1.server.isRunning()) {
      load1 = s1.server.getLoad();
    }
    if (s2.server.isRunning()) {
      load2 = s2.server.getLoad();
    }

    float ps1 = VpnHelper.computeWeightedScore(s1.server.randomPing(), load1, seed) ;
    float ps2 = VpnHelper.computeWeightedScore(s2.server.randomPing(), load2, seed);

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
