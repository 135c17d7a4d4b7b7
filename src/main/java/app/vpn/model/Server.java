/*
 * Holds one server entry. Gson fills it from the server list JSON, whose keys match the snake_case
 * field names. pingDelay and randomPing are not list fields but are set by callers. The accessors
 * and setters only read and write the public fields.
 */
package app.vpn.model;

public class Server {

    public String ip;
    public String country;
    public String area;
    public boolean is_vip;
    public boolean is_bt;
    /**
     * Stays 0 when the parsed JSON has no such key, because Gson keeps the value set by the field
     * initializer on a class with a no-argument constructor.
     */
    public int obs_algo = 0;
    public String obs_key;
    public int load;
    public boolean is_running;

    /**
     * -1 means no value has been set yet. Both ping fields are included when VpnPref serialises a
     * Server with Gson, so they persist with the rest of the record.
     */
    public int pingDelay = -1;
    public int randomPing = -1;

    public String area() {
        return area;
    }

    public String country() {
        return country;
    }

    public int getLoad() {
        return load;
    }

    public String ip() {
        return ip;
    }

    public boolean isBt() {
        return is_bt;
    }

    public boolean isRunning() {
        return is_running;
    }

    public boolean isVip() {
        return is_vip;
    }

    public int obsAlgo() {
        return obs_algo;
    }

    public String obsKey() {
        return obs_key;
    }

    public int pingDelay() {
        return pingDelay;
    }

    public int randomPing() {
        return randomPing;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsBt(boolean is_bt) {
        this.is_bt = is_bt;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setObs_algo(int obs_algo) {
        this.obs_algo = obs_algo;
    }

    public void setObs_key(String obs_key) {
        this.obs_key = obs_key;
    }

    public void setPingDelay(int pingDelay) {
        this.pingDelay = pingDelay;
    }

    public void setRandomPing(int randomPing) {
        this.randomPing = randomPing;
    }

    public void setRunning(boolean running) {
        is_running = running;
    }

    public void setVip(boolean vip) {
        is_vip = vip;
    }
}
