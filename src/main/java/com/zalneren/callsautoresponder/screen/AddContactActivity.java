/*
 * Screen that collects a first name, last name and mobile number and adds them as a contact
 * through ContactNames, in the group and account passed in by the launching intent. initContent
 * reads the group id and account from the intent extras, inflates the form and wires the buttons.
 * Save validates the fields and starts SaveContactTask, which shows a blocking wait dialog, writes
 * the contact on a worker thread and then closes the screen. Cancel closes it with
 * RESULT_CANCELED.
 */
package com.zalneren.callsautoresponder.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.db.convert.ContactNames;

import logging.Logger;

import com.zalneren.smsautoreplytextmessagefree.R;

import java.lang.ref.WeakReference;

public class AddContactActivity extends BaseActivity {

    private EditText firstNameField;
    private EditText lastNameField;
    private EditText mobilePhoneField;
    private Button saveButton;
    private Button cancelButton2;
    /**
     * -1 marks that no group id was supplied; initContent overwrites it with the intent's groupId
     * extra, using the same -1 default when the extra is absent.
     */
    private long groupId = -1;
    private String accountName;
    private String accountType;

    private void setupButtonListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveContact();
            }
        });

        cancelButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }

    /**
     * Returning true lets BaseActivity.onCreate go on to its debug-warning dialogs after this
     * layout is set up.
     */
    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        groupId = intent.getLongExtra("groupId", -1);
        accountName = intent.getStringExtra("accountName");
        accountType = intent.getStringExtra("accountType");
        if (Logger.debugEnabled) {
            Logger.debug("AddContactActivity", "initialization AddContactActivity groupId=" + groupId + " accountName=" + accountName);
        }
        setContentView(R.layout.add_contact);

        initToolbar(R.string.add_new_contact, true, false);

        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        mobilePhoneField = findViewById(R.id.mobile_phone);
        saveButton = findViewById(R.id.btn_save);
        cancelButton2 = findViewById(R.id.btn_cancel);
        setupButtonListeners();

        return true;
    }

    protected void saveContact() {
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();
        final String mobilePhone = mobilePhoneField.getText().toString();

        // A contact needs at least one name part, so the save is refused only when both are empty.
        // TextUtils.isEmpty does not trim, so a name of a single space passes.
        if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
            showAlertDialog(45, R.string.error, R.string.please_input_name);
            return;
        }

        // The phone number is required as well; the ids 45 and 46 tell the two alerts apart in the
        // DialogActionListener callbacks.
        if (TextUtils.isEmpty(mobilePhone)) {
            showAlertDialog(46, R.string.error, R.string.please_input_name);
            return;
        }

        // The values handed over are the Strings read above, so later edits to the form do not
        // change what is saved.
        new SaveContactTask(context, firstName, lastName, mobilePhone, groupId, accountName, accountType).execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Background insert of one contact: onPreExecute shows a non-cancelable wait dialog on the UI
     * thread, doInBackground calls ContactNames.addContact on a worker thread, and onPostExecute
     * dismisses the dialog and finishes the activity.
     */
    private class SaveContactTask extends AsyncTask<Void, Void, Boolean> {
        private final ProgressDialog progressDialog = new ProgressDialog(AddContactActivity.this);
        private WeakReference<Context> contextRef = null;
        private WeakReference<String> firstNameRef = null;
        private WeakReference<String> lastNameRef = null;
        private WeakReference<String> mobilePhoneRef = null;
        private WeakReference<Long> groupIdRef = null;
        private WeakReference<String> accountNameRef = null;
        private WeakReference<String> accountTypeRef = null;
        /**
         * Holds strong references to every value except the context, so the weak references to
         * those values are never cleared while the task is alive; the context is held only through
         * contextRef.
         */
        private final Object[] heldValues;

        SaveContactTask(Context context, String fName, String lName, String phone, long groupId, String accountName, String accountType) {
            contextRef = new WeakReference<>(context);
            // Boxed once so the same Long object sits in both groupIdRef and heldValues, which
            // keeps that weak reference from being cleared.
            Long boxedGroupId = groupId;
            firstNameRef = new WeakReference<>(fName);
            lastNameRef = new WeakReference<>(lName);
            mobilePhoneRef = new WeakReference<>(phone);
            groupIdRef = new WeakReference<>(boxedGroupId);
            accountNameRef = new WeakReference<>(accountName);
            accountTypeRef = new WeakReference<>(accountType);
            heldValues = new Object[]{fName, lName, phone, boxedGroupId, accountName, accountType};
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return saveInBackground(voids);
        }

        /**
         * Runs on the worker thread; the values come back out of the weak references and go
         * unchanged to addContact, whose boolean becomes the task result.
         */
        protected Boolean saveInBackground(Void... args) {
            Context context = contextRef.get();
            String firstName = firstNameRef.get();
            String lastName = lastNameRef.get();
            String mobilePhone = mobilePhoneRef.get();
            Long groupId = groupIdRef.get();
            String accountName = accountNameRef.get();
            String accountType = accountTypeRef.get();
            ContactNames contactNames = ContactNames.getInstance(context);

            return contactNames.addContact(firstName, lastName, mobilePhone, groupId, accountName, accountType);
        }

        /**
         * The result is not checked: the dialog is dismissed if still showing and the activity
         * closes whether addContact succeeded or not.
         */
        protected void onSaveFinished(Boolean result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            finish();
        }

        @Override
        protected void onPreExecute() {
            Resources res = getResources();
            progressDialog.setMessage(res.getString(R.string.wait));
            // Non-cancelable, so the user cannot dismiss the wait dialog and use the form while
            // the insert is running.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSaveFinished(result);
        }

    }


}
