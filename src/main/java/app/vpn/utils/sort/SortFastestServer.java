/*
 * Orders servers by a weighted score of ping and load, lowest first, with negative scores after
 * all others. Each instance fixes its interval, from VpnHelper or from the caller, so one sort
 * scores with one interval.
 */
package app.vpn.utils.sort;

import app.vpn.controllers.VpnHelper;
import app.vpn.model.Server;

import java.util.Comparator;

public class SortFastestServer implements Comparator<Server> {

  public long lastInterval;
  public SortFastestServer() {
    lastInterval = VpnHelper.getLastInterval();
  }
  @Override public int compare(Server s1, Server s2) {
    // Stopped servers are scored with load 100.
    int load1= 100;
    int load2= 100;

    if (s1.isRunning()) {
      load1 = s1.getLoad();
    }

    if (s2.isRunning()) {
      load2 = s2.getLoad();
    }

    float ps1 = VpnHelper.computeWeightedScore(s1.randomPing(), load1, lastInterval) ;
    float ps2 = VpnHelper.computeWeightedScore(s2.randomPing(), load2, lastInterval);
    // negative scores sort last
     if (ps1 < 0 &&  ps2 < 0) {
        return 0;
    }else if (ps1>=0 && ps2<0){
        return -1;
    }else if (ps1<0 && ps2>=0){
        return 1;
    }else if(ps1 > ps2) {
      return 1;
    }else if(ps1<ps2){
       return -1;
    }else{
       return 0;
    }
  }

  public SortFastestServer(long lastInterval) {
    this.lastInterval = lastInterval;
  }
}
