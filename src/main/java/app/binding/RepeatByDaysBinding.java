/*
 * Binds the week-day picker that set_status includes, starting from the include's root view. bind
 * looks up the check box and the seven day labels in turn, and when one is absent it throws,
 * naming the first missing id. There is no inflate or getRoot here, so the binding only wraps a
 * view that another layout has already inflated.
 */
package app.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * Binding for the week-day picker included in set_status as R.id.repeat_by_days: one label per
 * day, Sunday first, and the repeat-every-week check box.
 */
public final class RepeatByDaysBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox repeatEveryWeek;

  /**
   * The digit in each day field gives the day's position counted from Sunday as 0, so Saturday is
   * 6.
   */
  @NonNull
  public final TextView w0Sunday;

  @NonNull
  public final TextView w1Monday;

  @NonNull
  public final TextView w2Tuesday;

  @NonNull
  public final TextView w3Wednesday;

  @NonNull
  public final TextView w4Thursday;

  @NonNull
  public final TextView w5Friday;

  @NonNull
  public final TextView w6Saturday;

  private RepeatByDaysBinding(@NonNull LinearLayout rootView, @NonNull CheckBox repeatEveryWeek,
      @NonNull TextView w0Sunday, @NonNull TextView w1Monday, @NonNull TextView w2Tuesday,
      @NonNull TextView w3Wednesday, @NonNull TextView w4Thursday, @NonNull TextView w5Friday,
      @NonNull TextView w6Saturday) {
    this.rootView = rootView;
    this.repeatEveryWeek = repeatEveryWeek;
    this.w0Sunday = w0Sunday;
    this.w1Monday = w1Monday;
    this.w2Tuesday = w2Tuesday;
    this.w3Wednesday = w3Wednesday;
    this.w4Thursday = w4Thursday;
    this.w5Friday = w5Friday;
    this.w6Saturday = w6Saturday;
  }

  @NonNull
  public static RepeatByDaysBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The check box is checked first, then the days from Sunday to Saturday; if several views
      // are missing, the error names the earliest in this order.
      id = R.id.repeat_every_week;
      CheckBox repeatEveryWeek = ViewBindings.findChildViewById(rootView, id);
      if (repeatEveryWeek == null) {
        break missingId;
      }

      id = R.id.w0_sunday;
      TextView w0Sunday = ViewBindings.findChildViewById(rootView, id);
      if (w0Sunday == null) {
        break missingId;
      }

      id = R.id.w1_monday;
      TextView w1Monday = ViewBindings.findChildViewById(rootView, id);
      if (w1Monday == null) {
        break missingId;
      }

      id = R.id.w2_tuesday;
      TextView w2Tuesday = ViewBindings.findChildViewById(rootView, id);
      if (w2Tuesday == null) {
        break missingId;
      }

      id = R.id.w3_wednesday;
      TextView w3Wednesday = ViewBindings.findChildViewById(rootView, id);
      if (w3Wednesday == null) {
        break missingId;
      }

      id = R.id.w4_thursday;
      TextView w4Thursday = ViewBindings.findChildViewById(rootView, id);
      if (w4Thursday == null) {
        break missingId;
      }

      id = R.id.w5_friday;
      TextView w5Friday = ViewBindings.findChildViewById(rootView, id);
      if (w5Friday == null) {
        break missingId;
      }

      id = R.id.w6_saturday;
      TextView w6Saturday = ViewBindings.findChildViewById(rootView, id);
      if (w6Saturday == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the root is cast to LinearLayout, so the
      // included layout's root must be one.
      return new RepeatByDaysBinding((LinearLayout) rootView, repeatEveryWeek, w0Sunday, w1Monday,
          w2Tuesday, w3Wednesday, w4Thursday, w5Friday, w6Saturday);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends in a NullPointerException whose message names the resource, rather than
    // in a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
