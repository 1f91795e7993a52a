/*
 * Shows an indeterminate platform ProgressDialog whose style, title, message and cancelability
 * come from arguments read in onCreate; onCreateDialog then builds the dialog from those fields.
 * Cancelling it also finishes the hosting activity.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalneren.callsautoresponder.screen.BaseActivity;

import logging.Logger;

public class ProgressDialogFragment extends DialogFragment {
    private static String TAG = "ProgressDialogFragment";

    private ProgressDialog progressDialog;

    private int progressType;
    private int titleRes;
    private int messageRes;
    private boolean cancelable;

    /**
     * Backing out of the dialog also leaves the screen; cancelling is possible only when the
     * cancelable argument was true.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Activity host = getActivity();
        if (null != host)
            host.finish();
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the fields keep their defaults: style 0, ids 0 and not cancelable.
        if (null != args) {
            progressType = args.getInt("ProgressDialogFragment.type");
            titleRes = args.getInt("ProgressDialogFragment.titleRes");
            messageRes = args.getInt("ProgressDialogFragment.messageRes");
            cancelable = args.getBoolean("ProgressDialogFragment.cancelable");
        }
        setCancelable(cancelable);
        BaseActivity activity = (BaseActivity) getActivity();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateDialog");
        progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setIndeterminate(true);
        // progressType goes straight to setProgressStyle, where the default 0 is
        // ProgressDialog.STYLE_SPINNER.
        progressDialog.setProgressStyle(progressType);
        // A title or message id of -1 or below is left unset.
        if (titleRes > -1) {
            progressDialog.setTitle(titleRes);
        }
        if (messageRes > -1) {
            String msg = getResources().getString(messageRes);
            progressDialog.setMessage(msg);
        }
        return progressDialog;
    }

    /**
     * Uses commitAllowingStateLoss, so showing after the host has saved its state does not throw.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
