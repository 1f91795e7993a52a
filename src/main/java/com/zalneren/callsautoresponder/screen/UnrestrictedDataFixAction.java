/*
 * Fixes step 4 by rerunning the step 5 check, whose fixing branch resumes the fix walk at step 6.
 */
package com.zalneren.callsautoresponder.screen;

class UnrestrictedDataFixAction extends Diagnostic.FixAction {
    final Diagnostic diagnostic;

    UnrestrictedDataFixAction(Diagnostic diagnostic) {
        diagnostic.super();
        this.diagnostic = diagnostic;
    }

    @Override
    protected void perform() {
        diagnostic.checkStopPermissionApps();
    }
}
