/*
 * Edits a scheduled outgoing status (type 2) by choosing a send date, a send time and a repeat
 * option. findViews binds two buttons and a repeat radio group, and setButtonListeners then
 * attaches the date and time pickers to those buttons. The picker callbacks onDateSet and
 * onTimeSet write the choice to prefs and to the shared time object, and showDate then rewrites
 * the button labels from that object. applyToProfile stores a fixed date when the send mode is 1
 * and otherwise leaves the profile to the superclass.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.core.R;
import logging.Logger;

import com.zalneren.callsautoresponder.data.ContactData;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.utils.DateTimeFormat;

import java.util.ArrayList;

public class SetSenderStatus extends SetStatus {
	
	private static String TAG = "SetSenderStatus";
	
	protected RadioGroup repeatGroup;

    protected View senderTypeView;

	
	@Override
	protected int getLayoutResId(){
		return R.layout.set_sender_status;
	}
	
	@Override
	protected int getTitleResId(){
		return R.string.set_sender_title;
	};
	
	@Override
	protected int getStatusType(){
		return 2;
	}

    @Override
    protected boolean hasRecipients(com.zalneren.callsautoresponder.data.Status status) {
        // Contacts are read with the status id and the value 3. A null or empty list opens warning
        // dialog 65 and returns false.
        ArrayList<ContactData> resipients = db.getContactsTable().getContacts(status.getId(), 3);
        if (resipients == null || resipients.size() == 0) {
            BaseActivity.AlertDialogFragment.newInstance(65, R.string.warning, R.string.empty_send_list_message,
                    R.string.btn_edit, 0).show(getSupportFragmentManager(), "alertdialog");
            return false;
        }
        return true;
    }

    @Override
	protected void onTimeSet(int id, int hourOfDay, int minute){
		// Seconds are zeroed and the day, month and year already held in time are kept. Start and
		// end are both set to the same formatted string, so the stored range is one moment.
		time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
		String currentTimeString = DateTimeFormat.formatTime(hourOfDay, minute);
		prefs.setStartTime(currentTimeString);
		prefs.setEndTime(currentTimeString);
		showDate();
	}
	
	@Override
	protected void setButtonListeners(){
		buttons[0].setOnClickListener(new SetStatus.DateClickListener(activity, 0, time));
		buttons[1].setOnClickListener(new SetStatus.TimeClickListener(activity, 1, time));
	}
	
	@Override
	protected void findViews() {
		super.findViews();
        senderTypeView = findViewById(R.id.sender_type_data);
		// Index 0 is always the date button and index 1 the time button. setButtonListeners and
		// showDate rely on that, so this must run before either of them.
		buttons = new Button[2];
		buttons[0] = ((Button)findViewById(R.id.sender_date));
		buttons[1] = ((Button)findViewById(R.id.sender_time));
		repeatGroup = (RadioGroup) findViewById(R.id.repeat_group);
	}

    @Override
    protected void onTimeClick(int dateMode) {
        if (Logger.enabled) Logger.debug(TAG, "onTimeClickImpl");
        super.onTimeClick(dateMode);
        // switch to sending on a fixed date
        if (dateMode == 0 && prefs.getSendMode() != 1) {
            clearDays();
            prefs.setSendMode(1);
        }
    }

    @Override
    protected void setRepeatType(int type) {
        if (Logger.enabled) Logger.debug(TAG, "setRepeatType type=" +type);
        super.setRepeatType(type);
        // Repeat type 2 also moves the radio group back to no repetition.
        if (type == 2) repeatGroup.check(R.id.repeat_none);
    }

	@Override
	protected void restoreRepeatState() {
		super.restoreRepeatState();
		// Monthly is tested first, so if both flags were ever set the monthly button wins.
		if(prefs.isRepeatMonthly()){
	    	repeatGroup.check(R.id.repeat_monthly);
	    } else if(prefs.isRepeatYearly()){
	    	repeatGroup.check(R.id.repeat_yearly);
	    } else {
	    	repeatGroup.check(R.id.repeat_none);
	    }
	}

    public void onRadioButtonClicked(View view) {
	    boolean checked = ((RadioButton) view).isChecked();
        if (Logger.enabled) Logger.debug(TAG, "onRadioButtonClicked checked="+checked);
	    // Each branch leaves at most one repeat flag true. repeat_none clears both flags whatever
	    // checked is. The other two buttons set their own flag to checked, clear the other flag
	    // and call setRepeatType(1) first.
	    if(view.getId() == R.id.repeat_none){
	    	prefs.setRepeatMonthly(false);
	    	prefs.setRepeatYearly(false);
	    } else if(view.getId() == R.id.repeat_monthly){
            setRepeatType(1);
	    	prefs.setRepeatMonthly(checked);
	    	prefs.setRepeatYearly(false);
	    } else if(view.getId() == R.id.repeat_yearly){
            setRepeatType(1);
	    	prefs.setRepeatMonthly(false);
	    	prefs.setRepeatYearly(checked);
	    }
	}
	
	protected void showDate() {
        if (Logger.enabled) Logger.debug(TAG, "showDate");
		buttons[0]
				.setText(DateTimeFormat.formatDate(time.monthDay, time.month, time.year));
		String dateStr = getTimeString(time.hour, time.minute);
        buttons[1].setText(dateStr);
	}
	
	@Override
	protected void onDateSet(int id, int year, int monthOfYear, int dayOfMonth){
        if (Logger.enabled) Logger.debug(TAG, "onDateSet : " + year + " " + monthOfYear + " " + dayOfMonth);
		// The picker's month is passed to both calls unchanged. time keeps its current hour and
		// minute, so the date and time pickers can be used in any order.
		prefs.setDate(DateTimeFormat.toDate(dayOfMonth, monthOfYear, year));
		time.set(0, time.minute, time.hour, dayOfMonth, monthOfYear, year);
		showDate();
	}

	@Override
	protected void applyToProfile(Profile profile) {
		// In fixed-date mode days is set to null, so the profile carries only the date.
		if (prefs.getSendMode() == 1) {
			profile.setDate(prefs.getDate());
			profile.setDays((String) null);
		} else {
			super.applyToProfile(profile);
		}
	}
	
	@Override
	protected void onStatusLoaded(com.zalneren.callsautoresponder.data.Status status, Bundle savedInstanceState) {
		// The time is pushed through setTime and the repeat radio is restored before showDate, so
		// the labels reflect the loaded values.
		setTime(1, time.hour, time.minute);
		restoreRepeatState();
		showDate();
	}
	
}
