/*
 * Holds typed references to the views of a layout for entering one number, all children of a
 * ConstraintLayout root. The static bind method is the only way to build an instance. It looks up
 * each child by id in a fixed order and hands all six views to the private constructor, so every
 * public field is non-null once an instance exists. BlockListBinding calls bind on a nested view
 * of this layout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.textfield.TextInputLayout;
import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

/**
 * Instances do not change: every field is final and is set once by the constructor.
 */
public final class AddSingleNumberBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button addBlockNumber;

  @NonNull
  public final EditText blockNumber;

  @NonNull
  public final TextInputLayout blockNumberInput;

  @NonNull
  public final Button cancelAddButton;

  @NonNull
  public final Guideline centerVerticalGuideline;

  @NonNull
  public final View topDelim;

  private AddSingleNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button addBlockNumber, @NonNull EditText blockNumber,
      @NonNull TextInputLayout blockNumberInput, @NonNull Button cancelAddButton,
      @NonNull Guideline centerVerticalGuideline, @NonNull View topDelim) {
    this.rootView = rootView;
    this.addBlockNumber = addBlockNumber;
    this.blockNumber = blockNumber;
    this.blockNumberInput = blockNumberInput;
    this.cancelAddButton = cancelAddButton;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.topDelim = topDelim;
  }

  /**
   * Throws NullPointerException naming the first id that is not found. Throws ClassCastException
   * if a found view, or the root, has another type. The root cast runs only after all six lookups
   * succeed.
   */
  @NonNull
  public static AddSingleNumberBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      id = R.id.add_block_number;
      Button addBlockNumber = ViewBindings.findChildViewById(rootView, id);
      if (addBlockNumber == null) {
        break missingId;
      }

      id = R.id.block_number;
      EditText blockNumber = ViewBindings.findChildViewById(rootView, id);
      if (blockNumber == null) {
        break missingId;
      }

      id = R.id.block_number_input;
      TextInputLayout blockNumberInput = ViewBindings.findChildViewById(rootView, id);
      if (blockNumberInput == null) {
        break missingId;
      }

      id = R.id.cancel_add_btn;
      Button cancelAddButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddButton == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.top_delim;
      View topDelim = ViewBindings.findChildViewById(rootView, id);
      if (topDelim == null) {
        break missingId;
      }

      return new AddSingleNumberBinding((ConstraintLayout) rootView, addBlockNumber, blockNumber,
          blockNumberInput, cancelAddButton, centerVerticalGuideline, topDelim);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, a missing block_number gives a message ending in id/block_number after the package
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
