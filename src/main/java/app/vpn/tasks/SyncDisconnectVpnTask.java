package app.vpn.tasks;

import app.vpn.service.SimpleService;

import vpn.core.fastezvpn.VpnHandlers;

/**
 * Stops the engine, and with it SimpleService, and waits up to 10 s for the service to stop
 * reporting connected. A non-null result (onSuccess) means it is down; onError means it is not.
 */
public class SyncDisconnectVpnTask extends BaseTask {

    @Override
    public Object doingBackground() {
        // disconnect is sent again while the engine runs, in case it had not yet entered connect
        // when the first one came.
        for (int i = 0; SimpleService.isConnected(); i++) {
            if (i >= 100) {
                return null;
            }
            if (i % 10 == 0) {
                VpnHandlers.instance().disconnect();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return true;
    }
}
