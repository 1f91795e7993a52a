/*
 * Binds a contact list screen whose root is a DrawerLayout. It has a toolbar, a search row, a
 * list, an expandable side drawer, a title field and two button rows. bind checks thirteen child
 * ids one by one and casts the root, then passes all fifteen references to the private
 * constructor. The inflate methods create the tree from the contact_list layout and hand it to
 * bind. The toolbar here is a plain Toolbar found directly, not a nested binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zalneren.callsautoresponder.ui.CustomEditText;
import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once; rootView and drawerLayout hold the same object.
 */
public final class ContactListBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button addGroupButton;

  @NonNull
  public final Button addsButton;

  @NonNull
  public final TextView assignTitle;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageButton cancelSearchButton;

  @NonNull
  public final ListView contactList;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ExpandableListView leftDrawer;

  @NonNull
  public final CustomEditText messageTitle;

  @NonNull
  public final EditText searchEdit;

  @NonNull
  public final LinearLayout searchLayout;

  /**
   * A plain Toolbar found by id and not wrapped in ToolbarActionsBinding, so bind checks none of
   * its children.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout topButtons;

  private ContactListBinding(@NonNull DrawerLayout rootView, @NonNull Button addGroupButton,
      @NonNull Button addsButton, @NonNull TextView assignTitle,
      @NonNull LinearLayout bottomButtons, @NonNull Button cancelButton,
      @NonNull ImageButton cancelSearchButton, @NonNull ListView contactList,
      @NonNull DrawerLayout drawerLayout, @NonNull ExpandableListView leftDrawer,
      @NonNull CustomEditText messageTitle, @NonNull EditText searchEdit,
      @NonNull LinearLayout searchLayout, @NonNull Toolbar toolbar,
      @NonNull LinearLayout topButtons) {
    this.rootView = rootView;
    this.addGroupButton = addGroupButton;
    this.addsButton = addsButton;
    this.assignTitle = assignTitle;
    this.bottomButtons = bottomButtons;
    this.cancelButton = cancelButton;
    this.cancelSearchButton = cancelSearchButton;
    this.contactList = contactList;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
    this.messageTitle = messageTitle;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.toolbar = toolbar;
    this.topButtons = topButtons;
  }

  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Seven lookups run before the root cast. With add_group missing, the NullPointerException is
   * thrown even if the root is not a DrawerLayout. Once the cast passes, the last six lookups
   * follow.
   */
  @NonNull
  public static ContactListBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      id = R.id.add_group;
      Button addGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (addGroupButton == null) {
        break missingId;
      }

      id = R.id.adds_btn;
      Button addsButton = ViewBindings.findChildViewById(rootView, id);
      if (addsButton == null) {
        break missingId;
      }

      id = R.id.assign_title;
      TextView assignTitle = ViewBindings.findChildViewById(rootView, id);
      if (assignTitle == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      // The ids here use mixed styles, such as cancel_Button, cancelSearchButton and searchEdit.
      // Each must match the layout exactly, or the lookup returns null and bind throws.
      id = R.id.cancel_Button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancelSearchButton;
      ImageButton cancelSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSearchButton == null) {
        break missingId;
      }

      id = R.id.contact_list;
      ListView contactList = ViewBindings.findChildViewById(rootView, id);
      if (contactList == null) {
        break missingId;
      }

      // findChildViewById searches only under the root, so the DrawerLayout root is obtained by
      // cast. A root of another type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ExpandableListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      id = R.id.message_title;
      // findChildViewById infers its result type from the variable, so a view with this id that is
      // not a CustomEditText throws ClassCastException rather than yielding null.
      CustomEditText messageTitle = ViewBindings.findChildViewById(rootView, id);
      if (messageTitle == null) {
        break missingId;
      }

      id = R.id.searchEdit;
      EditText searchEdit = ViewBindings.findChildViewById(rootView, id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_layout;
      LinearLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_buttons;
      LinearLayout topButtons = ViewBindings.findChildViewById(rootView, id);
      if (topButtons == null) {
        break missingId;
      }

      // The root is cast again here, but it already passed the cast above, so this cast cannot
      // fail.
      return new ContactListBinding((DrawerLayout) rootView, addGroupButton, addsButton,
          assignTitle, bottomButtons, cancelButton, cancelSearchButton, contactList, drawerLayout,
          leftDrawer, messageTitle, searchEdit, searchLayout, toolbar, topButtons);
    }
    // Turns the numeric id into its resource name for the message. If top_buttons were the missing
    // view, the message would end with id/top_buttons.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, the parent must be non-null, because addView is called on it. The
   * inflater itself never attaches, since false is always passed to it.
   */
  @NonNull
  public static ContactListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
