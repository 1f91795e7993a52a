/*
 * Binds a layout whose root is the RecyclerView itself, so no child lookup happens and no view can
 * be missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The profile list of ProfileFragment: the root is the list itself.
 */
public final class ProfileListBinding {
  @NonNull
  private final RecyclerView rootView;

  @NonNull
  public final RecyclerView profilesList;

  private ProfileListBinding(@NonNull RecyclerView rootView, @NonNull RecyclerView profilesList) {
    this.rootView = rootView;
    this.profilesList = profilesList;
  }

  @NonNull
  public RecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, with the parent given for layout params, and added to the parent only
    // when asked.
    View root = inflater.inflate(R.layout.profile_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileListBinding bind(@NonNull View rootView) {
    // The root must be a RecyclerView or this cast throws; rootView and profilesList then hold the
    // same object.
    RecyclerView profilesList = (RecyclerView) rootView;
    return new ProfileListBinding(profilesList, profilesList);
  }
}
