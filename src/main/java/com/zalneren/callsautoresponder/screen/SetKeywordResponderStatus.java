/*
 * Extends the responder status screen with a "run manually" choice, shown as status 4 and stored
 * as mode 3. Choosing it hides the daily, weekly and monthly layouts and the time range, unchecks
 * the other radios, and applies mode 3, which clears the start and end dates and the schedule.
 * Other choices restore the time range and fall through to the parent screen. A status loaded in
 * mode 0 or 3 opens in the manual view.
 */
package com.zalneren.callsautoresponder.screen;

import android.view.View;
import android.widget.RadioButton;

import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import logging.Logger;

public class SetKeywordResponderStatus extends SetResponderStatus {

	protected RadioButton runManualRadio;
	protected View manualTimeLayout;

	@Override
	protected int getLayoutId() {
		return LayoutRes.set_keyword_responder_status;
	}

	@Override
	protected int getTitleRes() {
		return StringRes.set_keyword_title;
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();

		if (runManualRadio != null) {
			runManualRadio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (Logger.enabled) {
						Logger.log(TAG, "onClick turn on manual");
					}

					applyMode(3);
					showStatus(4);

				}
			});

		}

	}

	@Override
	protected void applyStatus() {

		// Mode 0 is treated as manual: showStatus(4) calls applyMode(3), so a status loaded with
		// mode 0 ends up in mode 3.
		if (currentStatus.getMode() == 0
				|| currentStatus.getMode() == 3) {
			showStatus(4);

		} else
			super.applyStatus();

	}

	@Override
	protected void showStatus(int type) {

		if (type == 4) {
			dailyLayout.setVisibility(View.GONE);
			weeklyLayout.setVisibility(View.GONE);
			monthlyLayout.setVisibility(View.GONE);

			runManualRadio.setChecked(true);
			dailyRadio.setChecked(false);
			weeklyRadio.setChecked(false);
			monthlyRadio.setChecked(false);
			manualTimeLayout.setVisibility(View.GONE);

			applyMode(3);
		} else {
			runManualRadio.setChecked(false);
			// Leaving manual mode shows the time range again before the parent lays out the chosen
			// status.
			manualTimeLayout.setVisibility(View.VISIBLE);

			super.showStatus(type);
		}

	}

	@Override
	protected void findExtraViews() {
		super.findExtraViews();

		runManualRadio = (RadioButton) findViewById(IdRes.choose_run_manual);
		manualTimeLayout = findViewById(IdRes.from_to_time_layout);

	}

	@Override
	protected void applyMode(int mode) {

		if (mode == 3) {
			currentStatus.setMode(3);
			currentStatus.setStartDate(null);
			// The cast selects the String overload of setEndDate.
			currentStatus.setEndDate((String) null);
			clearSchedule();
		} else
			super.applyMode(mode);

	}

	@Override
	protected int getStatusType() {
		return 3;
	}

}
