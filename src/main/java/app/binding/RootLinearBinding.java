/*
 * Wraps a view that must itself be a LinearLayout and exposes it as linearLayout; no children are
 * looked up.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

public final class RootLinearBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  private RootLinearBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
  }

  @NonNull
  public static RootLinearBinding bind(@NonNull View rootView) {
    // An explicit null check is the only guard on the root. A non-null view of another type throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout linearLayout = (LinearLayout) rootView;

    return new RootLinearBinding((LinearLayout) rootView, linearLayout);
  }
}
