/*
 * Binds the report list layout to typed fields, whether it sits inside sent_list_with_ad or is
 * inflated on its own. bind finds the export button, the list, the progress bar and the toolbar
 * include, in that order. It wraps the include in its own ToolbarActionsBinding and throws, naming
 * the first missing id, when a view is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * Binding for the list of reports included in sent_list_with_ad as R.id.reportList: the toolbar
 * with delete and mark-all buttons, the export progress, the list and the export button; also the
 * whole screen of ReportsDetailList.
 */
public final class ReportListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button exportButton;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ToolbarActionsBinding toolbarLayout;

  private ReportListBinding(@NonNull LinearLayout rootView, @NonNull Button exportButton,
      @NonNull RecyclerView list, @NonNull ProgressBar progress,
      @NonNull ToolbarActionsBinding toolbarLayout) {
    this.rootView = rootView;
    this.exportButton = exportButton;
    this.list = list;
    this.progress = progress;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /** ReportsDetailList shows this layout on its own (ReportsList includes it in sent_list_with_ad). */
  @NonNull
  public static ReportListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params; whoever shows the
    // returned root supplies them.
    return bind(inflater.inflate(R.layout.report_list, null, false));
  }

  @NonNull
  public static ReportListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.export_btn;
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      // Found as a plain View first, because the include is bound separately just below.
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The nested binding is built before the outer one, so anything thrown by
      // ToolbarActionsBinding.bind propagates out of this bind.
      ToolbarActionsBinding binding_toolbarLayout = ToolbarActionsBinding.bind(toolbarLayout);

      // The root is cast to LinearLayout, which the report_list root must be.
      return new ReportListBinding((LinearLayout) rootView, exportButton, list, progress,
          binding_toolbarLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
