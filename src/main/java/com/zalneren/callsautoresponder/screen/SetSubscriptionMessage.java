/*
 * Reuses the sender scheduling screen as status type 4 with its own title, and it never rejects an
 * empty recipient list.
 */
package com.zalneren.callsautoresponder.screen;

import app.core.R;

public class SetSubscriptionMessage extends SetSenderStatus {
	
	@Override
	protected int getTitleResId(){
		return R.string.set_subscription_message_title;
	};
	
	@Override
	protected int getStatusType(){
		return 4;
	}
	
	@Override
	protected boolean hasRecipients(com.zalneren.callsautoresponder.data.Status status) {
		return true;
	}
	
}
