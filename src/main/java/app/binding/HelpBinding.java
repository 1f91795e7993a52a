package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Help binding.
 */
public final class HelpBinding
{
    /**
     * Root of the help layout; getRoot returns this same view.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Help pager.
     */
    @NonNull
    public final ViewPager2 helpPager;

    /**
     * The Next text btn.
     */
    @NonNull
    public final TextView nextTextBtn;

    /**
     * The Prev text btn.
     */
    @NonNull
    public final TextView prevTextBtn;

    /**
     * The Toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Private so every instance goes through bind; the argument order there must match these
     * parameters.
     */
    private HelpBinding(@NonNull LinearLayout rootView,
            @NonNull ViewPager2 helpPager,
            @NonNull TextView nextTextBtn,
            @NonNull TextView prevTextBtn,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.helpPager = helpPager;
        this.nextTextBtn = nextTextBtn;
        this.prevTextBtn = prevTextBtn;
        this.toolbar = toolbar;
    }

   public @NonNull LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate help binding.
     *
     * @param inflater the inflater
     * @return the help binding
     */
    @NonNull
    public static HelpBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so nothing is attached.
        return inflate(inflater, null, false);
    }

    /**
     * Inflate help binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent attach to parent
     * @return the help binding
     */
    @NonNull
    public static HelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that root is the layout root rather than parent; bind needs
        // the real root to cast it.
        View root = inflater.inflate(R.layout.help, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind help binding.
     *
     * @param rootView the root view
     * @return the help binding
     */
    @NonNull
    public static HelpBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup, so after a break it names the first missing view.
        missingId: {
            id = R.id.help_pager;
            ViewPager2 helpPager = ViewBindings.findChildViewById(rootView, id);
            if (helpPager == null) {
                break missingId;
            }

            id = R.id.next_text_btn;
            TextView nextTextBtn = ViewBindings.findChildViewById(rootView, id);
            if (nextTextBtn == null) {
                break missingId;
            }

            id = R.id.prev_text_btn;
            TextView prevTextBtn = ViewBindings.findChildViewById(rootView, id);
            if (prevTextBtn == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new HelpBinding((LinearLayout) rootView, helpPager, nextTextBtn, prevTextBtn,
                    toolbar);
        }
        // For example, a missing help_pager is reported as a name ending in :id/help_pager.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
