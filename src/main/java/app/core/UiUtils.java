/*
 * Styles a profile's week-day labels, builds clickable link texts, and formats times, send
 * statuses and CSV fields. An instance holds a context and an accent color resource for the day
 * styling. The stateless helpers live in the nested UiHelpers, reached through the shared static
 * helpers field.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.StringRes;

import app.contacts.model.ProfilesData;
import logging.Logger;

import com.zalneren.smsautoreplytextmessagefree.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Routines for styling week days and link texts
 */
public final class UiUtils {
	
	private final Context context;

	/**
	 * Color resource used for enabled days; the constructor switches it to the theme's accent
	 * color.
	 */
	private int accentColorRes = R.color.black;

    public UiUtils(Context context) {
		Logger.info("UiUtils", "CTOR context " + context);
        this.context = context;

        try {
            accentColorRes = R.color.apptheme_color_accent;
        } catch (Resources.NotFoundException ex) {
        }
    }
	
	
	/**
	 * A repeat value of 1 marks that day as enabled. weekDays must hold at least seven labels,
	 * with index 0 matching getRepeat0. A null everyWeek box is skipped; otherwise it is checked
	 * when getIsRepeat is 1.
	 */
	public final void bindProfileDays (@NotNull ProfilesData profile, CheckBox everyWeek, @NotNull TextView[] weekDays, 
			boolean showEveryWeek) {
		if (everyWeek != null) {
			everyWeek.setChecked(profile.getIsRepeat() == 1);
		}
		styleWeekDayAt(weekDays, 0, profile.getRepeat0() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 1, profile.getRepeat1() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 2, profile.getRepeat2() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 3, profile.getRepeat3() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 4, profile.getRepeat4() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 5, profile.getRepeat5() == 1, showEveryWeek);
		styleWeekDayAt(weekDays, 6, profile.getRepeat6() == 1, showEveryWeek);
	}
	
	
	public void styleWeekDay(@NotNull TextView weekDay, boolean enabled) {
		// Enabled days get the accent color, bold text and an underline; other days get the text
		// color, regular weight and no underline.
		int color = enabled ? accentColorRes : R.color.text;
	
		weekDay.setTextColor(context.getResources().getColor(color));
		
		if (enabled) {
			weekDay.setTypeface(Typeface.DEFAULT_BOLD);
			// This sets the paint flags to the underline alone, replacing any other flags, while
			// the disabled branch clears only the underline bit.
			weekDay.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			weekDay.setTypeface(Typeface.DEFAULT);
			weekDay.setPaintFlags(weekDay.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
			
		}
	}
	
	/**
	 * Applies the same styling as styleWeekDay to weekDays[index]; an index outside the array
	 * throws.
	 */
	public void styleWeekDayAt(@NotNull TextView[] weekDays, int index, boolean enabled, boolean showEveryWeek) {
		int color = enabled ? accentColorRes : R.color.text;
		
		weekDays[index].setTextColor(context.getResources().getColor(color));
		
		if (enabled) {
			weekDays[index].setTypeface(Typeface.DEFAULT_BOLD);
			weekDays[index].setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			weekDays[index].setTypeface(Typeface.DEFAULT);
			
			weekDays[index] .setPaintFlags(weekDays[index].getPaintFlags() & 
					~Paint.UNDERLINE_TEXT_FLAG);
			
		}
	}

	public static final class UiHelpers {

		private UiHelpers() {
		}

		public UiHelpers(DefaultConstructorMarker marker) {
            this();
		}

		/**
		 * Sets the text on the view with a clickable span over start to end that opens url through
		 * a view intent, plus a bullet span over the same range when bullet is set. A negative
		 * start leaves the view untouched.
		 */
		private void applyLinkSpan(
				final Context context,
				TextView textView,
				boolean bullet,
				String text,
				final String url,
				int start,
				int end
		) {
			if (start >= 0) {
				SpannableStringBuilder str = new SpannableStringBuilder().append(text);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(@NotNull View widget) {
						Logger.debug("UiUtils", "Click on link");
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(i);
					}
				};

				str.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (bullet) {
					str.setSpan(new BulletSpan(30, Color.BLACK), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				textView.setText(str);
				// LinkMovementMethod is what passes taps on the text to the ClickableSpan.
				textView.setLinksClickable(true);
				textView.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}

		public void setFormattedLink(
				@NotNull final Context context,
				@NotNull TextView textView,
				@StringRes int formatId,
				@StringRes int textId,
				@StringRes int urlId,
				boolean bullet
		) {
			String text = context.getResources().getString(formatId);
			String linkText = context.getResources().getString(textId);
			String url = context.getResources().getString(urlId);

			// Only the first %s places the span. For example, format "Visit %s now" with link text
			// "site" gives "Visit site now" and a span from 6 to 10. With no %s, start is -1 and
			// nothing is set.
			int start = text.indexOf("%s");
			int end = start + linkText.length();
			String formatted = text.replace("%s", linkText);

			applyLinkSpan(
					context,
					textView,
					bullet,
					formatted,
					url,
					start,
					end
			);
		}

		public void setLinkText(
				@NotNull final Context context,
				@NotNull TextView textView,
				@StringRes int textId,
				@StringRes int urlId,
				boolean bullet
		) {
			String text = context.getResources().getString(textId);
			String url = context.getResources().getString(urlId);

			// The whole text becomes the link.
			int start = 0;
			int end = text.length();

			applyLinkSpan(
					context,
					textView,
					bullet,
					text,
					url,
					start,
					end
			);
		}

		/**
		 * Builds the time, then a space, then a date only when timeMillis falls on a different day
		 * from nowDate. The date uses dd MMM within the same year and dd MMM yy otherwise, so a
		 * same-day time in 24-hour mode gives "14:05 " with the trailing space. The 12-hour
		 * pattern gives times like 2:05PM in an English locale.
		 */
		public String formatTime(long timeMillis, @NotNull Date nowDate, boolean is24Hours) {
			StringBuilder sb = new StringBuilder();
			Date dt = new Date(timeMillis);

			boolean sameDay = isSameDay(dt, nowDate);

			SimpleDateFormat sdf =
					new SimpleDateFormat(is24Hours ? "HH:mm" : "h:mmaa");

			sb.append(sdf.format(dt)).append(" ");

			if (!sameDay) {
				String pattern =
						isSameYear(dt, nowDate) ? "dd MMM" : "dd MMM yy";

				sb.append(DateFormat.format(pattern, dt));
			}

			return sb.toString();
		}

		public String getSentStatusText(@NotNull Context context, int status) {
			int resId;

			// Codes 1, 3, 4 and 5 have their own texts; any other code, including 0 and 2, is
			// shown as sent.
			switch (status) {
				case 1:
					resId = R.string.sent_inserted;
					break;
				case 3:
					resId = R.string.sent_err;
					break;
				case 4:
					resId = R.string.sent_canceled;
					break;
				case 5:
					resId = R.string.sent_process;
					break;
				default:
					resId = R.string.sent_ok;
					break;
			}

			return context.getResources().getString(resId);
		}

		public boolean isSameYear(@Nullable Date date, @NotNull Date nowDate) {
            // These Date getters use the default time zone; getYear is offset from 1900, but both
            // sides share that offset.
            return date != null && date.getYear() == nowDate.getYear();
		}

		public boolean isSameDay(@Nullable Date date, @NotNull Date nowDate) {
			Logger.debug("UiUtils", "isToday " + date);
			// Day of month, month and year must all match; a null date is never the same day.
			return date != null &&
					date.getDate() == nowDate.getDate() &&
					date.getMonth() == nowDate.getMonth() &&
					date.getYear() == nowDate.getYear();
		}

		/**
		 * The text as one CSV field: quoted, with its quotes doubled, only when it holds a comma, a
		 * quote or a line break, so plain text is written as it is.
		 */
		public String csvField(@NotNull String text) {
			// For example, a"b becomes "a""b" and a,b becomes "a,b".
			if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
				return text;
			}
			return "\"" + text.replace("\"", "\"\"") + "\"";
		}

		public String padTwoDigits(int value) {
			// Values below 10 get a leading zero, e.g. 7 gives "07" and 12 gives "12".
			return value >= 10
                    ? String.valueOf(value)
                    : "0" + value;
		}
	}

	/**
	 * Shared instance; UiHelpers keeps no fields, so this one object serves every caller.
	 */
	public static final UiUtils.UiHelpers helpers =
			new UiUtils.UiHelpers(null);
}
