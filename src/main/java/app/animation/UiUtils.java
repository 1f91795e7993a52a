package app.animation;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Annotation;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import logging.Logger;

public abstract class UiUtils {

  /**
   * This is the only instance, because the constructor is private.
   */
  public static final Companion Companion = new Companion();

  /** For Kotlin callers, which reach the nested class rather than the field under "Companion". */
  public static void setTextWithLinksAndBold(Context context, TextView textView, int textRes) {
    Companion.setTextWithLinksAndBold(context, textView, textRes);
  }

  public static final class Companion {

    private Companion() {}

    /**
     * Sets the text resource on the TextView, turning "link" annotations into URL spans
     * (the annotation value names the string resource with the URL) and "bold" annotations into bold spans.
     */
    public final void setTextWithLinksAndBold(Context context, TextView textView, int textRes) {
      // The text is copied into a SpannableString so that spans can be added. getText keeps the
      // resource's annotation spans, which getString would drop.
      SpannableString string = new SpannableString(context.getText(textRes));

      Annotation[] annotations = string.getSpans(0, string.length(), Annotation.class);
      for (final Annotation annotation : annotations) {

        // This is a substring test on the annotation value. A value containing both "link" and
        // "bold" gets both spans, and the whole value is used as the resource name.
        if(annotation.getValue().indexOf("link") >= 0) {
          Logger.info("UiUtils", "addSpannableLinksToTextView" +
            " next link resource " + annotation.getKey() + " " + annotation.getValue());
          // An unknown name yields id 0, and getString(0) throws Resources.NotFoundException.
          int id = context.getResources().getIdentifier(annotation.getValue(), "string", context.getPackageName());
          String newText = context.getResources().getString(id);
          URLSpan linkSpan = new URLSpan(newText);
          // The new span copies the annotation's exact start and end, so the link covers only the
          // annotated text.
          string.setSpan(linkSpan, string.getSpanStart(annotation), string.getSpanEnd(annotation),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if(annotation.getValue().indexOf("bold") >= 0) {
          Logger.info("UiUtils", "addSpannableBold" +
            " to TextView " + annotation.getValue());

          StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
          string.setSpan(boldSpan, string.getSpanStart(annotation), string.getSpanEnd(annotation),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); /* <b> - style */
        }

      } /* for Annotation */

      textView.setText(string);
      // needed so that the URL spans react to clicks
      textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }


}
