package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.zalneren.smsautoreplytextmessagefree.R;

/**
 * The type Personalized list binding.
 */
public final class PersonalizedListBinding
{
    /**
     * Root of the personalized_list layout; motionLayout holds the same object.
     */
    @NonNull
    private final MotionLayout rootView;

    /**
     * The Add btn.
     */
    @NonNull
    public final ExtendedFloatingActionButton addBtn;

    /**
     * The Add personalized message.
     */
    @NonNull
    public final PersonalizedMessageBinding addPersonalizedMessage;

    /**
     * The Motion layout.
     */
    @NonNull
    public final MotionLayout motionLayout;

    /**
     * The Personalized list.
     */
    @NonNull
    public final RecyclerView personalizedList;

    /**
     * The Toolbar.
     */
    @NonNull
    public final ToolbarActionsBinding toolbar;

    /**
     * Private; bind passes the views in this exact order.
     */
    private PersonalizedListBinding(@NonNull MotionLayout rootView,
            @NonNull ExtendedFloatingActionButton addBtn,
            @NonNull PersonalizedMessageBinding addPersonalizedMessage,
            @NonNull MotionLayout motionLayout,
            @NonNull RecyclerView personalizedList,
            @NonNull ToolbarActionsBinding toolbar) {
        this.rootView = rootView;
        this.addBtn = addBtn;
        this.addPersonalizedMessage = addPersonalizedMessage;
        this.motionLayout = motionLayout;
        this.personalizedList = personalizedList;
        this.toolbar = toolbar;
    }

    @NonNull
    public MotionLayout getRoot() {
        return rootView;
    }

    /**
     * Inflate personalized list binding.
     *
     * @param inflater the inflater
     * @return the personalized list binding
     */
    @NonNull
    public static PersonalizedListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflate personalized list binding.
     *
     * @param inflater the inflater
     * @param parent   the parent
     * @param attachToParent attach to parent
     * @return the personalized list binding
     */
    @NonNull
    public static PersonalizedListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so root is the layout root, which bind casts to MotionLayout.
        View root = inflater.inflate(R.layout.personalized_list, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Bind personalized list binding.
     *
     * @param rootView the root view
     * @return the personalized list binding
     */
    @NonNull
    public static PersonalizedListBinding bind(@NonNull View rootView) {
        // Looks up every required child; the first missing one is reported by its resource name.
        int id;
        // id is set before each lookup, so after a break it names the first missing view.
        missingId: {
            id = R.id.add_btn;
            ExtendedFloatingActionButton addBtn = ViewBindings.findChildViewById(rootView, id);
            if (addBtn == null) {
                break missingId;
            }

            id = R.id.add_personalized_message;
            View addPersonalizedMessage = ViewBindings.findChildViewById(rootView, id);
            if (addPersonalizedMessage == null) {
                break missingId;
            }
            // The nested bind throws its own exception naming the missing inner view, so the
            // remaining lookups here do not run.
            PersonalizedMessageBinding binding_addPersonalizedMessage = PersonalizedMessageBinding.bind(addPersonalizedMessage);

            // This cast happens before personalized_list and toolbar are looked up, so a root of
            // another type throws ClassCastException even when later views are missing.
            MotionLayout motionLayout = (MotionLayout) rootView;

            id = R.id.personalized_list;
            RecyclerView personalizedList = ViewBindings.findChildViewById(rootView, id);
            if (personalizedList == null) {
                break missingId;
            }

            id = R.id.toolbar;
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            // toolbar is wrapped in ToolbarActionsBinding, not held as a Toolbar like the other
            // screens; that nested bind throws its own exception for any missing inner view.
            ToolbarActionsBinding binding_toolbar = ToolbarActionsBinding.bind(toolbar);

            return new PersonalizedListBinding((MotionLayout) rootView, addBtn,
                    binding_addPersonalizedMessage, motionLayout, personalizedList, binding_toolbar
                    );
        }
        // id still holds the failed lookup, e.g. a name ending in :id/personalized_list.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
