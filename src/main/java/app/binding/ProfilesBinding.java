/*
 * Binds a layout with a CoordinatorLayout root, a floating action button and a frame container
 * into typed fields. It offers only bind, so callers pass a view that is already built, as
 * SetProfileBinding does for its data child.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalneren.smsautoreplytextmessagefree.R;

public final class ProfilesBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FloatingActionButton floatingActionButton;

  @NonNull
  public final FrameLayout profilesContainer;

  private ProfilesBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FloatingActionButton floatingActionButton,
      @NonNull FrameLayout profilesContainer) {
    this.rootView = rootView;
    this.floatingActionButton = floatingActionButton;
    this.profilesContainer = profilesContainer;
  }

  @NonNull
  public static ProfilesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    // Both views are required. A missing one ends the block with its id, which becomes the
    // resource name in the exception message.
    missingId: {
      id = R.id.floatingActionButton;
      FloatingActionButton floatingActionButton = ViewBindings.findChildViewById(rootView, id);
      if (floatingActionButton == null) {
        break missingId;
      }

      id = R.id.profiles_container;
      FrameLayout profilesContainer = ViewBindings.findChildViewById(rootView, id);
      if (profilesContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a CoordinatorLayout, even
      // after both children were found.
      return new ProfilesBinding((CoordinatorLayout) rootView, floatingActionButton,
          profilesContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
