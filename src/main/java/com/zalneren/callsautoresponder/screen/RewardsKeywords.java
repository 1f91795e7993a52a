/*
 * Shows the keyword rewards screen, whose invite button starts sendInvitation. When the base
 * activity reports the sent numbers through handleSentInvitation, the screen passes them on and
 * then closes.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.common.res.LayoutRes;
import app.common.res.DrawableRes;
import app.common.res.IdRes;
import app.common.res.StringRes;
import logging.Logger;

public class RewardsKeywords extends BaseActivity {

	private static final String TAG = "RewardsKeywords";

	@Override
	protected boolean initialize(Bundle savedInstanceState) {

		if (Logger.enabled) {
			Logger.log(TAG, "initialization");
		}

		setContentView(LayoutRes.keyword_rewards);
		setTitleBar(StringRes.keyword_rewards_title, DrawableRes.ic_home_white,false);
		
		Button button = (Button) findViewById(IdRes.btn_invite);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvitation();
			}
		});
		
		return true;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
	
	/**
	 * Closes the screen only after the base class has handled the numbers.
	 */
	@Override
	protected void handleSentInvitation(String[] numbers) {
		if (Logger.enabled) {
			Logger.log(TAG,  "handleSentInvitation");
		}
		
		super.handleSentInvitation(numbers);
		finish();
	}
}
