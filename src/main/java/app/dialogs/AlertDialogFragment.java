/*
 * Builds a configurable alert dialog from an argument Bundle that sets the title, the message, up
 * to three buttons and an optional checkbox. Callers get an instance from the shared factory,
 * which fills the Bundle, may attach a DialogActionListener with setListener, and then call show.
 * onCreateDialog reads the Bundle back and wires each button to a handler. That handler passes the
 * dialog id to the listener, plus the checkbox state for positive and neutral, and then dismisses.
 * The checked field is the state shared between the checkbox callback and those handlers.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalneren.smsautoreplytextmessagefree.R;

import app.dialogs.actions.DialogActionListener;
import logging.Logger;
import app.core.SettingsHandler;

public final class AlertDialogFragment extends DialogFragment {

    /**
     * Shared factory instance; the Factory constructor is private, so this field is how callers
     * reach the non-static create methods.
     */
    public static final Factory factory = new Factory();
    /**
     * Set only through setListener and cleared in onDestroy; it is not kept in the arguments, so a
     * fragment the system recreates has no listener until setListener is called again, and its
     * buttons then only dismiss.
     */
    private DialogActionListener listener;
    /**
     * Caller-chosen id read from the "id" argument, handed back in every listener callback so one
     * listener can tell several dialogs apart.
     */
    private int dialogId;
    /**
     * Follows only the custom checkbox created from checkbox_text_id, not the don't-show-again
     * box; it stays false if that checkbox is never shown or toggled.
     */
    private boolean checked;

    /**
     * Calls the listener only when one is attached, but always dismisses, so the dialog closes
     * even without a listener.
     */
    private static final void onNeutralClick(AlertDialogFragment this$0, DialogInterface dialog, int which) {
        Logger.log("AlertDialogFragment", "click on neutrale button");
        DialogActionListener dialogActionListener = this$0.listener;
        if (dialogActionListener != null) {
            dialogActionListener.doNeutralClick(this$0.dialogId, this$0.checked);
        }
        this$0.dismiss();
    }

    /**
     * Finds R.id.checkbox inside the given view, labels it with the don't-show-again text and
     * saves every toggle at once under the given settings key, without waiting for a button press.
     */
    private final void bindDontShowCheckBox(String dontShowSettings, View view) {
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        checkBox.setText(com.zalneren.smsautoreplytextmessagefree.R.string.dont_show_again);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDontShowChanged(this, dontShowSettings, buttonView, isChecked));
    }

    /**
     * Unchecking writes false, so the stored setting follows the box both ways instead of being
     * set only once.
     */
    private static final void onDontShowChanged(AlertDialogFragment this$0, String $dontShowSettings, CompoundButton buttonView, boolean isChecked) {
        SettingsHandler.getInstance(this$0.getActivity()).saveBoolean($dontShowSettings, isChecked, true);
    }

    /**
     * Only records the state; the value reaches the listener when the positive or neutral button
     * is clicked.
     */
    private static final void onCheckChanged(AlertDialogFragment this$0, CompoundButton buttonView, boolean isChecked) {
        this$0.checked = isChecked;
    }

    /**
     * Same flow as the neutral handler but calls doPositiveClick with whatever onCheckChanged last
     * recorded.
     */
    private static final void onPositiveClick(AlertDialogFragment this$0, DialogInterface dialog, int which) {
        Logger.log("AlertDialogFragment", "click on positive button");
        DialogActionListener dialogActionListener = this$0.listener;
        if (dialogActionListener != null) {
            dialogActionListener.doPositiveClick(this$0.dialogId, this$0.checked);
        }
        this$0.dismiss();
    }

    /**
     * Unlike the other two buttons, the negative callback gets only the dialog id, not the
     * checkbox state.
     */
    private static final void onNegativeClick(AlertDialogFragment this$0, DialogInterface dialog, int which) {
        Logger.log("AlertDialogFragment", "click on negative button");
        DialogActionListener dialogActionListener = this$0.listener;
        if (dialogActionListener != null) {
            dialogActionListener.doNegativeClick(this$0.dialogId);
        }
        this$0.dismiss();
    }

    public final AlertDialogFragment setListener(DialogActionListener dialogActionListener) {
        this.listener = dialogActionListener;
        return this;
    }

    /**
     * Every read below copes with absent keys: Bundle.getInt returns 0 for a missing key, and 0
     * fails each later > 0 test, so a title, message or button left out by the factory is simply
     * not added.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        this.dialogId = arguments != null ? arguments.getInt("id") : 0;
        Integer titleId = arguments != null ? Integer.valueOf(arguments.getInt("title_id")) : null;
        Integer messageId = arguments != null ? Integer.valueOf(arguments.getInt("message_id")) : null;
        String message = arguments != null ? arguments.getString("message") : null;
        Integer positiveBtnId = arguments != null ? Integer.valueOf(arguments.getInt("positive_btn_id")) : null;
        Integer negativeBtnId = arguments != null ? Integer.valueOf(arguments.getInt("negative_btn_id")) : null;
        Integer neutralBtnId = arguments != null ? Integer.valueOf(arguments.getInt("neutrale_btn_id")) : null;
        Integer checkboxTextId = arguments != null ? Integer.valueOf(arguments.getInt("checkbox_text_id")) : null;
        boolean dontShowAgain = arguments != null ? arguments.getBoolean("dont_show_again", false) : false;
        boolean scrollText = arguments != null ? arguments.getBoolean("scroll_text", false) : false;
        String dontShowAgainSettings;
        // Falls back to an empty key when none was supplied, so bindDontShowCheckBox always
        // receives a non-null string.
        if (arguments == null || (dontShowAgainSettings = arguments.getString("dont_show_again_settings")) == null) {
            dontShowAgainSettings = "";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (titleId != null) {
            int titleRes = titleId.intValue();
            if (titleRes > 0) {
                builder.setTitle(titleRes);
            }
        }
        // Scroll mode puts the text in a custom layout that also holds a don't-show-again
        // checkbox; that checkbox is bound here whether or not the dont_show_again flag is set.
        if (scrollText) {
            View contentView = getLayoutInflater().inflate(com.zalneren.smsautoreplytextmessagefree.R.layout.scrollable_with_checkbox_text_layout, null);
            View messageView = contentView.findViewById(com.zalneren.smsautoreplytextmessagefree.R.id.text_message);
            if (messageId != null) {
                int messageRes = messageId.intValue();
                if (messageRes > 0) {
                    ((TextView) messageView).setText(messageRes);
                }
            }
            // The string is applied after the resource id, so when both are present the string
            // wins; e.g. a positive message_id plus message "Hi" shows "Hi". The same rule holds
            // in plain mode below.
            if (message != null && message.length() != 0) {
                ((TextView) messageView).setText(message);
            }
            bindDontShowCheckBox(dontShowAgainSettings, contentView);
            builder.setView(contentView);
        } else {
            if (messageId != null) {
                int messageRes = messageId.intValue();
                if (messageRes > 0) {
                    builder.setMessage(messageRes);
                }
            }
            if (message != null && message.length() != 0) {
                builder.setMessage(message);
            }
        }
        // Each button is added only for a positive resource id, so a button whose id was omitted
        // from the Bundle, and so read as 0, does not appear.
        if (positiveBtnId != null) {
            int positiveRes = positiveBtnId.intValue();
            if (positiveRes > 0) {
                builder.setPositiveButton(positiveRes, (dialog, which) -> onPositiveClick(this, dialog, which));
            }
        }
        if (negativeBtnId != null) {
            int negativeRes = negativeBtnId.intValue();
            if (negativeRes > 0) {
                builder.setNegativeButton(negativeRes, (dialog, which) -> onNegativeClick(this, dialog, which));
            }
        }
        if (neutralBtnId != null) {
            int neutralRes = neutralBtnId.intValue();
            if (neutralRes > 0) {
                builder.setNeutralButton(neutralRes, (dialog, which) -> onNeutralClick(this, dialog, which));
            }
        }
        // Added here only outside scroll mode, because the scrollable layout already carries its
        // own don't-show-again checkbox.
        if (dontShowAgain && !scrollText) {
            View dontShowLayout = getLayoutInflater().inflate(com.zalneren.smsautoreplytextmessagefree.R.layout.checkbox, null);
            bindDontShowCheckBox(dontShowAgainSettings, dontShowLayout);
            builder.setView(dontShowLayout);
        }
        // Runs after the other setView calls, so when a positive checkbox_text_id is given this
        // layout is the one left on the builder, replacing the scrollable or don't-show-again
        // view.
        if (checkboxTextId != null) {
            int checkboxTextRes = checkboxTextId.intValue();
            if (checkboxTextRes > 0) {
                View checkboxLayout = getLayoutInflater().inflate(com.zalneren.smsautoreplytextmessagefree.R.layout.checkbox, null);
                View checkboxView = checkboxLayout.findViewById(R.id.checkbox);
                CheckBox checkBox = (CheckBox) checkboxView;
                checkBox.setText(checkboxTextRes);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(this, buttonView, isChecked));
                builder.setView(checkboxLayout);
            }
        }
        return builder.create();
    }

    /**
     * Drops the listener reference so the fragment does not keep it reachable after destruction.
     */
    @Override
    public void onDestroy() {
        this.listener = null;
        super.onDestroy();
    }

    /**
     * Adds the fragment with commitAllowingStateLoss rather than DialogFragment's own show, so a
     * call made after the host saved its state does not throw; the dialog may then be lost when
     * that state is restored.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Turns call arguments into the Bundle that onCreateDialog reads; the short create methods
     * pass a mask that resets the later options to defaults.
     */
    public static final class Factory {

        private Factory() {
        }

        // Falls back to the default value for every argument whose bit is set in mask.
        public static AlertDialogFragment createWithTitleAndMessageIdWithDefaults(Factory factory, int id, int title, int messageId, Integer positiveBtnId, Integer negativeBtnId, Integer neutralBtnId, Integer checkboxTextId, String dontShowAgainSettings, boolean dontShowAgain, boolean scrollText, int mask, Object marker) {
            // Worked example: createWithTitleAndMessageId passes 1008 = 16+32+64+128+256+512,
            // which nulls the negative, neutral and checkbox ids and the settings key, and clears
            // both flags, leaving only the positive button. Bits 1, 2 and 4 are not tested, so id,
            // title and message always pass through.
            if ((mask & 8) != 0) {
                positiveBtnId = null;
            }
            if ((mask & 16) != 0) {
                negativeBtnId = null;
            }
            if ((mask & 32) != 0) {
                neutralBtnId = null;
            }
            if ((mask & 64) != 0) {
                checkboxTextId = null;
            }
            if ((mask & 128) != 0) {
                dontShowAgainSettings = null;
            }
            if ((mask & 256) != 0) {
                dontShowAgain = false;
            }
            if ((mask & 512) != 0) {
                scrollText = false;
            }
            return factory.createFromResourceIds(id, title, messageId, positiveBtnId, negativeBtnId, neutralBtnId, checkboxTextId, dontShowAgainSettings, dontShowAgain, scrollText);
        }

        // Falls back to the default value for every argument whose bit is set in mask.
        public static AlertDialogFragment createWithMessageTextWithDefaults(Factory factory, int id, int title, String message, Integer positiveBtnId, Integer negativeBtnId, Integer neutralBtnId, Integer checkboxTextId, String dontShowAgainSettings, boolean dontShowAgain, boolean scrollText, int mask, Object marker) {
            if ((mask & 8) != 0) {
                positiveBtnId = null;
            }
            if ((mask & 16) != 0) {
                negativeBtnId = null;
            }
            if ((mask & 32) != 0) {
                neutralBtnId = null;
            }
            if ((mask & 64) != 0) {
                checkboxTextId = null;
            }
            if ((mask & 128) != 0) {
                dontShowAgainSettings = null;
            }
            if ((mask & 256) != 0) {
                dontShowAgain = false;
            }
            if ((mask & 512) != 0) {
                scrollText = false;
            }
            return factory.createFromMessageText(id, title, message, positiveBtnId, negativeBtnId, neutralBtnId, checkboxTextId, dontShowAgainSettings, dontShowAgain, scrollText);
        }

        public final AlertDialogFragment createWithTitleAndMessageId(int id, int title, int message, Integer positiveBtnId) {
            // Mask 1008 keeps only the positive button id among the optional arguments.
            return createWithTitleAndMessageIdWithDefaults(this, id, title, message, positiveBtnId, null, null, null, null, false, false, 1008, null);
        }

        public final AlertDialogFragment createWithTwoButtonIds(int id, int title, int message, Integer positiveBtnId, Integer negativeBtnId) {
            // Mask 992 = 32+64+128+256+512 keeps both positive and negative ids and resets the
            // neutral id, checkbox id, settings key and both flags.
            return createWithTitleAndMessageIdWithDefaults(this, id, title, message, positiveBtnId, negativeBtnId, null, null, null, false, false, 992, null);
        }

        public final AlertDialogFragment createFromResourceIds(int id, int title, int messageId, Integer positiveBtnId, Integer negativeBtnId, Integer neutralBtnId, Integer checkboxTextId, String dontShowAgain_settings, boolean dontShowAgain, boolean has_scrollable_text) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            Bundle bundle = new Bundle();
            // id, title and message id are always written, even when 0; a 0 title or message is
            // skipped at display time by the > 0 checks.
            bundle.putInt("id", id);
            bundle.putInt("title_id", title);
            bundle.putInt("message_id", messageId);
            // Null ids are left out of the Bundle entirely, and onCreateDialog reads them as 0 and
            // treats them as absent.
            if (positiveBtnId != null) {
                bundle.putInt("positive_btn_id", positiveBtnId.intValue());
            }
            if (negativeBtnId != null) {
                bundle.putInt("negative_btn_id", negativeBtnId.intValue());
            }
            if (neutralBtnId != null) {
                bundle.putInt("neutrale_btn_id", neutralBtnId.intValue());
            }
            if (checkboxTextId != null) {
                bundle.putInt("checkbox_text_id", checkboxTextId.intValue());
            }
            if (dontShowAgain_settings != null) {
                bundle.putString("dont_show_again_settings", dontShowAgain_settings);
            }
            bundle.putBoolean("dont_show_again", dontShowAgain);
            bundle.putBoolean("scroll_text", has_scrollable_text);
            alertDialogFragment.setArguments(bundle);
            return alertDialogFragment;
        }

        public final AlertDialogFragment createWithMessageText(int id, int title, String message, Integer positiveBtnId, Integer negativeBtnId) {
            return createWithMessageTextWithDefaults(this, id, title, message, positiveBtnId, negativeBtnId, null, null, null, false, false, 992, null);
        }

        public final AlertDialogFragment createFromMessageText(int id, int title, String message, Integer positiveBtnId, Integer negativeBtnId, Integer neutralBtnId, Integer checkboxTextId, String dontShowAgain_settings, boolean dontShowAgain, boolean has_scrollable_text) {
            AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", id);
            bundle.putInt("title_id", title);
            // No message_id is written, so onCreateDialog reads 0 for it and shows only this
            // string; a null or empty string leaves the dialog with no message.
            bundle.putString("message", message);
            if (positiveBtnId != null) {
                bundle.putInt("positive_btn_id", positiveBtnId.intValue());
            }
            if (negativeBtnId != null) {
                bundle.putInt("negative_btn_id", negativeBtnId.intValue());
            }
            if (neutralBtnId != null) {
                bundle.putInt("neutrale_btn_id", neutralBtnId.intValue());
            }
            if (checkboxTextId != null) {
                bundle.putInt("checkbox_text_id", checkboxTextId.intValue());
            }
            if (dontShowAgain_settings != null) {
                bundle.putString("dont_show_again_settings", dontShowAgain_settings);
            }
            bundle.putBoolean("dont_show_again", dontShowAgain);
            bundle.putBoolean("scroll_text", has_scrollable_text);
            alertDialogFragment.setArguments(bundle);
            return alertDialogFragment;
        }
    }
}
