/*
 * Wraps an already-inflated banner view. bind finds the text view and the two buttons beneath the
 * given root and throws a NullPointerException naming the first one it can't find; otherwise it
 * stores them, with the root, in final fields. The root must be a ConstraintLayout, because bind
 * casts it and keeps it twice: once as rootView and once as constraintLayout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Banner binding.
 */
public final class BannerBinding
{
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The Banner text.
     */
    @NonNull
    public final TextView bannerText;

    /**
     * The Negative button.
     */
    @NonNull
    public final Button negativeButton;

    /**
     * The Positive button.
     */
    @NonNull
    public final Button positiveButton;

    /**
     * The Constraint layout.
     */
    @NonNull
    public final ConstraintLayout constraintLayout;

    private BannerBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bannerText,
            @NonNull Button negativeButton, @NonNull Button positiveButton,
            @NonNull ConstraintLayout constraintLayout) {
        this.rootView = rootView;
        this.bannerText = bannerText;
        this.negativeButton = negativeButton;
        this.positiveButton = positiveButton;
        this.constraintLayout = constraintLayout;
    }

    /**
     * Bind banner binding.
     *
     * @param rootView the root view
     * @return the banner binding
     */
    public static BannerBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Any break out of this labeled block skips the return and falls through to the throw
        // below, with id still holding the lookup that failed.
        missingId: {
            id = R.id.banner_text;
            TextView bannerText = ViewBindings.findChildViewById(rootView, id);
            if (bannerText == null) {
                break missingId;
            }

            id = R.id.negative_button;
            Button negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.positive_button;
            Button positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            // This is the root itself, not a child. If the view passed in is not a
            // ConstraintLayout, this cast throws ClassCastException before any binding is built.
            ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

            return new BannerBinding((ConstraintLayout) rootView, bannerText, negativeButton,
                    positiveButton, constraintLayout);
        }
        // Example: with no banner_text child, the message reads "Missing required view with ID:
        // <pkg>:id/banner_text", the full package:type/entry name that getResourceName returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
