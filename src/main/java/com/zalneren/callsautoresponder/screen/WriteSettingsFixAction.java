/*
 * Fixes step 2. Without settings access, it asks for Do Not Disturb access when the access type is
 * 11, or for write-settings access when it is 12, and does nothing for any other type. With
 * access, it reruns the step 2 check, which resumes the fix walk at step 5.
 */
package com.zalneren.callsautoresponder.screen;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

class WriteSettingsFixAction extends Diagnostic.FixAction {
    final Diagnostic diagnostic;

    WriteSettingsFixAction(Diagnostic diagnostic) {
        diagnostic.super();
        this.diagnostic = diagnostic;
    }

    @Override
    protected void perform() {
        if (!diagnostic.hasSettingsAccess(false)) {
            if (CallsAutoresponderApplication.getSettingsAccessType() == 11) {
                diagnostic.requestDoNotDisturbAccess();
            } else if (CallsAutoresponderApplication.getSettingsAccessType() == 12) {
                diagnostic.requestWriteSettingsAccess();
            }
        } else {
            diagnostic.checkWriteSettingsStep();
        }
    }
}
