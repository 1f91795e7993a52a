/*
 * Binds eight child views of a ConstraintLayout: two buttons, a guideline, an error text view, an
 * EditText, a TextInputLayout, a title text view and a plain view. bind checks them in a fixed
 * order, reports the first one absent by resource name, and then hands them to the private
 * constructor. That constructor stores two of them under names that differ from their ids:
 * error_message as errorView and personalized_message as messageInput. There is no inflate method,
 * so the root comes from elsewhere, as when PersonalizedListBinding binds it from a child of its
 * own layout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Personalized message binding.
 */
public final class PersonalizedMessageBinding
{
    /**
     * This field is private with no accessor in this class; it is the same object that bind casts
     * to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The Assign message number.
     */
    @NonNull
    public final Button assignMessageNumber;

    /**
     * The Cancel add btn.
     */
    @NonNull
    public final Button cancelAddBtn;

    /**
     * The Center vertical guideline.
     */
    @NonNull
    public final Guideline centerVerticalGuideline;

    /**
     * The Error message.
     */
    @NonNull
    public final TextView errorView;

    /**
     * The Personalized message.
     */
    @NonNull
    public final EditText messageInput;

    /**
     * The Personalized message input.
     */
    @NonNull
    public final TextInputLayout personalizedMessageInput;

    /**
     * The Personalized message title.
     */
    @NonNull
    public final TextView personalizedMessageTitle;

    /**
     * The Top delim.
     */
    @NonNull
    public final View topDelim;

    /**
     * The parameters follow the id names while two fields do not: errorMessage lands in errorView
     * and personalizedMessage in messageInput, so a search for the id names finds only the
     * parameters.
     */
    private PersonalizedMessageBinding(@NonNull ConstraintLayout rootView,
            @NonNull Button assignMessageNumber,
            @NonNull Button cancelAddBtn,
            @NonNull Guideline centerVerticalGuideline,
            @NonNull TextView errorMessage,
            @NonNull EditText personalizedMessage,
            @NonNull TextInputLayout personalizedMessageInput,
            @NonNull TextView personalizedMessageTitle,
            @NonNull View topDelim) {
        this.rootView = rootView;
        this.assignMessageNumber = assignMessageNumber;
        this.cancelAddBtn = cancelAddBtn;
        this.centerVerticalGuideline = centerVerticalGuideline;
        this.errorView = errorMessage;
        this.messageInput = personalizedMessage;
        this.personalizedMessageInput = personalizedMessageInput;
        this.personalizedMessageTitle = personalizedMessageTitle;
        this.topDelim = topDelim;
    }

    /**
     * Bind personalized message binding.
     *
     * @param rootView the root view
     * @return the personalized message binding
     */
    @NonNull
    public static PersonalizedMessageBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // The eight lookups run in this order. If, say, both cancel_add_btn and top_delim are
        // absent, bind stops at cancel_add_btn, and only that name reaches the exception message.
        missingId: {
            id = R.id.assign_message_number;
            Button assignMessageNumber = ViewBindings.findChildViewById(rootView, id);
            if (assignMessageNumber == null) {
                break missingId;
            }

            id = R.id.cancel_add_btn;
            Button cancelAddBtn = ViewBindings.findChildViewById(rootView, id);
            if (cancelAddBtn == null) {
                break missingId;
            }

            // A Guideline is a view in the hierarchy, so it is found by id like the others, and an
            // absent one fails bind just as an absent button would.
            id = R.id.center_vertical_guideline;
            Guideline centerVerticalGuideline = ViewBindings.findChildViewById(rootView, id);
            if (centerVerticalGuideline == null) {
                break missingId;
            }

            id = R.id.error_message;
            TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
            if (errorMessage == null) {
                break missingId;
            }

            id = R.id.personalized_message;
            EditText personalizedMessage = ViewBindings.findChildViewById(rootView, id);
            if (personalizedMessage == null) {
                break missingId;
            }

            id = R.id.personalized_message_input;
            TextInputLayout personalizedMessageInput = ViewBindings.findChildViewById(rootView, id);
            if (personalizedMessageInput == null) {
                break missingId;
            }

            id = R.id.personalized_message_title;
            TextView personalizedMessageTitle = ViewBindings.findChildViewById(rootView, id);
            if (personalizedMessageTitle == null) {
                break missingId;
            }

            // top_delim is looked up as a plain View, so any widget class under it satisfies the
            // assignment; only its absence fails bind.
            id = R.id.top_delim;
            View topDelim = ViewBindings.findChildViewById(rootView, id);
            if (topDelim == null) {
                break missingId;
            }

            // The root is cast last, after all children were found, so a root of the wrong class
            // surfaces as ClassCastException only when every id exists.
            return new PersonalizedMessageBinding((ConstraintLayout) rootView, assignMessageNumber,
                    cancelAddBtn, centerVerticalGuideline, errorMessage, personalizedMessage,
                    personalizedMessageInput, personalizedMessageTitle, topDelim);
        }
        // getResourceName turns the failing id into its package:type/entry name; for an id it
        // cannot resolve, it throws Resources.NotFoundException instead of the
        // NullPointerException below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
