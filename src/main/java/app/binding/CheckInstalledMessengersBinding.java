/*
 * Binds a LinearLayout screen of texts about messengers, with a skip button and a nested toolbar
 * bound through ToolbarActionsBinding. bind walks eleven ids in a fixed order and builds the
 * binding only when all of them are found. The inflate methods create the tree from
 * check_installed_messangers_layout and pass it to bind. Callers then read the public final
 * fields, and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalneren.smsautoreplytextmessagefree.R;

import androidx.viewbinding.ViewBindings;

/**
 * Twelve public views plus the private root; linearLayout and the root are one object.
 */
public final class CheckInstalledMessengersBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView, reachable either here or through getRoot.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView emailUsDescription;

  @NonNull
  public final TextView firstSupportedMessenger;

  @NonNull
  public final TextView fullFeaturedDescription;

  @NonNull
  public final TextView missingImplementedMessenger;

  @NonNull
  public final TextView pleaseUseOne;

  @NonNull
  public final TextView secondSupportedMessenger;

  @NonNull
  public final Button skipButton;

  @NonNull
  public final TextView supportedMessengersDescription;

  @NonNull
  public final TextView thirdSupportedMessenger;

  /**
   * Wraps the nested toolbar view in its own binding, which gives access to its delete and
   * mark-all images.
   */
  @NonNull
  public final ToolbarActionsBinding toolbar;

  @NonNull
  public final TextView yourMessengerNotInTheList;

  private CheckInstalledMessengersBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout linearLayout, @NonNull TextView emailUsDescription,
      @NonNull TextView firstSupportedMessenger, @NonNull TextView fullFeaturedDescription,
      @NonNull TextView missingImplementedMessenger, @NonNull TextView pleaseUseOne,
      @NonNull TextView secondSupportedMessenger, @NonNull Button skipButton,
      @NonNull TextView supportedMessengersDescription, @NonNull TextView thirdSupportedMessenger,
      @NonNull ToolbarActionsBinding toolbar, @NonNull TextView yourMessengerNotInTheList) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.emailUsDescription = emailUsDescription;
    this.firstSupportedMessenger = firstSupportedMessenger;
    this.fullFeaturedDescription = fullFeaturedDescription;
    this.missingImplementedMessenger = missingImplementedMessenger;
    this.pleaseUseOne = pleaseUseOne;
    this.secondSupportedMessenger = secondSupportedMessenger;
    this.skipButton = skipButton;
    this.supportedMessengersDescription = supportedMessengersDescription;
    this.thirdSupportedMessenger = thirdSupportedMessenger;
    this.toolbar = toolbar;
    this.yourMessengerNotInTheList = yourMessengerNotInTheList;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The root cast comes first, so a root that is not a LinearLayout throws ClassCastException
   * before any id is searched. After that, each missing child throws NullPointerException naming
   * its id.
   */
  @NonNull
  public static CheckInstalledMessengersBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    missingId: {
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.email_us_description;
      TextView emailUsDescription = ViewBindings.findChildViewById(rootView, id);
      if (emailUsDescription == null) {
        break missingId;
      }

      id = R.id.first_supported_messenger;
      TextView firstSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (firstSupportedMessenger == null) {
        break missingId;
      }

      id = R.id.full_featured_description;
      TextView fullFeaturedDescription = ViewBindings.findChildViewById(rootView, id);
      if (fullFeaturedDescription == null) {
        break missingId;
      }

      id = R.id.missing_implemented_messenger;
      TextView missingImplementedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (missingImplementedMessenger == null) {
        break missingId;
      }

      id = R.id.please_use_one;
      TextView pleaseUseOne = ViewBindings.findChildViewById(rootView, id);
      if (pleaseUseOne == null) {
        break missingId;
      }

      id = R.id.second_supported_messenger;
      TextView secondSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (secondSupportedMessenger == null) {
        break missingId;
      }

      id = R.id.skip_btn;
      Button skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.supported_messengers_description;
      TextView supportedMessengersDescription = ViewBindings.findChildViewById(rootView, id);
      if (supportedMessengersDescription == null) {
        break missingId;
      }

      id = R.id.third_supported_messenger;
      TextView thirdSupportedMessenger = ViewBindings.findChildViewById(rootView, id);
      if (thirdSupportedMessenger == null) {
        break missingId;
      }

      // The toolbar is found as a plain View and bound at once. If it lacks btn_delete or
      // btn_mark_all, the error names that inner id and your_messenger_not_in_the_list is never
      // checked.
      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarActionsBinding binding_toolbar = ToolbarActionsBinding.bind(toolbar);

      id = R.id.your_messenger_not_in_the_list;
      TextView yourMessengerNotInTheList = ViewBindings.findChildViewById(rootView, id);
      if (yourMessengerNotInTheList == null) {
        break missingId;
      }

      // Reached only when all eleven lookups have succeeded, so every reference passed to the
      // constructor is non-null.
      return new CheckInstalledMessengersBinding((LinearLayout) rootView, linearLayout,
          emailUsDescription, firstSupportedMessenger, fullFeaturedDescription,
          missingImplementedMessenger, pleaseUseOne, secondSupportedMessenger, skipButton,
          supportedMessengersDescription, thirdSupportedMessenger, binding_toolbar,
          yourMessengerNotInTheList);
    }
    // Reached only by a break, and id still holds the last id assigned, which is the one whose
    // lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Inflates with no parent and attaches nothing; the caller must place the returned root itself.
   */
  @NonNull
  public static CheckInstalledMessengersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching, then calls addView itself when attachToParent is
   * true. Passing true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static CheckInstalledMessengersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.check_installed_messangers_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
