/*
 * Finds every child view of one report row and holds them in final fields, so the adapter sets
 * texts and images without repeated lookups. bind checks each required id in turn and throws,
 * naming the first one absent. inflate creates the row from its layout and then binds it. The root
 * must be a LinearLayout, and it is stored twice, as rootView and as sentList. Each channel has a
 * count TextView paired with a LinearLayout named after the same channel.
 */
package binding;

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
 * One row of ReportsList: a run of a profile with its start time and a count per channel
 * (layout sent_item). sentList and the root are the same view.
 */
public final class SentItemBinding {
  /**
   * The row's outermost view, answered by getRoot; sentList refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The channel fields come in pairs, a count TextView and a LinearLayout with the same channel
   * prefix, from discord through whats. Each one is non-null once bind returns.
   */
  @NonNull
  public final TextView discordCount;

  @NonNull
  public final LinearLayout discordLayout;

  @NonNull
  public final TextView facebookCount;

  @NonNull
  public final LinearLayout facebookLayout;

  @NonNull
  public final TextView googleVoiceCount;

  @NonNull
  public final LinearLayout googleVoiceLayout;

  @NonNull
  public final TextView hangoutsCount;

  @NonNull
  public final LinearLayout hangoutsLayout;

  @NonNull
  public final TextView instagramCount;

  @NonNull
  public final LinearLayout instagramLayout;

  @NonNull
  public final TextView kakaoTalkCount;

  @NonNull
  public final LinearLayout kakaoTalkLayout;

  @NonNull
  public final TextView lineCount;

  @NonNull
  public final LinearLayout lineLayout;

  @NonNull
  public final TextView linkedinCount;

  @NonNull
  public final LinearLayout linkedinLayout;

  @NonNull
  public final TextView msTeamsCount;

  @NonNull
  public final LinearLayout msTeamsLayout;

  @NonNull
  public final TextView profileName;

  /**
   * sentCount and sentLayout follow the same count-and-layout pairing, with no channel in their
   * names.
   */
  @NonNull
  public final TextView sentCount;

  @NonNull
  public final LinearLayout sentLayout;

  /**
   * The same object as rootView, exposed under the name of its layout id.
   */
  @NonNull
  public final LinearLayout sentList;

  @NonNull
  public final TextView signalCount;

  @NonNull
  public final LinearLayout signalLayout;

  @NonNull
  public final TextView skypeCount;

  @NonNull
  public final LinearLayout skypeLayout;

  /**
   * Found by the id start_sending_time; it shows the run's start time.
   */
  @NonNull
  public final TextView startSendingTime;

  @NonNull
  public final TextView telegramCount;

  @NonNull
  public final LinearLayout telegramLayout;

  /**
   * userMarked and userpic are the row's two images, found by the ids user_marked and userpic.
   */
  @NonNull
  public final ImageView userMarked;

  @NonNull
  public final ImageView userpic;

  @NonNull
  public final TextView viberCount;

  @NonNull
  public final LinearLayout viberLayout;

  /**
   * The whatsBusiness and whats pairs use shortened names, found by the whats_business_ and whats_
   * ids.
   */
  @NonNull
  public final TextView whatsBusinessCount;

  @NonNull
  public final LinearLayout whatsBusinessLayout;

  @NonNull
  public final TextView whatsCount;

  @NonNull
  public final LinearLayout whatsLayout;

