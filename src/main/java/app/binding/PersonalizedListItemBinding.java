/*
 * Wraps one inflated personalized_list_item row: inflate expands the layout, then the constructor
 * finds the picture, mark, name and message views in it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * Holds one row of the personalized list. personalizedListItem and the root are the same view.
 */
public final class PersonalizedListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout personalizedListItem;

  @NonNull
  public final ImageView userpic;

  @NonNull
  public final ImageView userMarked;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView personalizedMessage;

  private PersonalizedListItemBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
    // This is the same object as rootView, so a listener or tag set through either applies to the
    // whole row.
    this.personalizedListItem = rootView;
    this.userpic = rootView.findViewById(R.id.userpic);
    this.userMarked = rootView.findViewById(R.id.user_marked);
    this.userName = rootView.findViewById(R.id.user_name);
    this.personalizedMessage = rootView.findViewById(R.id.personalized_message);
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PersonalizedListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only to shape the root's layout params; the row is added to the parent
    // below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.personalized_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The cast requires the layout's root to be a ConstraintLayout.
    return new PersonalizedListItemBinding((ConstraintLayout) root);
  }
}
