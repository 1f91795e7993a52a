/*
 * Binds a list screen whose root is a MotionLayout, with a floating add button, a RecyclerView, a
 * barrier and three nested layouts. Each nested layout is found by id as a plain View and then
 * passed to its own binding class's bind. As a result, a missing view inside one of them fails
 * with that class's error and id. The inflate methods build the view tree from the block_list
 * layout and pass it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.Barrier;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

public final class BlockListBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addBtn;

  @NonNull
  public final BlockRangeBinding addRangeOfNumbers;

  @NonNull
  public final AddSingleNumberBinding addSingleNumber;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final RecyclerView blockList;

  /**
   * The same object as the root returned by getRoot; it is taken by cast rather than by lookup.
   */
  @NonNull
  public final MotionLayout motionLayout;

  @NonNull
  public final ToolbarActionsBinding toolbar;

  private BlockListBinding(@NonNull MotionLayout rootView,
      @NonNull ExtendedFloatingActionButton addBtn, @NonNull BlockRangeBinding addRangeOfNumbers,
      @NonNull AddSingleNumberBinding addSingleNumber, @NonNull Barrier barrier,
      @NonNull RecyclerView blockList, @NonNull MotionLayout motionLayout,
      @NonNull ToolbarActionsBinding toolbar) {
    this.rootView = rootView;
    this.addBtn = addBtn;
    this.addRangeOfNumbers = addRangeOfNumbers;
    this.addSingleNumber = addSingleNumber;
    this.barrier = barrier;
    this.blockList = blockList;
    this.motionLayout = motionLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in field order, and the first null stops the block with id left on that view, so
   * later views are never checked. A failure leaves nothing half-built, because the constructor
   * runs only at the end.
   */
  @NonNull
  public static BlockListBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      id = R.id.add_btn;
      ExtendedFloatingActionButton addBtn = ViewBindings.findChildViewById(rootView, id);
      if (addBtn == null) {
        break missingId;
      }

      id = R.id.add_range_of_numbers;
      View addRangeOfNumbers = ViewBindings.findChildViewById(rootView, id);
      if (addRangeOfNumbers == null) {
        break missingId;
      }
      // The nested view is bound right away, so a missing child inside it throws before the
      // remaining outer views are looked up.
      BlockRangeBinding binding_addRangeOfNumbers = BlockRangeBinding.bind(addRangeOfNumbers);

      id = R.id.add_single_number;
      View addSingleNumber = ViewBindings.findChildViewById(rootView, id);
      if (addSingleNumber == null) {
        break missingId;
      }
      AddSingleNumberBinding binding_addSingleNumber = AddSingleNumberBinding.bind(addSingleNumber);

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.block_list;
      RecyclerView blockList = ViewBindings.findChildViewById(rootView, id);
      if (blockList == null) {
        break missingId;
      }

      // findChildViewById searches below the root, so the root itself is taken by cast. A root
      // that is not a MotionLayout throws ClassCastException here.
      MotionLayout motionLayout = (MotionLayout) rootView;

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarActionsBinding binding_toolbar = ToolbarActionsBinding.bind(toolbar);

      return new BlockListBinding((MotionLayout) rootView, addBtn, binding_addRangeOfNumbers,
          binding_addSingleNumber, barrier, blockList, motionLayout, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent, so the root's layout params are not resolved against any container
   * and nothing is attached.
   */
  @NonNull
  public static BlockListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed with attach set to false, so the inflater can build layout params for the
   * root without adding it. When attachToParent is true, the root is attached here by hand, and a
   * null parent then throws on addView.
   */
  @NonNull
  public static BlockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.block_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
