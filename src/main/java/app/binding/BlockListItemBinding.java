/*
 * Binds one row of a list: a ConstraintLayout holding a name, a phone number, a range-of-numbers
 * text, two images and a divider view. inflate builds the row from block_list_item, and bind
 * resolves its six children by id. Only the three-argument inflate exists, so callers always
 * supply a parent and an attach flag.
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

import androidx.viewbinding.ViewBindings;

public final class BlockListItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same view as the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final View delim;

  @NonNull
  public final TextView phoneNumber;

  @NonNull
  public final TextView rangeOfNumbers;

  @NonNull
  public final ImageView userMarked;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView userpic;

  private BlockListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintLayout, @NonNull View delim,
      @NonNull TextView phoneNumber, @NonNull TextView rangeOfNumbers,
      @NonNull ImageView userMarked, @NonNull TextView userName, @NonNull ImageView userpic) {
    this.rootView = rootView;
    this.constraintLayout = constraintLayout;
    this.delim = delim;
    this.phoneNumber = phoneNumber;
    this.rangeOfNumbers = rangeOfNumbers;
    this.userMarked = userMarked;
    this.userName = userName;
    this.userpic = userpic;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Here the root cast runs before any lookup. A root of another type therefore throws
   * ClassCastException even when every child is present.
   */
  @NonNull
  public static BlockListItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      // Each lookup reassigns id before searching, so after a break id names the missing view. For
      // example, if delim and phone_number are found but range_of_numbers is not, the error names
      // range_of_numbers.
      id = R.id.delim;
      View delim = ViewBindings.findChildViewById(rootView, id);
      if (delim == null) {
        break missingId;
      }

      id = R.id.phone_number;
      TextView phoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumber == null) {
        break missingId;
      }

      id = R.id.range_of_numbers;
      TextView rangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (rangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.user_marked;
      ImageView userMarked = ViewBindings.findChildViewById(rootView, id);
      if (userMarked == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userpic;
      ImageView userpic = ViewBindings.findChildViewById(rootView, id);
      if (userpic == null) {
        break missingId;
      }

      return new BlockListItemBinding((ConstraintLayout) rootView, constraintLayout, delim,
          phoneNumber, rangeOfNumbers, userMarked, userName, userpic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates without attaching, then adds the row to parent by hand when attachToParent is true;
   * that case needs a non-null parent.
   */
  @NonNull
  public static BlockListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.block_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
