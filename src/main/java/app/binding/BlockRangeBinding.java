/*
 * Holds typed references to the views of a range-entry layout: two buttons, a guideline, two text
 * inputs with their wrapping layouts, and a divider view. The constructor is private, so bind is
 * the only way to build an instance. It finds each child of a given root by resource id and either
 * returns a binding with every public field non-null or throws, naming the first id it could not
 * find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.zalneren.smsautoreplytextmessagefree.R;

public final class BlockRangeBinding {
  private final ConstraintLayout root;

  public final Button addRangeOfNumbers;

  public final Button cancelRangeOfNumbers;

  public final Guideline centerVerticalGuideline;

  /**
   * Bound from the view with id end_block_range, not one named after this field; startInput is
   * bound from start_block_range in the same way.
   */
  public final EditText endInput;

  public final TextInputLayout endBlockRangeLayout;

  public final EditText startInput;

  public final TextInputLayout startBlockRangeLayout;

  public final View topDelim;

  private BlockRangeBinding(ConstraintLayout root, Button addRangeOfNumbers,
      Button cancelRangeOfNumbers, Guideline centerVerticalGuideline, EditText endBlockRange,
      TextInputLayout endBlockRangeLayout, EditText startBlockRange,
      TextInputLayout startBlockRangeLayout, View topDelim) {
    this.root = root;
    this.addRangeOfNumbers = addRangeOfNumbers;
    this.cancelRangeOfNumbers = cancelRangeOfNumbers;
    this.centerVerticalGuideline = centerVerticalGuideline;
    this.endInput = endBlockRange;
    this.endBlockRangeLayout = endBlockRangeLayout;
    this.startInput = startBlockRange;
    this.startBlockRangeLayout = startBlockRangeLayout;
    this.topDelim = topDelim;
  }

  /**
   * Searches rootView's descendants in a fixed order and stops at the first id with no matching
   * view. rootView itself must be a ConstraintLayout, or the cast in the return throws
   * ClassCastException.
   */
  public static BlockRangeBinding bind(View rootView) {
    int id;
    // Each failed lookup leaves its id in id and breaks out of this block, so the code after it
    // sees exactly the id that was missing. If cancel_range_of_numbers and top_delim are both
    // absent, the message names cancel_range_of_numbers because it is checked first.
    missingId: {
      id = R.id.add_range_of_numbers;
      Button addRangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (addRangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.cancel_range_of_numbers;
      Button cancelRangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (cancelRangeOfNumbers == null) {
        break missingId;
      }

      id = R.id.center_vertical_guideline;
      Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerVerticalGuideline == null) {
        break missingId;
      }

      id = R.id.end_block_range;
      EditText endBlockRange = ViewBindings.findChildViewById(rootView, id);
      if (endBlockRange == null) {
        break missingId;
      }

      id = R.id.end_block_range_layout;
      TextInputLayout endBlockRangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (endBlockRangeLayout == null) {
        break missingId;
      }

      id = R.id.start_block_range;
      EditText startBlockRange = ViewBindings.findChildViewById(rootView, id);
      if (startBlockRange == null) {
        break missingId;
      }

      id = R.id.start_block_range_layout;
      TextInputLayout startBlockRangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startBlockRangeLayout == null) {
        break missingId;
      }

      id = R.id.top_delim;
      View topDelim = ViewBindings.findChildViewById(rootView, id);
      if (topDelim == null) {
        break missingId;
      }

      return new BlockRangeBinding((ConstraintLayout) rootView, addRangeOfNumbers,
          cancelRangeOfNumbers, centerVerticalGuideline, endBlockRange, endBlockRangeLayout,
          startBlockRange, startBlockRangeLayout, topDelim);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
