/*
 * Builds a typed holder for the edit_responder_status layout. inflate creates the view tree from
 * that layout and hands its root to bind, which finds 41 required child views by id and stores
 * them, with the root, in final fields; bind can also be called on its own for a tree inflated
 * elsewhere. The children include 18 ToggleButtons, two EditTexts, two FlexboxLayouts, a scroll
 * view, a CustomSpinner and a toolbar. Each must exist with a compatible class, or bind throws: a
 * NullPointerException naming the first absent id, or a ClassCastException for a wrong class or
 * for a root that isn't a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import androidx.viewbinding.ViewBindings;

import com.google.android.flexbox.FlexboxLayout;
import com.zalneren.callsautoresponder.ui.CustomSpinner;
import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Edit responder status binding.
 */
public final class EditResponderStatusBinding
{
    /**
     * This is the inflated root that getRoot returns, the same object bind casts to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Add delete view.
     */
    @NonNull
    public final LinearLayout addDeleteView;

    /**
     * The Add status.
     */
    @NonNull
    public final ImageView addStatus;

    /**
     * The Add tag.
     */
    @NonNull
    public final ImageView addTag;

    /**
     * The Assign msg.
     */
    @NonNull
    public final EditText assignMsg;

    /**
     * The Block.
     */
    @NonNull
    public final LinearLayout block;

    /**
     * The Block count.
     */
    @NonNull
    public final TextView blockCount;

    /**
     * The Block tooltip.
     */
    @NonNull
    public final ImageView blockTooltip;

    /**
     * The Btn done.
     */
    @NonNull
    public final ImageView btnDone;

    /**
     * The Btn set time.
     */
    @NonNull
    public final Button btnSetTime;

    /**
     * The Default sms facebook resp.
     */
    @NonNull
    public final ToggleButton defaultSmsFacebookResp;

    /**
     * The Default sms signal resp.
     */
    @NonNull
    public final ToggleButton defaultSmsSignalResp;

    /**
     * The Delete status.
     */
    @NonNull
    public final ImageView deleteStatus;

    /**
     * The Discord resp.
     */
    @NonNull
    public final ToggleButton discordResp;

    /**
     * The Facebook resp.
     */
    @NonNull
    public final ToggleButton facebookResp;

    /**
     * The Google voice resp.
     */
    @NonNull
    public final ToggleButton googleVoiceResp;

    /**
     * The Hangouts resp.
     */
    @NonNull
    public final ToggleButton hangoutsResp;

    /**
     * The Including secondline.
     */
    @NonNull
    public final FlexboxLayout includingSecondline;

    /**
     * The Including secondline txt.
     */
    @NonNull
    public final TextView includingSecondlineTxt;

    /**
     * The Including social.
     */
    @NonNull
    public final FlexboxLayout includingSocial;

    /**
     * The Including social txt.
     */
    @NonNull
    public final TextView includingSocialTxt;

    /**
     * The Instagram resp.
     */
    @NonNull
    public final ToggleButton instagramResp;

    /**
     * The Kakao talk resp.
     */
    @NonNull
    public final ToggleButton kakaoTalkResp;

    /**
     * The Line resp.
     */
    @NonNull
    public final ToggleButton lineResp;

    /**
     * The Linkedin resp.
     */
    @NonNull
    public final ToggleButton linkedinResp;

    /**
     * The Ms teams resp.
     */
    @NonNull
    public final ToggleButton msTeamsResp;

    /**
     * The Personalized.
     */
    @NonNull
    public final LinearLayout personalized;

    /**
     * The Personalized tooltip.
     */
    @NonNull
    public final ImageView personalizedTooltip;

    /**
     * The Personalized view.
     */
    @NonNull
    public final LinearLayout personalizedView;

    /**
     * The Personilized count.
     */
    @NonNull
    public final TextView personilizedCount;

    /**
     * The Responder list data.
     */
    @NonNull
    public final LinearLayout responderListData;

    /**
     * The Scroll view.
     */
    @NonNull
    public final ScrollView scrollView;

    /**
     * The Set name.
     */
    @NonNull
    public final EditText setName;

    /**
     * The Signal resp.
     */
    @NonNull
    public final ToggleButton signalResp;

    /**
     * The Skype resp.
     */
    @NonNull
    public final ToggleButton skypeResp;

