/*
 * Binds one row of the sent-details list: inflate expands sent_details_item unattached, and bind
 * fills the fields from the root and its children. The row's LinearLayout root serves both as
 * rootView and as sentItemId. Every other field is a required child, and a missing one makes bind
 * throw with that child's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

/**
 * One row of ReportsDetailList: a message of a run, with its recipient, state, time and type
 * (layout sent_details_item). sentItemId and the root are the same view.
 */
public final class SentItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView recipient;

  @NonNull
  public final TextView sendType;

  @NonNull
  public final LinearLayout sentItemId;

  @NonNull
  public final TextView startSendingTime;

  @NonNull
  public final TextView state;

  @NonNull
  public final ImageView userMarked;

  @NonNull
  public final ImageView userpic;

  private SentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView recipient, @NonNull
      TextView sendType, @NonNull LinearLayout sentItemId, @NonNull TextView startSendingTime,
      @NonNull TextView state, @NonNull ImageView userMarked, @NonNull ImageView userpic) {
    this.rootView = rootView;
    this.recipient = recipient;
    this.sendType = sendType;
    this.sentItemId = sentItemId;
    this.startSendingTime = startSendingTime;
    this.state = state;
    this.userMarked = userMarked;
    this.userpic = userpic;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SentItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a LinearLayout throws a ClassCastException
      // ahead of the missing-view checks.
      LinearLayout sentItemId = (LinearLayout) rootView;

      // Children are checked in the order recipient, send type, start time, state, mark, picture;
      // the first missing one stops the search and is the one named.
      id = R.id.recipient;
      TextView recipient = ViewBindings.findChildViewById(rootView, id);
      if (recipient == null) {
        break missingId;
      }

      id = R.id.send_type;
      TextView sendType = ViewBindings.findChildViewById(rootView, id);
      if (sendType == null) {
        break missingId;
      }

      id = R.id.start_sending_time;
      TextView startSendingTime = ViewBindings.findChildViewById(rootView, id);
      if (startSendingTime == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.user_marked;
      ImageView userMarked = ViewBindings.findChildViewById(rootView, id);
      if (userMarked == null) {
        break missingId;
      }

      id = R.id.userpic;
      ImageView userpic = ViewBindings.findChildViewById(rootView, id);
      if (userpic == null) {
        break missingId;
      }

      // The same cast root is passed twice, as rootView and as sentItemId, so both fields refer to
      // one object.
      return new SentItemBinding((LinearLayout) rootView, recipient, sendType, sentItemId,
          startSendingTime, state, userMarked, userpic);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName gives the full name in package:type/entry form, which is appended to the
    // fixed message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * attachToParent false leaves adding the row to the RecyclerView.
   */
  @NonNull
  public static SentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, the row is added with addView after inflation rather than by
    // the inflater; bind runs either way.
    View root = inflater.inflate(R.layout.sent_details_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
