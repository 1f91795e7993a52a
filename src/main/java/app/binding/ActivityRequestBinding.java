/*
 * Ties the views of the request form layout to typed fields. inflate expands the layout, and bind
 * looks up each required child by id and builds the binding. When a child is missing, bind throws
 * with the resource name of the first one it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * Binding for the bug report / feature request form (activity_request).
 */
public final class ActivityRequestBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText message;

  @NonNull
  public final EditText email;

  @NonNull
  public final View content;

  /**
   * Private, so a binding exists only through bind, after all four children were found.
   */
  private ActivityRequestBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull EditText message, @NonNull EditText email, @NonNull View content) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.message = message;
    this.email = email;
    this.content = content;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false but a parent given still lets the inflater build the
    // parent's layout params for the root; the root is then added by hand only when asked.
    View root = inflater.inflate(R.layout.activity_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRequestBinding bind(@NonNull View rootView) {
    // id names the first missing required view when the block is left.
    int id;
    // Checks run in field order, toolbar first, so when several views are missing the message
    // names the earliest of them.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.message;
      EditText message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // Casting the root means the layout's root must be a LinearLayout, or a ClassCastException
      // comes here instead of the missing-view error.
      return new ActivityRequestBinding((LinearLayout) rootView, toolbar, message, email, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
