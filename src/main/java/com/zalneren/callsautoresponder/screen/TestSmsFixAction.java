/*
 * Fixes step 6 by rerunning the step 6 check, which asks again for a test number and sends it.
 */
package com.zalneren.callsautoresponder.screen;

class TestSmsFixAction extends Diagnostic.FixAction {
    final Diagnostic diagnostic;

    TestSmsFixAction(Diagnostic diagnostic) {
        diagnostic.super();
        this.diagnostic = diagnostic;
    }

    @Override
    protected void perform() {
        diagnostic.checkSmsStep();
    }
}
