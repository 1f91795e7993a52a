/*
 * Callbacks for a dialog's three buttons; the positive and neutral ones also get the checked flag.
 */
package app.dialogs.actions;

/**
 * Receives the button clicks of an AlertDialogFragment together with the dialog id.
 */
public interface DialogActionListener {

    void doPositiveClick(int id, boolean checked);

    void doNegativeClick(int id);

    void doNeutralClick(int id, boolean checked);
}
