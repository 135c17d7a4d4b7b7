package app.vpn.model;

public class Ping implements Comparable<Ping> {
    public String key;
    public int pingDelay = -1;
    public String ip;

    public Ping(String ip, String key) {
        this.ip = ip;
        this.key = key;
    }

    /**
     * A negative delay, the -1 default, sorts before everything else, and two of them are equal.
     * Otherwise the lower delay sorts first.
     */
    @Override
    public int compareTo(Ping other) {

        if (pingDelay < 0)
            return other.pingDelay < 0 ? 0 : -1;
        else if (other.pingDelay < 0)
            return 1;
        else if (pingDelay < other.pingDelay)
            return -1;
        else if (pingDelay > other.pingDelay)
            return 1;
        return 0;
    }
}
