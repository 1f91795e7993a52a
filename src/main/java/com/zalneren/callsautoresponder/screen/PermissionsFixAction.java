/*
 * Fixes step 1 by passing the current hasPermissions(1) state to the screen's checkPermissions
 * with true as the second argument; the return value is only logged. The screen's permission
 * request callbacks rerun step 1.
 */
package com.zalneren.callsautoresponder.screen;

import core.AppContainer;

import logging.Logger;

class PermissionsFixAction extends Diagnostic.FixAction {
    final Diagnostic diagnostic;

    PermissionsFixAction(Diagnostic diagnostic) {
        diagnostic.super();
        this.diagnostic = diagnostic;
    }

    @Override
    protected void perform() {
        boolean hasAllPermissions = AppContainer.getInstance(
                diagnostic.context).getPermissions().hasPermissions(1);
        Logger.debug("Diagnostic",
                "fixStep1 hasAllPermissions="
                        + diagnostic.checkPermissions(hasAllPermissions, true));
    }
}
