/*
 * Binds the views of the backup_restore layout into one object of typed fields. inflate builds the
 * layout and calls bind. bind looks up fifteen views under the root by id and throws if any is
 * absent, so every field here is non-null. The root must be a LinearLayout because bind casts it.
 * No field changes after construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.zalneren.callsautoresponder.ui.HorizontalDottedProgress;
import com.zalneren.smsautoreplytextmessagefree.R;

public final class BackupRestoreBinding {
  /**
   * The same object passed to bind, typed as LinearLayout after the cast there; getRootView
   * returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backupFoundTitle;

  @NonNull
  public final ScrollView backupInfo;

  @NonNull
  public final TextView backupMessage;

  @NonNull
  public final TextView backupSize;

  @NonNull
  public final TextView backupTime;

  @NonNull
  public final Button restoreButton;

  @NonNull
  public final Button skipButton;

  /**
   * The lookup's result is cast to this type on assignment, so a view of another class under
   * dots_progress throws ClassCastException instead of producing null.
   */
  @NonNull
  public final HorizontalDottedProgress dotsProgress;

  @NonNull
  public final LinearLayout loadingLayout;

  @NonNull
  public final ScrollView loadingInfo;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final RelativeLayout pleaseWaitLayout;

  @NonNull
  public final LinearLayout restoreButtons;

  @NonNull
  public final ScrollView searchBackup;

  @NonNull
  public final Toolbar toolbar;

  private BackupRestoreBinding(@NonNull LinearLayout rootView,
      @NonNull TextView backupFoundTitle, @NonNull ScrollView backupInfo,
      @NonNull TextView backupMessage, @NonNull TextView backupSize, @NonNull TextView backupTime,
      @NonNull Button restoreButton, @NonNull Button skipButton,
      @NonNull HorizontalDottedProgress dotsProgress, @NonNull LinearLayout loadingLayout,
      @NonNull ScrollView loadingInfo, @NonNull ProgressBar loadingProgressBar,
      @NonNull RelativeLayout pleaseWaitLayout, @NonNull LinearLayout restoreButtons,
      @NonNull ScrollView searchBackup, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backupFoundTitle = backupFoundTitle;
    this.backupInfo = backupInfo;
    this.backupMessage = backupMessage;
    this.backupSize = backupSize;
    this.backupTime = backupTime;
    this.restoreButton = restoreButton;
    this.skipButton = skipButton;
    this.dotsProgress = dotsProgress;
    this.loadingLayout = loadingLayout;
    this.loadingInfo = loadingInfo;
    this.loadingProgressBar = loadingProgressBar;
    this.pleaseWaitLayout = pleaseWaitLayout;
    this.restoreButtons = restoreButtons;
    this.searchBackup = searchBackup;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BackupRestoreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupRestoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the step below rather than to the inflater. With attachToParent true,
    // parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.backup_restore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupRestoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // Every view in this layout is required, so each lookup is followed by a null check, and the
      // first absent one in this order ends the block. With btn_skip and toolbar both missing, id
      // holds btn_skip's id at the break and the message names it.
      id = R.id.backup_found_title;
      TextView backupFoundTitle = ViewBindings.findChildViewById(rootView, id);
      if (backupFoundTitle == null) {
        break missingId;
      }

      id = R.id.backup_info;
      ScrollView backupInfo = ViewBindings.findChildViewById(rootView, id);
      if (backupInfo == null) {
        break missingId;
      }

      id = R.id.backup_message;
      TextView backupMessage = ViewBindings.findChildViewById(rootView, id);
      if (backupMessage == null) {
        break missingId;
      }

      id = R.id.backup_size;
      TextView backupSize = ViewBindings.findChildViewById(rootView, id);
      if (backupSize == null) {
        break missingId;
      }

      id = R.id.backup_time;
      TextView backupTime = ViewBindings.findChildViewById(rootView, id);
      if (backupTime == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      Button restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.dots_progress;
      HorizontalDottedProgress dotsProgress = ViewBindings.findChildViewById(rootView, id);
      if (dotsProgress == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }

      id = R.id.loading_info;
      ScrollView loadingInfo = ViewBindings.findChildViewById(rootView, id);
      if (loadingInfo == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.please_wait;
      RelativeLayout pleaseWaitLayout = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWaitLayout == null) {
        break missingId;
      }

      id = R.id.restore_buttons;
      LinearLayout restoreButtons = ViewBindings.findChildViewById(rootView, id);
      if (restoreButtons == null) {
        break missingId;
      }

      id = R.id.search_backup;
      ScrollView searchBackup = ViewBindings.findChildViewById(rootView, id);
      if (searchBackup == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout, even when
      // every child view was found.
      return new BackupRestoreBinding((LinearLayout) rootView, backupFoundTitle, backupInfo,
          backupMessage, backupSize, backupTime, restoreButton, skipButton, dotsProgress,
          loadingLayout, loadingInfo, loadingProgressBar, pleaseWaitLayout, restoreButtons,
          searchBackup, toolbar);
    }
    // Reached only through a break. id is the failed lookup's id, which getResourceName resolves
    // to its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
