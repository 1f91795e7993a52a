package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Info data binding.
 */
public final class InfoDataBinding
{
    private final LinearLayout rootView;

    /**
     * The Driving desc.
     */
    public final TextView drivingDesc;

    /**
     * The Supported messengers.
     */
    public final TextView supportedMessengers;

    /**
     * The Supported messengers desc.
     */
    public final TextView supportedMessengersDesc;

    /**
     * Private; only bind creates instances, after every view was found non-null.
     */
    private InfoDataBinding(@NonNull LinearLayout rootView,
            @NonNull TextView drivingDesc,
            @NonNull TextView supportedMessengers,
            @NonNull TextView supportedMessengersDesc) {
        this.rootView = rootView;
        this.drivingDesc = drivingDesc;
        this.supportedMessengers = supportedMessengers;
        this.supportedMessengersDesc = supportedMessengersDesc;
    }

    /**
     * Bind info data binding.
     *
     * @param rootView the root view
     * @return the info data binding
     */
    @NonNull
    public static InfoDataBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // Views are checked in this order, and only the first missing id is reported.
        missingId: {
            // The id is driving_desc_id while the field is drivingDesc; both names must be kept in
            // step by hand.
            id = R.id.driving_desc_id;
            TextView drivingDesc = ViewBindings.findChildViewById(rootView, id);
            if (drivingDesc == null) {
                break missingId;
            }

            id = R.id.supported_messengers;
            TextView supportedMessengers = ViewBindings.findChildViewById(rootView, id);
            if (supportedMessengers == null) {
                break missingId;
            }

            id = R.id.supported_messengers_desc;
            TextView supportedMessengersDesc = ViewBindings.findChildViewById(rootView, id);
            if (supportedMessengersDesc == null) {
                break missingId;
            }

            // The root must be a LinearLayout or the cast throws ClassCastException.
            return new InfoDataBinding((LinearLayout) rootView, drivingDesc, supportedMessengers,
                    supportedMessengersDesc);
        }
        // id still holds the failed lookup, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
