/*
 * Binds the views of the backup_store layout, whose root is a DrawerLayout, into typed non-null
 * fields. inflate builds the layout and passes its root to bind. bind looks up six views by id,
 * treats all of them as required, and throws an exception naming the first missing one. The
 * drawerLayout field is the root itself, so it and getRootView refer to the same object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.zalneren.callsautoresponder.ui.HorizontalDottedProgress;
import com.zalneren.smsautoreplytextmessagefree.R;

public final class BackupStoreBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView backupDescription;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final HorizontalDottedProgress dotsProgress;

  /**
   * Same object as rootView; bind fills both from the cast root.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ExpandableListView leftDrawer;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout uploadingLayout;

  private BackupStoreBinding(@NonNull DrawerLayout rootView,
      @NonNull TextView backupDescription, @NonNull Button backupButton,
      @NonNull HorizontalDottedProgress dotsProgress, @NonNull DrawerLayout drawerLayout,
      @NonNull ExpandableListView leftDrawer, @NonNull Toolbar toolbar,
      @NonNull LinearLayout uploadingLayout) {
    this.rootView = rootView;
    this.backupDescription = backupDescription;
    this.backupButton = backupButton;
    this.dotsProgress = dotsProgress;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.toolbar = toolbar;
    this.uploadingLayout = uploadingLayout;
  }

  @NonNull
  public DrawerLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BackupStoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupStoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, since attaching is done by addView below.
    View root = inflater.inflate(R.layout.backup_store, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupStoreBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.backup_description;
      TextView backupDescription = ViewBindings.findChildViewById(rootView, id);
      if (backupDescription == null) {
        break missingId;
      }

      id = R.id.btn_backup;
      Button backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.dots_progress;
      HorizontalDottedProgress dotsProgress = ViewBindings.findChildViewById(rootView, id);
      if (dotsProgress == null) {
        break missingId;
      }

      // The root is cast here, after the first three lookups. A root that is not a DrawerLayout
      // throws ClassCastException only once those three views exist; if one of them is missing,
      // the missing-view exception comes first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.uploading;
      LinearLayout uploadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (uploadingLayout == null) {
        break missingId;
      }

      // The root is cast a second time for the rootView field; both casts yield the same object.
      return new BackupStoreBinding((DrawerLayout) rootView, backupDescription, backupButton,
          dotsProgress, drawerLayout, leftDrawer, toolbar, uploadingLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
