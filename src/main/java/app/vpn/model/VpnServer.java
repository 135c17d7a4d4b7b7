/*
 * Wraps a single Server. VpnPref.setVpnConnectedInfo ignores the wrapper when it or its server is
 * null.
 */
package app.vpn.model;

public class VpnServer {

    public Server server;
}
