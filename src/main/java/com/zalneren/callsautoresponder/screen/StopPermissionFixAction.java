/*
 * Fixes step 5 by rerunning the step 5 check, whose fixing branch resumes the fix walk at step 6.
 */
package com.zalneren.callsautoresponder.screen;

class StopPermissionFixAction extends Diagnostic.FixAction {
    final Diagnostic diagnostic;

    StopPermissionFixAction(Diagnostic diagnostic) {
        diagnostic.super();
        this.diagnostic = diagnostic;
    }

    @Override
    protected void perform() {
        diagnostic.checkStopPermissionApps();
    }
}
