/*
 * States a VPN connection can be in, passed to VpnListener.onConnecting.
 */
package app.vpn.controllers;

public enum ConnStatus {
    IDLE,
    CONNECTING,
    CONNECTED,
    ERROR,
    FAIL,
    DISCONNECT,
    NET_ERROR
}
