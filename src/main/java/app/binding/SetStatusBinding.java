/*
 * Gives typed, final access to the views of the set_status layout, whose root is a MotionLayout,
 * including three included sub-layouts wrapped in their own binding objects. Callers either
 * inflate the layout through an inflate overload or pass an already inflated root to bind. Both
 * paths end in bind, which resolves each child by resource id and passes everything to the private
 * constructor. If a required id has no view, bind throws a NullPointerException naming that id
 * instead of returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.smsautoreplytextmessagefree.R;

public final class SetStatusBinding {
  /**
   * Same object as the motionLayout field, since both come from casting rootView; getRoot returns
   * this one.
   */
  private final MotionLayout rootLayout;

  public final ImageView addStatus;

  public final LinearLayout alarmOverlay;

  public final TextView bluetoothDevices;

  public final ConstraintLayout bluetoothOverlay;

  /**
   * A nested binding, not a view: the bar's buttons are reached as buttons.saveButton and
   * buttons.cancelButton, found under the view with id buttons.
   */
  public final ButtonsBarBinding buttons;

  public final Guideline centerVerticalGuideline;

  /**
   * The five choose_run_* radio buttons each have a matching run_*_text TextView, and bind
   * requires all ten to exist.
   */
  public final RadioButton chooseRunByDate;

  public final RadioButton chooseRunByTime;

  public final RadioButton chooseRunByWeekdays;

  public final RadioButton chooseRunManually;

  public final RadioButton chooseRunOnBluetooth;

  /**
   * Bound from the camelCase id constraintLayout, a child view distinct from rootLayout and
   * motionLayout.
   */
  public final ConstraintLayout constraintLayout;

  /**
   * Bound from id data; the field name and id differ, so search the layout for data when changing
   * it.
   */
  public final LinearLayout dataLayout;

  public final ImageView editStatus;

  public final Button endDate;

  public final TextView endDateText;

  public final Button fromDateTime;

  public final TextView fromTimeByDateText;

  public final Button fromTimeByTime;

  public final TextView fromTimeByTimeText;

  public final Button fromWdTime;

  public final TextView fromWdTimeText;

  /**
   * Bound from the camelCase id loadingBluetoothProgressBar, unlike the snake_case ids most other
   * fields use.
   */
  public final ProgressBar loadingBluetoothProgressBar;

  /**
   * Not looked up by id: it is rootView itself, so it is never a separate child of the layout.
   */
  public final MotionLayout motionLayout;

  public final CheckBox readTtsSettings;

  public final TextView readTtsSettingsText;

  /**
   * Nested binding built by RepeatByDaysBinding.bind from the view with id repeat_by_days.
   */
  public final RepeatByDaysBinding repeatByDays;

  public final TextView runByDateText;

  public final TextView runByTimeText;

  public final TextView runByWeekdaysText;

  public final TextView runManuallyText;

  public final TextView runOnBluetoothText;

  /**
   * Bound from the id sacrollView as written. Renaming that id in the layout requires changing the
   * lookup in bind too.
   */
  public final ScrollView scrollView;

  public final CheckBox setAlarm;

  public final TextView setAlarmText;

  public final Button startDate;

  public final TextView startTimeDescription;

  /**
   * A CustomSpinner from the app's ui package. Any other view type under id statuses makes bind
   * fail with ClassCastException at the assignment.
   */
  public final CustomSpinner statuses;

  public final Button toDateTime;

  public final TextView toDateTimeText;

  public final TextView toTimeByDateText;

  public final Button toTimeByTime;

  public final TextView toTimeByTimeText;

  public final Button toWdTime;

  public final TextView toWdTimeText;

  public final Toolbar toolbar;

  /**
   * Nested binding created by BannerBinding.bind from the view with id top_banner.
   */
  public final BannerBinding topBanner;

  public final LinearLayout ttsOverlay;

  /**
   * Private and called only from bind with fully resolved views; it stores each argument as given
   * and checks nothing itself.
   */
  private SetStatusBinding(MotionLayout rootLayout, ImageView addStatus, LinearLayout alarmOverlay,
      TextView bluetoothDevices, ConstraintLayout bluetoothOverlay, ButtonsBarBinding buttons,
      Guideline centerVerticalGuideline, RadioButton chooseRunByDate, RadioButton chooseRunByTime,
      RadioButton chooseRunByWeekdays, RadioButton chooseRunManually,
      RadioButton chooseRunOnBluetooth, ConstraintLayout constraintLayout, LinearLayout dataLayout,
      ImageView editStatus, Button endDate, TextView endDateText, Button fromDateTime,
      TextView fromTimeByDateText, Button fromTimeByTime, TextView fromTimeByTimeText,
      Button fromWdTime, TextView fromWdTimeText, ProgressBar loadingBluetoothProgressBar,
      MotionLayout motionLayout, CheckBox readTtsSettings, TextView readTtsSettingsText,
      RepeatByDaysBinding repeatByDays, TextView runByDateText, TextView runByTimeText,
      TextView runByWeekdaysText, TextView runManuallyText, TextView runOnBluetoothText,
      ScrollView scrollView, CheckBox setAlarm, TextView setAlarmText, Button startDate,
      TextView startTimeDescription, CustomSpinner statuses, Button toDateTime,
      TextView toDateTimeText, TextView toTimeByDateText, Button toTimeByTime,
      TextView toTimeByTimeText, Button toWdTime, TextView toWdTimeText, Toolbar toolbar,
      BannerBinding topBanner, LinearLayout ttsOverlay) {
    this.rootLayout = rootLayout;
    this.addStatus = addStatus;
    this.alarmOverlay = alarmOverlay;
    this.bluetoothDevices = bluetoothDevices;
    this.bluetoothOverlay = bluetoothOverlay;
    this.buttons = buttons;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.chooseRunByDate = chooseRunByDate;
    this.chooseRunByTime = chooseRunByTime;
    this.chooseRunByWeekdays = chooseRunByWeekdays;
    this.chooseRunManually = chooseRunManually;
    this.chooseRunOnBluetooth = chooseRunOnBluetooth;
    this.constraintLayout = constraintLayout;
    this.dataLayout = dataLayout;
    this.editStatus = editStatus;
    this.endDate = endDate;
    this.endDateText = endDateText;
    this.fromDateTime = fromDateTime;
    this.fromTimeByDateText = fromTimeByDateText;
    this.fromTimeByTime = fromTimeByTime;
    this.fromTimeByTimeText = fromTimeByTimeText;
    this.fromWdTime = fromWdTime;
    this.fromWdTimeText = fromWdTimeText;
    this.loadingBluetoothProgressBar = loadingBluetoothProgressBar;
    this.motionLayout = motionLayout;
    this.readTtsSettings = readTtsSettings;
    this.readTtsSettingsText = readTtsSettingsText;
    this.repeatByDays = repeatByDays;
    this.runByDateText = runByDateText;
    this.runByTimeText = runByTimeText;
    this.runByWeekdaysText = runByWeekdaysText;
    this.runManuallyText = runManuallyText;
    this.runOnBluetoothText = runOnBluetoothText;
    this.scrollView = scrollView;
    this.setAlarm = setAlarm;
    this.setAlarmText = setAlarmText;
    this.startDate = startDate;
    this.startTimeDescription = startTimeDescription;
    this.statuses = statuses;
    this.toDateTime = toDateTime;
    this.toDateTimeText = toDateTimeText;
    this.toTimeByDateText = toTimeByDateText;
    this.toTimeByTime = toTimeByTime;
    this.toTimeByTimeText = toTimeByTimeText;
    this.toWdTime = toWdTime;
    this.toWdTimeText = toWdTimeText;
    this.toolbar = toolbar;
    this.topBanner = topBanner;
    this.ttsOverlay = ttsOverlay;
  }

  /**
   * Returns the root passed to bind, which for inflate is the view inflated from set_status.
   */
  public MotionLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates without a parent, so the root gets no LayoutParams from a container and is not
   * attached anywhere.
   */
  public static SetStatusBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and attachment is done afterwards by addView;
   * passing parent still lets the inflater build LayoutParams for the root from it. Passing
   * attachToParent true with a null parent fails at addView with a NullPointerException.
   */
  public static SetStatusBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing id throws with the root already attached to
    // parent.
    return bind(root);
  }

  /**
   * Walks the ids in declaration order and returns only when every one resolves. rootView must be
   * a MotionLayout, otherwise the motionLayout cast throws ClassCastException partway through the
   * lookups.
   */
  public static SetStatusBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so breaking out leaves id holding the
    // first missing one. If both end_date and toolbar are absent, the search stops at end_date,
    // never reaches toolbar, and the message names end_date.
    missingId: {
      id = R.id.add_status;
      ImageView addStatus = ViewBindings.findChildViewById(rootView, id);
      if (addStatus == null) {
        break missingId;
      }

      id = R.id.alarm_overlay;
      LinearLayout alarmOverlay = ViewBindings.findChildViewById(rootView, id);
      if (alarmOverlay == null) {
        break missingId;
      }

      id = R.id.bluetooth_devices;
      TextView bluetoothDevices = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothDevices == null) {
        break missingId;
      }

      id = R.id.bluetooth_overlay;
      ConstraintLayout bluetoothOverlay = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothOverlay == null) {
        break missingId;
      }

      // The buttons include is fetched as a plain View and then bound by ButtonsBarBinding. Its
      // own missing-button exception propagates unchanged, naming btn_cancel or btn_save rather
      // than an id from this layout.
      id = R.id.buttons;
      View buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }
      // Runs before the later lookups, so a broken button bar throws even if ids further down are
      // also missing.
      ButtonsBarBinding buttonsBinding = ButtonsBarBinding.bind(buttons);

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.choose_run_by_date;
      RadioButton chooseRunByDate = ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByDate == null) {
        break missingId;
      }

      id = R.id.choose_run_by_time;
      RadioButton chooseRunByTime = ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByTime == null) {
        break missingId;
      }

      id = R.id.choose_run_by_weekdays;
      RadioButton chooseRunByWeekdays = ViewBindings.findChildViewById(rootView, id);
      if (chooseRunByWeekdays == null) {
        break missingId;
      }

      id = R.id.choose_run_manually;
      RadioButton chooseRunManually = ViewBindings.findChildViewById(rootView, id);
      if (chooseRunManually == null) {
        break missingId;
      }

      id = R.id.choose_run_on_bluetooth;
      RadioButton chooseRunOnBluetooth = ViewBindings.findChildViewById(rootView, id);
      if (chooseRunOnBluetooth == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.data;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.edit_status;
      ImageView editStatus = ViewBindings.findChildViewById(rootView, id);
      if (editStatus == null) {
        break missingId;
      }

      id = R.id.end_date;
      Button endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.end_date_text;
      TextView endDateText = ViewBindings.findChildViewById(rootView, id);
      if (endDateText == null) {
        break missingId;
      }

      id = R.id.from_date_time;
      Button fromDateTime = ViewBindings.findChildViewById(rootView, id);
      if (fromDateTime == null) {
        break missingId;
      }

      id = R.id.from_time_by_date_text;
      TextView fromTimeByDateText = ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByDateText == null) {
        break missingId;
      }

      id = R.id.from_time_by_time;
      Button fromTimeByTime = ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByTime == null) {
        break missingId;
      }

      id = R.id.from_time_by_time_text;
      TextView fromTimeByTimeText = ViewBindings.findChildViewById(rootView, id);
      if (fromTimeByTimeText == null) {
        break missingId;
      }

      id = R.id.from_wd_time;
      Button fromWdTime = ViewBindings.findChildViewById(rootView, id);
      if (fromWdTime == null) {
        break missingId;
      }

      id = R.id.from_wd_time_text;
      TextView fromWdTimeText = ViewBindings.findChildViewById(rootView, id);
      if (fromWdTimeText == null) {
        break missingId;
      }

      id = R.id.loadingBluetoothProgressBar;
      ProgressBar loadingBluetoothProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBluetoothProgressBar == null) {
        break missingId;
      }

      // Cast here, between the other lookups, rather than found by id. A root of another type
      // therefore throws ClassCastException only after the ids before this point have all
      // resolved.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.read_tts_settings;
      CheckBox readTtsSettings = ViewBindings.findChildViewById(rootView, id);
      if (readTtsSettings == null) {
        break missingId;
      }

      id = R.id.read_tts_settings_text;
      TextView readTtsSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (readTtsSettingsText == null) {
        break missingId;
      }

      id = R.id.repeat_by_days;
      View repeatByDays = ViewBindings.findChildViewById(rootView, id);
      if (repeatByDays == null) {
        break missingId;
      }
      // Like buttons, the repeat_by_days view is bound by its own class, and whatever
      // RepeatByDaysBinding.bind throws propagates out of this method uncaught.
      RepeatByDaysBinding repeatByDaysBinding = RepeatByDaysBinding.bind(repeatByDays);

      id = R.id.run_by_date_text;
      TextView runByDateText = ViewBindings.findChildViewById(rootView, id);
      if (runByDateText == null) {
        break missingId;
      }

      id = R.id.run_by_time_text;
      TextView runByTimeText = ViewBindings.findChildViewById(rootView, id);
      if (runByTimeText == null) {
        break missingId;
      }

      id = R.id.run_by_weekdays_text;
      TextView runByWeekdaysText = ViewBindings.findChildViewById(rootView, id);
      if (runByWeekdaysText == null) {
        break missingId;
      }

      id = R.id.run_manually_text;
      TextView runManuallyText = ViewBindings.findChildViewById(rootView, id);
      if (runManuallyText == null) {
        break missingId;
      }

      id = R.id.run_on_bluetooth_text;
      TextView runOnBluetoothText = ViewBindings.findChildViewById(rootView, id);
      if (runOnBluetoothText == null) {
        break missingId;
      }

      id = R.id.sacrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.set_alarm;
      CheckBox setAlarm = ViewBindings.findChildViewById(rootView, id);
      if (setAlarm == null) {
        break missingId;
      }

      id = R.id.set_alarm_text;
      TextView setAlarmText = ViewBindings.findChildViewById(rootView, id);
      if (setAlarmText == null) {
        break missingId;
      }

      id = R.id.start_date;
      Button startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_time_description;
      TextView startTimeDescription = ViewBindings.findChildViewById(rootView, id);
      if (startTimeDescription == null) {
        break missingId;
      }

      id = R.id.statuses;
      CustomSpinner statuses = ViewBindings.findChildViewById(rootView, id);
      if (statuses == null) {
        break missingId;
      }

      id = R.id.to_date_time;
      Button toDateTime = ViewBindings.findChildViewById(rootView, id);
      if (toDateTime == null) {
        break missingId;
      }

      id = R.id.to_date_time_text;
      TextView toDateTimeText = ViewBindings.findChildViewById(rootView, id);
      if (toDateTimeText == null) {
        break missingId;
      }

      id = R.id.to_time_by_date_text;
      TextView toTimeByDateText = ViewBindings.findChildViewById(rootView, id);
      if (toTimeByDateText == null) {
        break missingId;
      }

      id = R.id.to_time_by_time;
      Button toTimeByTime = ViewBindings.findChildViewById(rootView, id);
      if (toTimeByTime == null) {
        break missingId;
      }

      id = R.id.to_time_by_time_text;
      TextView toTimeByTimeText = ViewBindings.findChildViewById(rootView, id);
      if (toTimeByTimeText == null) {
        break missingId;
      }

      id = R.id.to_wd_time;
      Button toWdTime = ViewBindings.findChildViewById(rootView, id);
      if (toWdTime == null) {
        break missingId;
      }

      id = R.id.to_wd_time_text;
      TextView toWdTimeText = ViewBindings.findChildViewById(rootView, id);
      if (toWdTimeText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_banner;
      View topBanner = ViewBindings.findChildViewById(rootView, id);
      if (topBanner == null) {
        break missingId;
      }
      // BannerBinding.bind runs on the found top_banner view before tts_overlay is checked, so a
      // failure inside the banner is thrown before a missing tts_overlay would be reported.
      BannerBinding topBannerBinding = BannerBinding.bind(topBanner);

      id = R.id.tts_overlay;
      LinearLayout ttsOverlay = ViewBindings.findChildViewById(rootView, id);
      if (ttsOverlay == null) {
        break missingId;
      }

      // Reached only when all lookups succeed. The root is cast again here and also passed
      // separately as motionLayout, so both fields hold the same object.
      return new SetStatusBinding((MotionLayout) rootView, addStatus, alarmOverlay, bluetoothDevices,
          bluetoothOverlay, buttonsBinding, centerVerticalGuideline, chooseRunByDate, chooseRunByTime,
          chooseRunByWeekdays, chooseRunManually, chooseRunOnBluetooth, constraintLayout, dataLayout,
          editStatus, endDate, endDateText, fromDateTime, fromTimeByDateText, fromTimeByTime,
          fromTimeByTimeText, fromWdTime, fromWdTimeText, loadingBluetoothProgressBar, motionLayout,
          readTtsSettings, readTtsSettingsText, repeatByDaysBinding, runByDateText, runByTimeText,
          runByWeekdaysText, runManuallyText, runOnBluetoothText, scrollView, setAlarm, setAlarmText,
          startDate, startTimeDescription, statuses, toDateTime, toDateTimeText, toTimeByDateText,
          toTimeByTime, toTimeByTimeText, toWdTime, toWdTimeText, toolbar, topBannerBinding,
          ttsOverlay);
    }
    // Only reached through a break; getResourceName turns the stored numeric id into its full
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Because this exception is unchecked, callers of bind and inflate are not forced to handle
    // it, and a missing view fails at bind time instead of at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
