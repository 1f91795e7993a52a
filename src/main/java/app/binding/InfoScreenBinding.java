package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Info screen binding.
 */
public final class InfoScreenBinding
{
    @NonNull
    private final LinearLayout rootView;

    /**
     * The Info data.
     */
    @NonNull
    public final InfoDataBinding infoData;

    /**
     * The Toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    private InfoScreenBinding(@NonNull LinearLayout rootView,
            @NonNull InfoDataBinding infoData,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.infoData = infoData;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate info screen binding.
     *
     * @param inflater the inflater
     * @return the info screen binding
     */
    @NonNull
    public static InfoScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate info screen binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent attach to parent
     * @return the info screen binding
     */
    @NonNull
    public static InfoScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so root is the layout root and not parent, which bind relies on.
        View root = inflater.inflate(R.layout.info_screen, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind info screen binding.
     *
     * @param rootView the root view
     * @return the info screen binding
     */
    @NonNull
    public static InfoScreenBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup, so after a break it names the first missing view.
        missingId: {
            id = R.id.info_data;
            View infoData = ViewBindings.findChildViewById(rootView, id);
            if (infoData == null) {
                break missingId;
            }
            // The nested bind throws its own exception naming the missing inner view, so toolbar
            // is not checked in that case. The info_data view must itself be a LinearLayout
            // holding driving_desc_id, supported_messengers and supported_messengers_desc.
            InfoDataBinding binding_infoData = InfoDataBinding.bind(infoData);

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout root is not a LinearLayout.
            return new InfoScreenBinding((LinearLayout) rootView, binding_infoData, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
