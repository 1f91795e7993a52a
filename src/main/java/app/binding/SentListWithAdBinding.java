/*
 * Binds the sent_list_with_ad layout, whose root LinearLayout holds two child layouts, by wrapping
 * each child in its own binding type. bind finds each child by id and hands it to that type's
 * bind, so the nested bindings do their own lookups and checks. The accessor here is getRoot, not
 * getRootView as in the sibling bindings.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

public final class SentListWithAdBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ReportListBinding content;

  @NonNull
  public final RootLinearBinding showBanner;

  private SentListWithAdBinding(@NonNull LinearLayout rootView,
      @NonNull ReportListBinding content, @NonNull RootLinearBinding showBanner) {
    this.rootView = rootView;
    this.content = content;
    this.showBanner = showBanner;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SentListWithAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SentListWithAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sent_list_with_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SentListWithAdBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      id = R.id.reportList;
      View reportList = ViewBindings.findChildViewById(rootView, id);
      if (reportList == null) {
        break missingId;
      }
      // The nested bind runs its own required-view checks. If that child layout is incomplete, its
      // exception propagates from here and names an id inside reportList rather than reportList
      // itself.
      ReportListBinding binding_reportList = ReportListBinding.bind(reportList);

      id = R.id.showBanner;
      View showBanner = ViewBindings.findChildViewById(rootView, id);
      if (showBanner == null) {
        break missingId;
      }
      // showBanner is looked up only after reportList's nested bind has succeeded.
      RootLinearBinding binding_showBanner = RootLinearBinding.bind(showBanner);

      return new SentListWithAdBinding((LinearLayout) rootView, binding_reportList,
          binding_showBanner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
