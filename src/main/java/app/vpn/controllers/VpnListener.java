/*
 * Callbacks that report server selection and change, each connection stage from preparation
 * through failure, error, disconnect, stop or reset, and whether the connect button should be
 * enabled.
 */
package app.vpn.controllers;

import app.vpn.model.VpnServer;

public interface VpnListener {
    void onServerSelected(VpnServer selected);
    void onChangedServer(VpnServer selected);
    void onPrepare();
    void onConnecting(ConnStatus status);
    void onConnected();
    void onUnavailableServer();
    void onFailed();
    void onError();
    void onDisconnect();
    void onUpdateConnectButtonState(boolean enabled);
    void onRefresh(VpnServer vpnServer);
    void onBtDetected();
    void onStopped();
    void onReset();
}