  /**
   * Private, and called only from bind after every lookup succeeded, so no field is null.
   */
  private SentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView discordCount, @NonNull
      LinearLayout discordLayout, @NonNull TextView facebookCount, @NonNull LinearLayout
      facebookLayout, @NonNull TextView googleVoiceCount, @NonNull LinearLayout googleVoiceLayout,
      @NonNull TextView hangoutsCount, @NonNull LinearLayout hangoutsLayout, @NonNull TextView
      instagramCount, @NonNull LinearLayout instagramLayout, @NonNull TextView kakaoTalkCount,
      @NonNull LinearLayout kakaoTalkLayout, @NonNull TextView lineCount, @NonNull LinearLayout
      lineLayout, @NonNull TextView linkedinCount, @NonNull LinearLayout linkedinLayout, @NonNull
      TextView msTeamsCount, @NonNull LinearLayout msTeamsLayout, @NonNull TextView profileName,
      @NonNull TextView sentCount, @NonNull LinearLayout sentLayout, @NonNull LinearLayout sentList,
      @NonNull TextView signalCount, @NonNull LinearLayout signalLayout, @NonNull TextView
      skypeCount, @NonNull LinearLayout skypeLayout, @NonNull TextView startSendingTime, @NonNull
      TextView telegramCount, @NonNull LinearLayout telegramLayout, @NonNull ImageView userMarked,
      @NonNull ImageView userpic, @NonNull TextView viberCount, @NonNull LinearLayout viberLayout,
      @NonNull TextView whatsBusinessCount, @NonNull LinearLayout whatsBusinessLayout, @NonNull
      TextView whatsCount, @NonNull LinearLayout whatsLayout) {
    this.rootView = rootView;
    this.discordCount = discordCount;
    this.discordLayout = discordLayout;
    this.facebookCount = facebookCount;
    this.facebookLayout = facebookLayout;
    this.googleVoiceCount = googleVoiceCount;
    this.googleVoiceLayout = googleVoiceLayout;
    this.hangoutsCount = hangoutsCount;
    this.hangoutsLayout = hangoutsLayout;
    this.instagramCount = instagramCount;
    this.instagramLayout = instagramLayout;
    this.kakaoTalkCount = kakaoTalkCount;
    this.kakaoTalkLayout = kakaoTalkLayout;
    this.lineCount = lineCount;
    this.lineLayout = lineLayout;
    this.linkedinCount = linkedinCount;
    this.linkedinLayout = linkedinLayout;
    this.msTeamsCount = msTeamsCount;
    this.msTeamsLayout = msTeamsLayout;
    this.profileName = profileName;
    this.sentCount = sentCount;
    this.sentLayout = sentLayout;
    this.sentList = sentList;
    this.signalCount = signalCount;
    this.signalLayout = signalLayout;
    this.skypeCount = skypeCount;
    this.skypeLayout = skypeLayout;
    this.startSendingTime = startSendingTime;
    this.telegramCount = telegramCount;
    this.telegramLayout = telegramLayout;
    this.userMarked = userMarked;
    this.userpic = userpic;
    this.viberCount = viberCount;
    this.viberLayout = viberLayout;
    this.whatsBusinessCount = whatsBusinessCount;
    this.whatsBusinessLayout = whatsBusinessLayout;
    this.whatsCount = whatsCount;
    this.whatsLayout = whatsLayout;
  }

  /**
   * Answers the same LinearLayout object as sentList.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Every id is searched below the given root, which must already hold the sent_item views.
   */
  @NonNull
  public static SentItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with id holding the view that was not found.
    int id;
    // A break out of this labeled block skips the return and falls through to the throw. At that
    // point id still names the view that was just searched.
    missingId: {
      // The cast fails with ClassCastException before any lookup if the row's root is not a
      // LinearLayout.
      LinearLayout sentList = (LinearLayout) rootView;

      // id is assigned before each search so the error after the block can name it.
      // findChildViewById searches the root's children and their descendants, not the root itself.
      id = R.id.discord_count;
      TextView discordCount = ViewBindings.findChildViewById(rootView, id);
      if (discordCount == null) {
        break missingId;
      }

      // Each pair is checked count first, then layout; the first null ends all further lookups.
      id = R.id.discord_layout;
      LinearLayout discordLayout = ViewBindings.findChildViewById(rootView, id);
      if (discordLayout == null) {
        break missingId;
      }

      id = R.id.facebook_count;
      TextView facebookCount = ViewBindings.findChildViewById(rootView, id);
      if (facebookCount == null) {
        break missingId;
      }

      id = R.id.facebook_layout;
      LinearLayout facebookLayout = ViewBindings.findChildViewById(rootView, id);
      if (facebookLayout == null) {
        break missingId;
      }

      id = R.id.google_voice_count;
      TextView googleVoiceCount = ViewBindings.findChildViewById(rootView, id);
      if (googleVoiceCount == null) {
        break missingId;
      }

      id = R.id.google_voice_layout;
      LinearLayout googleVoiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (googleVoiceLayout == null) {
        break missingId;
      }

      id = R.id.hangouts_count;
      TextView hangoutsCount = ViewBindings.findChildViewById(rootView, id);
      if (hangoutsCount == null) {
        break missingId;
      }

      id = R.id.hangouts_layout;
      LinearLayout hangoutsLayout = ViewBindings.findChildViewById(rootView, id);
      if (hangoutsLayout == null) {
        break missingId;
      }

      id = R.id.instagram_count;
      TextView instagramCount = ViewBindings.findChildViewById(rootView, id);
      if (instagramCount == null) {
        break missingId;
      }

      id = R.id.instagram_layout;
      LinearLayout instagramLayout = ViewBindings.findChildViewById(rootView, id);
      if (instagramLayout == null) {
        break missingId;
      }

      id = R.id.kakao_talk_count;
      TextView kakaoTalkCount = ViewBindings.findChildViewById(rootView, id);
      if (kakaoTalkCount == null) {
        break missingId;
      }

      id = R.id.kakao_talk_layout;
      LinearLayout kakaoTalkLayout = ViewBindings.findChildViewById(rootView, id);
      if (kakaoTalkLayout == null) {
        break missingId;
      }

      id = R.id.line_count;
      TextView lineCount = ViewBindings.findChildViewById(rootView, id);
      if (lineCount == null) {
        break missingId;
      }

      id = R.id.line_layout;
      LinearLayout lineLayout = ViewBindings.findChildViewById(rootView, id);
      if (lineLayout == null) {
        break missingId;
      }

      id = R.id.linkedin_count;
      TextView linkedinCount = ViewBindings.findChildViewById(rootView, id);
      if (linkedinCount == null) {
        break missingId;
      }

      id = R.id.linkedin_layout;
      LinearLayout linkedinLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkedinLayout == null) {
        break missingId;
      }

      id = R.id.ms_teams_count;
      TextView msTeamsCount = ViewBindings.findChildViewById(rootView, id);
      if (msTeamsCount == null) {
        break missingId;
      }

      id = R.id.ms_teams_layout;
      LinearLayout msTeamsLayout = ViewBindings.findChildViewById(rootView, id);
      if (msTeamsLayout == null) {
        break missingId;
      }

      // profile_name, sent_count and sent_layout sit between ms_teams and signal because the
      // lookups follow the ids in alphabetical order.
      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.sent_count;
      TextView sentCount = ViewBindings.findChildViewById(rootView, id);
      if (sentCount == null) {
        break missingId;
      }

      id = R.id.sent_layout;
      LinearLayout sentLayout = ViewBindings.findChildViewById(rootView, id);
      if (sentLayout == null) {
        break missingId;
      }

      id = R.id.signal_count;
      TextView signalCount = ViewBindings.findChildViewById(rootView, id);
      if (signalCount == null) {
        break missingId;
      }

      id = R.id.signal_layout;
      LinearLayout signalLayout = ViewBindings.findChildViewById(rootView, id);
      if (signalLayout == null) {
        break missingId;
      }

      id = R.id.skype_count;
      TextView skypeCount = ViewBindings.findChildViewById(rootView, id);
      if (skypeCount == null) {
        break missingId;
      }

      id = R.id.skype_layout;
      LinearLayout skypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (skypeLayout == null) {
        break missingId;
      }

      id = R.id.start_sending_time;
      TextView startSendingTime = ViewBindings.findChildViewById(rootView, id);
      if (startSendingTime == null) {
        break missingId;
      }

      id = R.id.telegram_count;
      TextView telegramCount = ViewBindings.findChildViewById(rootView, id);
      if (telegramCount == null) {
        break missingId;
      }

      id = R.id.telegram_layout;
      LinearLayout telegramLayout = ViewBindings.findChildViewById(rootView, id);
      if (telegramLayout == null) {
        break missingId;
      }

      // The two ImageViews pass through the same null check as the text views.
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

      id = R.id.viber_count;
      TextView viberCount = ViewBindings.findChildViewById(rootView, id);
      if (viberCount == null) {
        break missingId;
      }

      id = R.id.viber_layout;
      LinearLayout viberLayout = ViewBindings.findChildViewById(rootView, id);
      if (viberLayout == null) {
        break missingId;
      }

      // In this order, the whats_business_ ids come before the whats_ ids.
      id = R.id.whats_business_count;
      TextView whatsBusinessCount = ViewBindings.findChildViewById(rootView, id);
      if (whatsBusinessCount == null) {
        break missingId;
      }

      id = R.id.whats_business_layout;
      LinearLayout whatsBusinessLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsBusinessLayout == null) {
        break missingId;
      }

      id = R.id.whats_count;
      TextView whatsCount = ViewBindings.findChildViewById(rootView, id);
      if (whatsCount == null) {
        break missingId;
      }

      id = R.id.whats_layout;
      LinearLayout whatsLayout = ViewBindings.findChildViewById(rootView, id);
      if (whatsLayout == null) {
        break missingId;
      }

      // The root is passed twice, cast here and already cast as sentList, so both fields hold one
      // object.
      return new SentItemBinding((LinearLayout) rootView, discordCount, discordLayout,
          facebookCount, facebookLayout, googleVoiceCount, googleVoiceLayout, hangoutsCount,
          hangoutsLayout, instagramCount, instagramLayout, kakaoTalkCount, kakaoTalkLayout,
          lineCount, lineLayout, linkedinCount, linkedinLayout, msTeamsCount, msTeamsLayout,
          profileName, sentCount, sentLayout, sentList, signalCount, signalLayout, skypeCount,
          skypeLayout, startSendingTime, telegramCount, telegramLayout, userMarked, userpic,
          viberCount, viberLayout, whatsBusinessCount, whatsBusinessLayout, whatsCount,
          whatsLayout);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The NullPointerException carries the missing id, and no partial binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * attachToParent false leaves adding the row to the RecyclerView.
   */
  @NonNull
  public static SentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters, but attaching is always deferred, so this inflates
    // sent_item without adding it.
    View root = inflater.inflate(R.layout.sent_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any addView, so the lookups run on the same view either way.
    return bind(root);
  }
}
