/*
 * Shows a custom-layout dialog with a description and close, skip and backup controls. The factory
 * stores the description in the arguments; onCreateDialog reads it, inflates the layout, binds the
 * controls and fills the text. Close and skip only dismiss, while backup first opens the
 * BackupStore activity.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalneren.callsautoresponder.screen.BackupStore;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

public final class PromoDialogFragment extends DialogFragment {

    public static final Factory factory = new Factory();
    /**
     * Copied from the arguments in onCreateDialog; null when no description was given.
     */
    private String description;

    /**
     * Each control is bound only if the inflated layout contains it, so a layout without one of
     * these views still builds.
     */
    private final void bindButtons(View view) {
        ImageView imageView = view.findViewById(R.id.closeDialog);
        if (imageView != null) {
            imageView.setOnClickListener(v -> onCloseClicked(this, v));
        }
        Button button = view.findViewById(R.id.skip_btn);
        if (button != null) {
            button.setOnClickListener(v -> onSkipClicked(this, v));
        }
        Button button2 = view.findViewById(R.id.backup_btn);
        if (button2 != null) {
            button2.setOnClickListener(v -> onBackupClicked(this, v));
        }
    }

    private static final void onCloseClicked(PromoDialogFragment this$0, View view) {
        this$0.dismiss();
    }

    private static final void onSkipClicked(PromoDialogFragment this$0, View view) {
        this$0.dismiss();
    }

    /**
     * Starts the activity before dismissing; requireContext throws if the fragment is no longer
     * attached.
     */
    private static final void onBackupClicked(PromoDialogFragment this$0, View view) {
        this$0.startActivity(new Intent(this$0.requireContext(), BackupStore.class));
        this$0.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        this.description = arguments != null ? arguments.getString("description") : null;
        String descriptionText = this.description;
        Logger.d("PromoDialog", "onCreateDialog descriptionText " + descriptionText);
        View contentView = getLayoutInflater().inflate(R.layout.new_in_version_dialog, null);
        bindButtons(contentView);
        // With a null description the text view keeps what the layout defines; otherwise it gets
        // the text and a scrolling movement method, so long text scrolls inside the view.
        if (this.description != null) {
            TextView textView = contentView.findViewById(R.id.description);
            if (textView != null) {
                textView.setMovementMethod(new ScrollingMovementMethod());
            }
            if (textView != null) {
                textView.setText(this.description);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(contentView);
        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background keeps the default dialog background from drawing
            // behind the inflated layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    public static final class Factory {

        private Factory() {
        }

        public final PromoDialogFragment newInstance(String description) {
            PromoDialogFragment fragment = new PromoDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("description", description);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