    /**
     * The Sms resp.
     */
    @NonNull
    public final ToggleButton smsResp;

    /**
     * The Statuses.
     */
    @NonNull
    public final CustomSpinner statuses;

    /**
     * The Telegram resp.
     */
    @NonNull
    public final ToggleButton telegramResp;

    /**
     * The Toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * The Viber resp.
     */
    @NonNull
    public final ToggleButton viberResp;

    /**
     * The Whatsapp business resp.
     */
    @NonNull
    public final ToggleButton whatsappBusinessResp;

    /**
     * The Whatsapp resp.
     */
    @NonNull
    public final ToggleButton whatsappResp;

    private EditResponderStatusBinding(@NonNull LinearLayout rootView,
                                      @NonNull LinearLayout addDeleteView,
                                      @NonNull ImageView addStatus,
                                      @NonNull ImageView addTag,
                                      @NonNull EditText assignMsg,
                                      @NonNull LinearLayout block,
                                      @NonNull TextView blockCount,
                                      @NonNull ImageView blockTooltip,
                                      @NonNull ImageView btnDone, @NonNull Button btnSetTime,
                                      @NonNull ToggleButton defaultSmsFacebookResp,
                                      @NonNull ToggleButton defaultSmsSignalResp,
                                      @NonNull ImageView deleteStatus,
                                      @NonNull ToggleButton discordResp,
                                      @NonNull ToggleButton facebookResp,
                                      @NonNull ToggleButton googleVoiceResp,
                                      @NonNull ToggleButton hangoutsResp,
                                      @NonNull FlexboxLayout includingSecondline,
                                      @NonNull TextView includingSecondlineTxt,
                                      @NonNull FlexboxLayout includingSocial,
                                      @NonNull TextView includingSocialTxt,
                                      @NonNull ToggleButton instagramResp,
                                      @NonNull ToggleButton kakaoTalkResp,
                                      @NonNull ToggleButton lineResp,
                                      @NonNull ToggleButton linkedinResp,
                                      @NonNull ToggleButton msTeamsResp,
                                      @NonNull LinearLayout personalized,
                                      @NonNull ImageView personalizedTooltip,
                                      @NonNull LinearLayout personalizedView,
                                      @NonNull TextView personilizedCount,
                                      @NonNull LinearLayout responderListData,
                                      @NonNull ScrollView scrollView,
                                      @NonNull EditText setName,
                                      @NonNull ToggleButton signalResp,
                                      @NonNull ToggleButton skypeResp,
                                      @NonNull ToggleButton smsResp,
                                      @NonNull CustomSpinner statuses,
                                      @NonNull ToggleButton telegramResp,
                                      @NonNull Toolbar toolbar,
                                      @NonNull ToggleButton viberResp,
                                      @NonNull ToggleButton whatsappBusinessResp,
                                      @NonNull ToggleButton whatsappResp) {
        // The fields are final and set once here, so the binding never swaps a view afterwards,
        // though the views themselves stay mutable.
        this.rootView = rootView;
        this.addDeleteView = addDeleteView;
        this.addStatus = addStatus;
        this.addTag = addTag;
        this.assignMsg = assignMsg;
        this.block = block;
        this.blockCount = blockCount;
        this.blockTooltip = blockTooltip;
        this.btnDone = btnDone;
        this.btnSetTime = btnSetTime;
        // The ToggleButton arguments are matched by position only. Two neighbours of the same
        // type, such as defaultSmsFacebookResp and defaultSmsSignalResp, would accept each other's
        // view without a compile error if the order in bind's call changed.
        this.defaultSmsFacebookResp = defaultSmsFacebookResp;
        this.defaultSmsSignalResp = defaultSmsSignalResp;
        this.deleteStatus = deleteStatus;
        this.discordResp = discordResp;
        this.facebookResp = facebookResp;
        this.googleVoiceResp = googleVoiceResp;
        this.hangoutsResp = hangoutsResp;
        this.includingSecondline = includingSecondline;
        this.includingSecondlineTxt = includingSecondlineTxt;
        this.includingSocial = includingSocial;
        this.includingSocialTxt = includingSocialTxt;
        this.instagramResp = instagramResp;
        this.kakaoTalkResp = kakaoTalkResp;
        this.lineResp = lineResp;
        this.linkedinResp = linkedinResp;
        this.msTeamsResp = msTeamsResp;
        this.personalized = personalized;
        this.personalizedTooltip = personalizedTooltip;
        this.personalizedView = personalizedView;
        this.personilizedCount = personilizedCount;
        this.responderListData = responderListData;
        // scrollView holds the view found under the id scrl; the field and the id have different
        // names.
        this.scrollView = scrollView;
        this.setName = setName;
        this.signalResp = signalResp;
        this.skypeResp = skypeResp;
        this.smsResp = smsResp;
        // statuses keeps the CustomSpinner type, so callers reach it without a cast.
        this.statuses = statuses;
        this.telegramResp = telegramResp;
        // toolbar is the appcompat Toolbar, the type that AppCompatActivity.setSupportActionBar
        // accepts.
        this.toolbar = toolbar;
        this.viberResp = viberResp;
        this.whatsappBusinessResp = whatsappBusinessResp;
        this.whatsappResp = whatsappResp;
    }

