/*
 * Holds typed references to the views of the about layout, so callers need no repeated id lookups.
 * Either inflate method builds the layout and hands its root to bind, which looks up each view by
 * id under that root and passes them all to the private constructor. Views marked non-null must
 * exist or bind throws. The nullable ones are looked up but may be absent, so one binding can
 * serve layouts that omit them. Fields never change after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

public final class AboutBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView aboutImage;

  @NonNull
  public final TextView aboutVersion;

  @NonNull
  public final TextView aboutVersionNumber;

  /**
   * Null when the bound layout has no bottom_buttons view, because bind accepts its absence; check
   * before use. The same holds for every field marked nullable here.
   */
  @Nullable
  public final LinearLayout bottomButtons;

  @NonNull
  public final Button cancelButton;

  @Nullable
  public final Button debugTurnOffButton;

  @NonNull
  public final Button flashLogToFileButton;

  @Nullable
  public final Button sendLogButton;

  @NonNull
  public final Button visitWebButton;

  @NonNull
  public final LinearLayout debugLayout;

  @Nullable
  public final ProgressBar determinateBar;

  /**
   * Not looked up by id: bind stores the root itself here, so this field and getRootView return
   * the same view.
   */
  @NonNull
  public final View contentView;

  @Nullable
  public final ExpandableListView leftDrawer;

  @Nullable
  public final TextView progressBarText;

  @NonNull
  public final ScrollView scrollView;

  @Nullable
  public final Toolbar toolbar;

  private AboutBinding(@NonNull View rootView, @NonNull ImageView aboutImage,
      @NonNull TextView aboutVersion, @NonNull TextView aboutVersionNumber,
      @Nullable LinearLayout bottomButtons, @NonNull Button cancelButton,
      @Nullable Button debugTurnOffButton, @NonNull Button flashLogToFileButton,
      @Nullable Button sendLogButton, @NonNull Button visitWebButton,
      @NonNull LinearLayout debugLayout, @Nullable ProgressBar determinateBar,
      @NonNull View contentView, @Nullable ExpandableListView leftDrawer,
      @Nullable TextView progressBarText, @NonNull ScrollView scrollView, @Nullable Toolbar toolbar) {
    this.rootView = rootView;
    this.aboutImage = aboutImage;
    this.aboutVersion = aboutVersion;
    this.aboutVersionNumber = aboutVersionNumber;
    this.bottomButtons = bottomButtons;
    this.cancelButton = cancelButton;
    this.debugTurnOffButton = debugTurnOffButton;
    this.flashLogToFileButton = flashLogToFileButton;
    this.sendLogButton = sendLogButton;
    this.visitWebButton = visitWebButton;
    this.debugLayout = debugLayout;
    this.determinateBar = determinateBar;
    this.contentView = contentView;
    this.leftDrawer = leftDrawer;
    this.progressBarText = progressBarText;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
  }

  @NonNull
  public View getRootView() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent-derived layout parameters and is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only builds the root's layout parameters here; attaching happens
    // below. Passing attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // id is reassigned before every lookup, required or not, so at each break it still names the
      // view just found missing. Checks run in this order, so with both about_image and scrl
      // absent the message names about_image.
      id = R.id.about_image;
      ImageView aboutImage = ViewBindings.findChildViewById(rootView, id);
      if (aboutImage == null) {
        break missingId;
      }

      id = R.id.about_version;
      TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersion == null) {
        break missingId;
      }

      id = R.id.about_version_number;
      TextView aboutVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (aboutVersionNumber == null) {
        break missingId;
      }

      // Optional: there is no null check, so a missing bottom_buttons leaves the field null rather
      // than ending the block.
      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_debug_turn_off;
      Button debugTurnOffButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_flash_log_to_file;
      Button flashLogToFileButton = ViewBindings.findChildViewById(rootView, id);
      if (flashLogToFileButton == null) {
        break missingId;
      }

      id = R.id.btn_send_log;
      Button sendLogButton = ViewBindings.findChildViewById(rootView, id);

      id = R.id.btn_visit_web;
      Button visitWebButton = ViewBindings.findChildViewById(rootView, id);
      if (visitWebButton == null) {
        break missingId;
      }

      id = R.id.debug_layout;
      LinearLayout debugLayout = ViewBindings.findChildViewById(rootView, id);
      if (debugLayout == null) {
        break missingId;
      }

      id = R.id.determinateBar;
      ProgressBar determinateBar = ViewBindings.findChildViewById(rootView, id);

      // The root itself serves as contentView; with no lookup, this step cannot fail.
      View contentView = rootView;

      id = R.id.left_drawer;
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.progressBarText;
      TextView progressBarText = ViewBindings.findChildViewById(rootView, id);

      id = R.id.scrl;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);

      // Reached only when every required lookup succeeded. The root is kept as a plain View with
      // no cast, so any root type is accepted.
      return new AboutBinding(rootView, aboutImage, aboutVersion, aboutVersionNumber, bottomButtons,
          cancelButton, debugTurnOffButton, flashLogToFileButton, sendLogButton, visitWebButton,
          debugLayout, determinateBar, contentView, leftDrawer, progressBarText, scrollView,
          toolbar);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows a
    // readable name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
