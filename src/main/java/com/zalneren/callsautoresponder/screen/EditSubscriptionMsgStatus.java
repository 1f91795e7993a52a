/*
 * Configures the status editor for status type 4, with editing allowed and no action when the
 * status changes.
 */
package com.zalneren.callsautoresponder.screen;

public class EditSubscriptionMsgStatus extends EditStatus {

	@Override
	protected int getStatusType() {
		return 4;
	}

	@Override
	protected boolean allowsEditing() {
		return true;
	}

	@Override
	protected void onStatusChanged() {

	}
}
