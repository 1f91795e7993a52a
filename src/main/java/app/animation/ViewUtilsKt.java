/*
 * Static helpers that set visibility or alpha on one view or many. hide uses GONE, which also
 * removes the view from layout, unlike INVISIBLE.
 */
package app.animation;

import android.view.View;

public abstract class ViewUtilsKt {
  public static final void show(View view) {
    view.setVisibility(View.VISIBLE);
  }

  public static final void hide(View view) {
    view.setVisibility(View.GONE);
  }

  public static final void showAll(View... views) {
    for(View v : views) {
      ViewUtilsKt.show(v);
    }
  }

  public static final void hideAll(View... views) {
    for(View v : views) {
      ViewUtilsKt.hide(v);
    }
  }

  public static final void setAlphaAll(float alpha, View... views) {
    for(View v : views) {
      v.setAlpha(alpha);
    }
  }
}
