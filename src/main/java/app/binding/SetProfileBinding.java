/*
 * Binds the set_profile layout as two nested bindings: the banner child through RootLinearBinding
 * and the data child through ProfilesBinding. inflate builds the layout and calls bind, which
 * finds each child by id before delegating to it. The root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

public final class SetProfileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RootLinearBinding banner;

  @NonNull
  public final ProfilesBinding data;

  private SetProfileBinding(@NonNull LinearLayout rootView, @NonNull RootLinearBinding banner,
      @NonNull ProfilesBinding data) {
    this.rootView = rootView;
    this.banner = banner;
    this.data = data;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SetProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.set_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.banner;
      View banner = ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }
      RootLinearBinding binding_banner = RootLinearBinding.bind(banner);

      id = R.id.data;
      View data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }
      // ProfilesBinding.bind casts the data view to CoordinatorLayout and requires its floating
      // action button and container. A data child of another shape therefore fails there, not
      // here.
      ProfilesBinding binding_data = ProfilesBinding.bind(data);

      // Both nested bindings exist by this point; the cast fails only if the set_profile root is
      // not a LinearLayout.
      return new SetProfileBinding((LinearLayout) rootView, binding_banner, binding_data);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
