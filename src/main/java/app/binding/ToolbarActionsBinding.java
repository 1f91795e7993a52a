/*
 * Binds a Toolbar root that holds a delete image and a mark-all image. It has no inflate of its
 * own, so BlockListBinding and CheckInstalledMessengersBinding obtain it by finding the toolbar
 * view and calling bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

public final class ToolbarActionsBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final ImageView markAllButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameter names differ from the fields: btnDelete fills deleteButton and btnMarkAll fills
   * markAllButton.
   */
  private ToolbarActionsBinding(@NonNull Toolbar rootView, @NonNull ImageView btnDelete,
      @NonNull ImageView btnMarkAll, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.deleteButton = btnDelete;
    this.markAllButton = btnMarkAll;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ToolbarActionsBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      id = R.id.btn_delete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btn_mark_all;
      ImageView btnMarkAll = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkAll == null) {
        break missingId;
      }

      // The root is the toolbar itself, taken by cast after both images are found. A root that is
      // not a Toolbar throws ClassCastException.
      Toolbar toolbar = (Toolbar) rootView;

      return new ToolbarActionsBinding((Toolbar) rootView, btnDelete, btnMarkAll, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
