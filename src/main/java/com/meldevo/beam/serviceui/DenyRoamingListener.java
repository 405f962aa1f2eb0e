package com.meldevo.beam.serviceui;

/**
 * Keeps roaming disallowed and clears the box again.
 */
class DenyRoamingListener extends CancelRestartListener {

    DenyRoamingListener(ServiceControlActivity activity) {
        super(activity);
    }
}
