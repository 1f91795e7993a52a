/*
 * Sets a responder status from a start/end time pair and a start/end date pair. Four buttons are
 * used by index: 0 and 1 pick the start and end time, and 2 and 3 pick the start and end date.
 * Each pick updates the shared startTime or endTime object and currentStatus. Touching a date
 * button clears any schedule and switches to mode 1; in mode 1, validation requires start before
 * end and saving copies the dates to the profile, while other modes use the parent's saving. The
 * alarm checkbox appears only when alarms are available, and it writes straight into
 * currentStatus.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import logging.Logger;

import com.zalneren.callsautoresponder.data.AppSettings;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.utils.DateTimeFormat;

public class SetResponderStatus extends SetStatus {

	/**
	 * Not final, and subclasses log under this same tag.
	 */
	protected static String TAG = "SetResponderStatus";

	protected  CheckBox alarmCheckBox;

	protected View alarmLayout;

	protected View typeDataLayout;

	@Override
	protected int getLayoutId() {
		return LayoutRes.set_responder_status;
	}

	@Override
	protected int getTitleRes() {
		return StringRes.set_responder_title;
	}

	@Override
	protected boolean validate(Status status) {

		// In mode 1 the start date and time must be strictly before the end date and time, so equal
		// moments are rejected.
		if (currentStatus.getMode() == 1
				&& Time.compare(startTime, endTime) >= 0) {

			AlertFactory
					.create(51, StringRes.error,
							StringRes.dialog_end_time_after_start,
							StringRes.btn_close, 0)
					.show(getSupportFragmentManager(), "alertdialog");

			return false;
		}

		return true;
	}

	@Override
	protected void onTimeSet(int timeIndex, int hour, int minute) {

		// A negative index is dropped before it can index timeValues.
		if (timeIndex < 0)
			return;

		if (Logger.enabled) {
			Logger.log(TAG, "onTimeSet index=" + timeIndex + " time=" + hour
					+ ":" + minute);
		}

		// timeValues[i] holds {hour, minute} for the same index as the button.
		timeValues[timeIndex][0] = hour;
		timeValues[timeIndex][1] = minute;

		if (timeIndex == 0) {
			// Seconds are zeroed and the day, month and year are kept, so picking 14:30 changes
			// only the time of day of startTime.
			startTime.set(0, minute, hour, startTime.monthDay, startTime.month,
					startTime.year);
			currentStatus
					.setStartTime(DateTimeFormat.toTimeValue(hour, minute));
		} else if (timeIndex == 1) {
			endTime.set(0, minute, hour, endTime.monthDay, endTime.month,
					endTime.year);
			currentStatus.setEndTime(DateTimeFormat.toTimeValue(hour, minute));
		}
		notifyTimeChanged(timeIndex);

	}

	@Override
	protected void bindTimeButtons() {
		// A time button and a date button at the same end share one Time object, so a date pick
		// keeps the chosen time and a time pick keeps the date.
		timeButtons[0].setOnClickListener(new TimeClickListener(context, 0,
				startTime));
		timeButtons[1].setOnClickListener(new TimeClickListener(context, 1,
				endTime));
		timeButtons[2].setOnClickListener(new DateClickListener(context, 2,
				startTime));
		timeButtons[3].setOnClickListener(new DateClickListener(context, 3,
				endTime));

	}

	@Override
	protected void findViews() {
		super.findViews();

		typeDataLayout = findViewById(IdRes.responder_type_data);

		alarmLayout = findViewById(IdRes.alarm_sttings);
		alarmCheckBox = (CheckBox) findViewById(IdRes.set_alarm);

		if (AppSettings.isAlarmAvailable(context)) {
			alarmLayout.setVisibility(View.VISIBLE);
			alarmCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							currentStatus.setAlarm(isChecked);

						}
					});
		} else
			alarmLayout.setVisibility(View.GONE);
		
		// The indices 0 to 3 here must match those tested in onTimeSet, onDateSet and onTimeClick.
		timeButtons = new Button[4];
		timeButtons[0] = (Button) findViewById(IdRes.from_time);
		timeButtons[1] = (Button) findViewById(IdRes.to_time);

		timeButtons[2] = (Button) findViewById(IdRes.start_date);
		timeButtons[3] = (Button) findViewById(IdRes.end_date);


	}

	@Override
	protected void onTimeClick(int timeIndex) {
		if (Logger.enabled) {
			Logger.log(TAG, "onTimeClickImpl index=" + timeIndex);
		}

		super.onTimeClick(timeIndex);

		// Opening either date picker switches to mode 1 on the click itself, before any date is
		// set, and clears any schedule when coming from another mode.
		if (timeIndex == 2 || timeIndex == 3) {
			if (currentStatus.getMode() != 1) {
				clearSchedule();
				currentStatus.setMode(1);

			}

		}
	}

	protected void showDate() {
		if (Logger.enabled) {
			Logger.log(TAG, "showDate");
		}

		timeButtons[2].setText(DateTimeFormat.toDisplayDate(startTime.monthDay,
				startTime.month, startTime.year));
		timeButtons[3].setText(DateTimeFormat.toDisplayDate(endTime.monthDay,
				endTime.month, endTime.year));
	}

	@Override
	protected void onDateSet(int dateIndex, int year, int month, int day) {
		if (Logger.enabled) {
			Logger.log(TAG, "onDateSet index=" + dateIndex + " : " + year
					+ " " + month + " " + day);
		}

		if (dateIndex == 2) {
			currentStatus.setStartDate(DateTimeFormat.toDateValue(day, month,
					year));
			// Keeps the chosen hour and minute, zeroes the seconds, and then refreshes both date
			// labels.
			startTime.set(0, startTime.minute, startTime.hour, day, month, year);
		} else if (dateIndex == 3) {
			currentStatus.setEndDate(DateTimeFormat.toDateValue(day, month,
					year));
			endTime.set(0, endTime.minute, endTime.hour, day, month, year);
		}
		showDate();
	}

	@Override
	protected void saveToProfile(Profile profile) {

		// Mode 1 stores only the date range in the profile; other modes defer to the parent.
		if (currentStatus.getMode() == 1) {
			profile.setStartDate(currentStatus.getStartDate());
			profile.setEndDate(currentStatus.getEndDate());
		} else
			super.saveToProfile(profile);

	}

	@Override
	protected void initDuration(Status status, Bundle savedInstanceState) {

		if (Logger.enabled) {
			Logger.log(TAG, "initDuration startTime hour=" + startTime.hour
					+ " minute=" + startTime.minute + " endTime hour="
					+ endTime.hour + " minute=" + endTime.minute);
		}

		// Rebuilds the time buttons from the hour and minute already held in startTime and
		// endTime, then updates the time labels and the date labels.
		applyTime(0, startTime.hour, startTime.minute);
		applyTime(1, endTime.hour, endTime.minute);
		updateTimeLabels();
		showDate();

	}

	@Override
	protected void restoreState(int timeIndex, Bundle savedInstanceState) {

		super.restoreState(timeIndex, savedInstanceState);

		// Set after the parent's restore, from currentStatus, so the checkbox matches the restored
		// status.
		alarmCheckBox.setChecked(currentStatus.isAlarmSet());

	}

	@Override
	protected int getStatusType() {
		return 1;
	}

}