    /**
     * Returns the LinearLayout that bind received. After either inflate overload with
     * attachToParent false, it has no parent until the caller adds it to one.
     */
    public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate edit responder status binding.
     *
     * @param inflater the inflater
     * @return the edit responder status binding
     */
    @NonNull
    public static EditResponderStatusBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false. With no parent, the inflater has nothing to build layout
        // params from, so the root's layout_ attributes are dropped and the returned tree is
        // detached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate edit responder status binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent  the attach to parent
     * @return the edit responder status binding
     */
    @NonNull
    public static EditResponderStatusBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here, even when attachToParent is true. With true,
        // LayoutInflater would return the parent instead of the layout's root, and bind needs that
        // root. The parent, when given, still supplies the layout params.
        View root = inflater.inflate(R.layout.edit_responder_status, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true; with a null parent and
            // true, this call throws NullPointerException.
            parent.addView(root);
        }
        // bind runs after any attach, so a failed lookup throws while the root is already in the
        // parent's hierarchy.
        return bind(root);
    }

    /**
     * Bind edit responder status binding.
     *
     * @param rootView the root view
     * @return the edit responder status binding
     */
    @NonNull
    public static EditResponderStatusBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // The 41 lookups run strictly in this order, and the first null leaves the block at once.
        // The later ids are never queried, and only that one name reaches the exception.
        missingId: {
            // findChildViewById searches each direct child's subtree, never the root itself. Its
            // generic result is cast to LinearLayout by this assignment, so a view of another
            // class under add_delete_view throws ClassCastException here instead of the
            // missing-view error.
            id = R.id.add_delete_view;
            LinearLayout addDeleteView = ViewBindings.findChildViewById(rootView, id);
            // A null result jumps past the return with id still set to add_delete_view, so the
            // throw below names it.
            if (addDeleteView == null) {
                break missingId;
            }

            // add_status and add_tag are both ImageView lookups; only their order decides which
            // one is reported if both are absent.
            id = R.id.add_status;
            ImageView addStatus = ViewBindings.findChildViewById(rootView, id);
            if (addStatus == null) {
                break missingId;
            }

            id = R.id.add_tag;
            ImageView addTag = ViewBindings.findChildViewById(rootView, id);
            if (addTag == null) {
                break missingId;
            }

            // The view must be an EditText or a subclass; a plain TextView under assign_msg fails
            // the cast, since EditText derives from TextView and not the other way round.
            id = R.id.assign_msg;
            EditText assignMsg = ViewBindings.findChildViewById(rootView, id);
            if (assignMsg == null) {
                break missingId;
            }

            // block, block_count and block_tooltip are a LinearLayout, a TextView and an
            // ImageView, each checked on its own, so a layout lacking only the tooltip still fails
            // bind.
            id = R.id.block;
            LinearLayout block = ViewBindings.findChildViewById(rootView, id);
            if (block == null) {
                break missingId;
            }

            id = R.id.block_count;
            TextView blockCount = ViewBindings.findChildViewById(rootView, id);
            if (blockCount == null) {
                break missingId;
            }

            id = R.id.block_tooltip;
            ImageView blockTooltip = ViewBindings.findChildViewById(rootView, id);
            if (blockTooltip == null) {
                break missingId;
            }

            // btn_done is bound as an ImageView, not a Button, so turning it into a Button in the
            // layout means changing this type too.
            id = R.id.btn_done;
            ImageView btnDone = ViewBindings.findChildViewById(rootView, id);
            if (btnDone == null) {
                break missingId;
            }

            // btn_set_time, by contrast, must be a Button or a subclass of it.
            id = R.id.btn_set_time;
            Button btnSetTime = ViewBindings.findChildViewById(rootView, id);
            if (btnSetTime == null) {
                break missingId;
            }

            // The ToggleButton lookups start here. Every toggle from default_sms_facebook_resp to
            // whatsapp_resp is required, so removing any single toggle from the layout makes bind
            // throw before a binding exists.
            id = R.id.default_sms_facebook_resp;
            ToggleButton defaultSmsFacebookResp = ViewBindings.findChildViewById(rootView, id);
            if (defaultSmsFacebookResp == null) {
                break missingId;
            }

            // default_sms_signal_resp is a required id of its own, separate from signal_resp
            // further down.
            id = R.id.default_sms_signal_resp;
            ToggleButton defaultSmsSignalResp = ViewBindings.findChildViewById(rootView, id);
            if (defaultSmsSignalResp == null) {
                break missingId;
            }

            id = R.id.delete_status;
            ImageView deleteStatus = ViewBindings.findChildViewById(rootView, id);
            if (deleteStatus == null) {
                break missingId;
            }

            id = R.id.discord_resp;
            ToggleButton discordResp = ViewBindings.findChildViewById(rootView, id);
            if (discordResp == null) {
                break missingId;
            }

            id = R.id.facebook_resp;
            ToggleButton facebookResp = ViewBindings.findChildViewById(rootView, id);
            if (facebookResp == null) {
                break missingId;
            }

            id = R.id.google_voice_resp;
            ToggleButton googleVoiceResp = ViewBindings.findChildViewById(rootView, id);
            if (googleVoiceResp == null) {
                break missingId;
            }

            id = R.id.hangouts_resp;
            ToggleButton hangoutsResp = ViewBindings.findChildViewById(rootView, id);
            if (hangoutsResp == null) {
                break missingId;
            }

            // including_secondline must be a FlexboxLayout from the flexbox library; a
            // LinearLayout under this id would fail the cast.
            id = R.id.including_secondline;
            FlexboxLayout includingSecondline = ViewBindings.findChildViewById(rootView, id);
            if (includingSecondline == null) {
                break missingId;
            }

            id = R.id.including_secondline_txt;
            TextView includingSecondlineTxt = ViewBindings.findChildViewById(rootView, id);
            if (includingSecondlineTxt == null) {
                break missingId;
            }

            // including_social is the second FlexboxLayout, and its text view,
            // including_social_txt, is checked right after it.
            id = R.id.including_social;
            FlexboxLayout includingSocial = ViewBindings.findChildViewById(rootView, id);
            if (includingSocial == null) {
                break missingId;
            }

            id = R.id.including_social_txt;
            TextView includingSocialTxt = ViewBindings.findChildViewById(rootView, id);
            if (includingSocialTxt == null) {
                break missingId;
            }

            id = R.id.instagram_resp;
            ToggleButton instagramResp = ViewBindings.findChildViewById(rootView, id);
            if (instagramResp == null) {
                break missingId;
            }

            id = R.id.kakao_talk_resp;
            ToggleButton kakaoTalkResp = ViewBindings.findChildViewById(rootView, id);
            if (kakaoTalkResp == null) {
                break missingId;
            }

            id = R.id.line_resp;
            ToggleButton lineResp = ViewBindings.findChildViewById(rootView, id);
            if (lineResp == null) {
                break missingId;
            }

            id = R.id.linkedin_resp;
            ToggleButton linkedinResp = ViewBindings.findChildViewById(rootView, id);
            if (linkedinResp == null) {
                break missingId;
            }

            id = R.id.ms_teams_resp;
            ToggleButton msTeamsResp = ViewBindings.findChildViewById(rootView, id);
            if (msTeamsResp == null) {
                break missingId;
            }

            // personalized and the later personalizedView are separate LinearLayout ids. The
            // second constant is R.id.personalizedView as written, so renaming it in the layout
            // must be mirrored here.
            id = R.id.personalized;
            LinearLayout personalized = ViewBindings.findChildViewById(rootView, id);
            if (personalized == null) {
                break missingId;
            }

            id = R.id.personalized_tooltip;
            ImageView personalizedTooltip = ViewBindings.findChildViewById(rootView, id);
            if (personalizedTooltip == null) {
                break missingId;
            }

            id = R.id.personalizedView;
            LinearLayout personalizedView = ViewBindings.findChildViewById(rootView, id);
            if (personalizedView == null) {
                break missingId;
            }

            id = R.id.personilized_count;
            TextView personilizedCount = ViewBindings.findChildViewById(rootView, id);
            if (personilizedCount == null) {
                break missingId;
            }

            // Depth in the tree doesn't matter: each direct child's whole subtree is searched, so
            // a view nested inside another container is found the same way.
            id = R.id.responder_list_data;
            LinearLayout responderListData = ViewBindings.findChildViewById(rootView, id);
            if (responderListData == null) {
                break missingId;
            }

            // The lookup must use the layout's id scrl, not the field name scrollView.
            id = R.id.scrl;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // If two views shared one id, the first one found in child order would be bound and
            // the other ignored.
            id = R.id.set_name;
            EditText setName = ViewBindings.findChildViewById(rootView, id);
            if (setName == null) {
                break missingId;
            }

            id = R.id.signal_resp;
            ToggleButton signalResp = ViewBindings.findChildViewById(rootView, id);
            if (signalResp == null) {
                break missingId;
            }

            id = R.id.skype_resp;
            ToggleButton skypeResp = ViewBindings.findChildViewById(rootView, id);
            if (skypeResp == null) {
                break missingId;
            }

            id = R.id.sms_resp;
            ToggleButton smsResp = ViewBindings.findChildViewById(rootView, id);
            if (smsResp == null) {
                break missingId;
            }

            // statuses must be a CustomSpinner or a subclass of it; a stock android.widget.Spinner
            // under this id fails the cast.
            id = R.id.statuses;
            CustomSpinner statuses = ViewBindings.findChildViewById(rootView, id);
            if (statuses == null) {
                break missingId;
            }

            id = R.id.telegram_resp;
            ToggleButton telegramResp = ViewBindings.findChildViewById(rootView, id);
            if (telegramResp == null) {
                break missingId;
            }

            // This Toolbar is the androidx.appcompat class, so an android.widget.Toolbar under
            // this id fails the cast; the two classes are unrelated.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.viber_resp;
            ToggleButton viberResp = ViewBindings.findChildViewById(rootView, id);
            if (viberResp == null) {
                break missingId;
            }

            // whatsapp_business_resp and whatsapp_resp are distinct ids checked one after the
            // other, and both toggles must exist.
            id = R.id.whatsapp_business_resp;
            ToggleButton whatsappBusinessResp = ViewBindings.findChildViewById(rootView, id);
            if (whatsappBusinessResp == null) {
                break missingId;
            }

            // This is the last lookup; reaching the return below means all 41 children were found.
            id = R.id.whatsapp_resp;
            ToggleButton whatsappResp = ViewBindings.findChildViewById(rootView, id);
            if (whatsappResp == null) {
                break missingId;
            }

            // The root cast to LinearLayout runs only now, after every child was found, so a root
            // of another class throws ClassCastException even though every id exists.
            return new EditResponderStatusBinding((LinearLayout) rootView, addDeleteView, addStatus,
                    addTag, assignMsg, block, blockCount, blockTooltip, btnDone, btnSetTime,
                    defaultSmsFacebookResp, defaultSmsSignalResp, deleteStatus, discordResp,
                    facebookResp, googleVoiceResp, hangoutsResp, includingSecondline,
                    includingSecondlineTxt, includingSocial, includingSocialTxt, instagramResp,
                    kakaoTalkResp, lineResp, linkedinResp, msTeamsResp, personalized,
                    personalizedTooltip, personalizedView, personilizedCount, responderListData,
                    scrollView, setName, signalResp, skypeResp, smsResp, statuses, telegramResp,
                    toolbar, viberResp, whatsappBusinessResp, whatsappResp);
        }
        // Example: a layout lacking both block_tooltip and viber_resp gives "Missing required view
        // with ID: <pkg>:id/block_tooltip", because block_tooltip is looked up earlier and the
        // block is left on that first miss. An id that getResourceName can't resolve throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that want to handle a layout mismatch must catch NullPointerException, the type
        // thrown here.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
