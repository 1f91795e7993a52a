/*
 * Holds the cancel and save buttons of a two-button bar whose root is a LinearLayout; bind checks
 * btn_cancel, then btn_save, and throws a NullPointerException naming the first one that is
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

public final class ButtonsBarBinding {
  private final LinearLayout root;

  public final Button cancelButton;

  public final Button saveButton;

  private ButtonsBarBinding(LinearLayout root, Button cancelButton, Button saveButton) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
  }

  /**
   * SetStatusBinding.bind calls this on the view it finds by id buttons. A missing button
   * therefore surfaces as this method's exception, naming btn_cancel or btn_save, rather than as a
   * missing id of the outer layout.
   */
  public static ButtonsBarBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btn_cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_save;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      return new ButtonsBarBinding((LinearLayout) rootView, cancelButton, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
