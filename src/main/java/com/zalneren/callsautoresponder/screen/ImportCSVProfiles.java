/*
 * Runs the screen that imports profiles from a CSV file the user picks and shows per-line import
 * errors. The import button checks permissions and power-saving exclusion only when both
 * checkboxes are ticked, then opens a file picker. The picked file is handed to ImportDbService,
 * and an ImportCsvListener is registered to receive its progress callbacks. Parse errors collect
 * into one growing text block. A line conflict stops for a dialog whose buttons restart the import
 * from the stored conflict line with different flags. The stored file URI and conflict index are
 * the state shared between the picker result, the listener and the dialog handlers.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.zalneren.callsautoresponder.service.ImportDbService;

import java.lang.ref.WeakReference;

import d7.AlertDialogFragment;
import f7.ImportProgressListener;
import l7.IdRes;
import l7.LayoutIds;
import l7.StringRes;
import logging.Logger;
import z6.AppPrefs;

public class ImportCSVProfiles extends BaseActivity {
    
    private CheckBox createProfileCheckbox;
    private CheckBox runProfileCheckbox;
    private TextView importErrorText;
    /**
     * Accumulated error text shown in importErrorText; each new message is appended after
     * AppPrefs.LINE_SEPARATOR.
     */
    private String errorMessages;
    private Button importButton;
    /**
     * Format strings loaded in initialize; their first "%s" is replaced with the one-based line
     * number when an error arrives.
     */
    private String lineErrorFormat;
    private String insertNotRespondFormat;
    private String generalErrorFormat;
    private String paidErrorFormat;
    private ScrollView scrollView;
    /**
     * Kept after the picker returns so the conflict dialog handlers can restart the import on the
     * same file.
     */
    private Uri selectedFileUri;
    /**
     * Zero-based line index passed to the service as its start line. A new file pick resets it to
     * zero and onLineConflict sets it, so a conflict restart begins from the last conflict line.
     */
    private int conflictLineIndex = 0;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        Logger.e("ImportCSVProfiles", "initialization ImportCSVProfiles");

        setContentView(LayoutIds.import_csv_profiles);

        initActionBar(StringRes.import_profilers_csv_title, true, false);

        setupDescription();

        scrollView = findViewById(IdRes.scrollView);

        createProfileCheckbox = (CheckBox) findViewById(IdRes.create_profile_checkbox);
        runProfileCheckbox = (CheckBox) findViewById(IdRes.run_profile_checkbox);

        importErrorText = (TextView) findViewById(IdRes.import_error_text);

        importButton = (Button) findViewById(IdRes.btn_import_csv_profiles);
        // Both the import button and the permission callbacks go through
        // checkPermissionsAndPickFile, so a denied or pending step can be retried by the same
        // path.
        importButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPermissionsAndPickFile(true);
            }
        });
        
        Button cancelButton = (Button) findViewById(IdRes.btn_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Resources res = appContext.getResources();
        lineErrorFormat = res.getString(StringRes.import_db_from_csv_parsing_line_error);
        insertNotRespondFormat = res.getString( StringRes.import_db_from_csv_insert_message_not_respond);
        generalErrorFormat = res.getString(StringRes.import_db_from_csv_general_error);
        paidErrorFormat = res.getString(StringRes.import_db_from_csv_profile_run_paid_error);

        return false;
    }

    /**
     * Turns each Annotation span with the value "help_link" in the description resource into a
     * URLSpan over the same range, pointing at the help_link string. getText keeps the resource's
     * spans, which a plain getString would drop.
     */
    private void setupDescription() {
        TextView textView = (TextView) findViewById(IdRes.description_text);
        SpannableString s = new SpannableString(getText(StringRes.import_csv_profile_description));
        Annotation[] annotations = s.getSpans(0, s.length(), Annotation.class);

        for (Annotation annotation : annotations) {
            String type = annotation.getValue();
            if (type.equals("help_link")) {
                String url = getResources().getString(StringRes.help_link);
                s.setSpan(new URLSpan(url), s.getSpanStart(annotation), s.getSpanEnd(annotation),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

        textView.setText(s);
        // Without LinkMovementMethod the URLSpan would be drawn but taps would not open it.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns true only when the picker was launched. If both checkboxes are ticked, it returns
     * false when permissions are not yet granted or when a power-saving exclusion prompt was
     * shown. The flow then resumes through onPermissionsRequestSuccess, a dialog click or the 1011
     * activity result.
     */
    public boolean checkPermissionsAndPickFile(boolean checkWhiteList) {
        Logger.e("ImportCSVProfiles", "askAllPermissionsAndPickFile checkWhiteList=" + checkWhiteList);
        
        // Permissions and power-saving exclusion are required only when profiles are both created
        // and run. Any other checkbox combination goes straight to the picker.
        if (createProfileCheckbox.isChecked() && runProfileCheckbox.isChecked()) {
            boolean hasGranted = checkPermissions(false, true);
        
            if (!hasGranted) {
                return false;
            }
        
            boolean askedForPowerWasSaving = askPowerSavingExclusion();
            if (askedForPowerWasSaving) {
                return false;
            }
        }
        
        pickCsvFile();
       
        return true;
    }

    /**
     * Called once permissions are granted, so the check runs again and, if it now passes, the
     * picker opens.
     */
    @Override
    protected void onPermissionsRequestSuccess() {
        Logger.e("ImportCSVProfiles", "onPermissionsRequestSucess");
        checkPermissionsAndPickFile(true);
    }

    private void pickCsvFile() {
        if (Logger.DEBUG) {
            Logger.e("ImportCSVProfiles", "pickCsvFile");
        }

        Intent pickFileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickFileIntent.setType("*/*");
        // отфильтруем
        String[] mimetypes = { "text/comma-separated-values", "text/csv" };
        pickFileIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);

        // Request code 111 is matched in onActivityResult to receive the chosen file.
        startActivityForResult(pickFileIntent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Logger.DEBUG) {
            Logger.e("ImportCSVProfiles", "onActivityResult requestCode " + requestCode
                    + " resultCode " + resultCode + " data " + data);
        }

        switch (requestCode) {
        case 111:
            // A cancelled pick or a missing Intent leaves the previous URI and state untouched and
            // starts nothing.
            if (resultCode == RESULT_OK && data != null) {
                selectedFileUri = data.getData();
                // A new file always starts from line index 0, so a conflict index left over from
                // the last file is not reused.
                conflictLineIndex = 0;
                Logger.e("ImportCSVProfiles", "PICKFILE_REQUEST_CODE fileUri=" + selectedFileUri);
                showProgressDialog(0, StringRes.import_profilers_csv_title, false);
                importCsv(selectedFileUri, conflictLineIndex, false, false, false, false);
            }
            break;
        // When this result arrives, the retry happens only if this package is now among the
        // enabled notification listener packages. Otherwise nothing further is done.
        case 1011:
            if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
                checkPermissionsAndPickFile(true);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    protected void onSetupComplete() {
        super.onSetupComplete();
    }

    /**
     * Starts one import pass. It is called for the first run with every flag false, and again from
     * the conflict dialog with flags taken from the clicked button and its checkbox. The
     * conflictLineIndex parameter hides the field of the same name.
     */
    private void importCsv(Uri fileUri, int conflictLineIndex, boolean overrideAll,  boolean doNotImport,  
            boolean sendNotRespond, boolean acknowledgeProfileRunPaidError) {
        // почистим форму
        importErrorText.setText("");
        
        boolean createProfile = createProfileCheckbox.isChecked();
        boolean runProfile = runProfileCheckbox.isChecked();
        
        // Blocks the calling thread for one second before the service is started. An interruption
        // is only printed, and the start still goes ahead.
        try {
            // тормознем на секунду
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // запустим сервис импорта профилей
        ImportDbService.startImport(appContext, overrideAll, doNotImport, sendNotRespond,
                acknowledgeProfileRunPaidError, createProfile, runProfile, conflictLineIndex,
                fileUri);
        
        // The listener is registered after startImport. Each pass registers a new listener bound
        // to that pass's file URI.
        ImportDbService.setImportListener(new ImportCsvListener(fileUri));
    }
    
    /**
     * Receives ImportDbService progress callbacks. The line-error callbacks turn the reported
     * index into a one-based message and append it to the error block. onLineConflict stores the
     * index and asks the user how to continue.
     */
    private class ImportCsvListener implements ImportProgressListener {

        private WeakReference<Uri> fileUriRef;

        protected ImportCsvListener(Uri fileUri) {
            fileUriRef = new WeakReference<Uri>(fileUri);
        }

        /**
         * On success the progress dialog opened in onActivityResult is closed and info dialog 96
         * is shown. doPositiveClick takes no action for 96.
         */
        @Override
        public void onUpdateSuccessfully() {
            Logger.e("ImportCSVProfiles", "CheckImportListener.onUpdateSucessfully");
            dismissProgressDialog();
            showInfoDialog(96, StringRes.import_csv_db_sucess, StringRes.btn_close);
        }

        @Override
        public void onLineParsingError(final int lineNumber) {
            Logger.e("ImportCSVProfiles", "onLineParsingError lineNumber=" + lineNumber);

            String parsingErrorLine = lineErrorFormat.replaceFirst("%s",
                    String.valueOf(lineNumber + 1));
            appendErrorMessage(parsingErrorLine);
        }

        @Override
        public void onLineConflict(int lineIndex, String phone) {
            // Saved so that whichever dialog button is chosen restarts the import from this line.
            conflictLineIndex = lineIndex;

            // The message's first "%s" receives the phone number and the second receives the
            // one-based line number.
            String conflictLine = getResources().getString(StringRes.import_conflict_message)
                    .replaceFirst("%s",  phone)
                    .replaceFirst("%s", String.valueOf(lineIndex + 1));

            // Dialog 98 offers three buttons plus a "do this for all" checkbox. Its clicks come
            // back through doPositiveClick, doNeutralClick and doNegativeClick, where
            // checkBoxChecked carries that checkbox.
            AlertDialogFragment.Companion
                    .newInstance(98,
                            StringRes.warning_title, conflictLine,
                            StringRes.btn_override, StringRes.btn_cancel, StringRes.btn_skip, 
                            StringRes.do_this_for_all)
                    .setDialogListener(ImportCSVProfiles.this)
                    .show(getSupportFragmentManager(), "onLineConflictDialog");
        }

        @Override
        public void onLineStatusParamsError(final int lineNumber) {
            Logger.e("ImportCSVProfiles", "onLineStatusParamsError lineNumber=" + lineNumber);
            
            String insertNotRespondMessage = insertNotRespondFormat.replaceFirst("%s",
                    String.valueOf(lineNumber + 1));
            appendErrorMessage(insertNotRespondMessage);
        }
        
        @Override
        public void onLineGeneralError(final int lineNumber) {
            Logger.e("ImportCSVProfiles", "onLineGeneralError lineNumber=" + lineNumber);

            String generalErrorLine = generalErrorFormat.replaceFirst("%s",
                    String.valueOf(lineNumber + 1));
            appendErrorMessage(generalErrorLine);
        }
        
        @Override
        public void onLineProfileRunPaidError(final int lineNumber) {
            Logger.e("ImportCSVProfiles", "onLineProfileRunPaidError lineNumber=" + lineNumber);

            String paidErrorLine = paidErrorFormat.replaceFirst("%s",
                    String.valueOf(lineNumber + 1));
            appendErrorMessage(paidErrorLine);
        }

        /**
         * The first message is stored as is, and later ones are joined with
         * AppPrefs.LINE_SEPARATOR. For example, "A" followed by "B" becomes "A", separator, "B".
         */
        private void appendErrorMessage(String errorMessage) {
            errorMessages = TextUtils.isEmpty(errorMessages) ? errorMessage : errorMessages + AppPrefs.LINE_SEPARATOR
                    + errorMessage;

            // The view update is posted with runOnUiThread so it is applied on the main thread.
            // Scrolling to the bottom keeps the newest error visible.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    importErrorText.setText(errorMessages);
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }   // ImportCsvListener
    
    @Override
    public void doPositiveClick(int dialogId, boolean checkBoxChecked) {
        Logger.e("ImportCSVProfiles", "doPositiveClick id=" + dialogId + " checkBox=" + checkBoxChecked);
        
        switch (dialogId) {
        // Dialog 85 repeats the permission check and the pick.
        case 85:
            checkPermissionsAndPickFile(false);
            break;
        case 91:
            openPowerSavingSettings();
            break;
        case 96:
        case 97:
            break;

        // The positive button of the conflict dialog restarts from the conflict line. It passes
        // doNotImport set to the checkbox and acknowledgeProfileRunPaidError set to true, with
        // overrideAll and sendNotRespond false.
        case 98:
            importCsv(selectedFileUri, conflictLineIndex, false, checkBoxChecked, false, true);
            break;
            
        default:
            super.doPositiveClick(dialogId, checkBoxChecked);
        }
    }

    @Override
    public void doNeutralClick(int dialogId, boolean checkBoxChecked) {
        Logger.e("ImportCSVProfiles", "doNeutraleClick id=" + dialogId + " checkBox=" + checkBoxChecked);
        
        // The neutral button of the conflict dialog restarts from the conflict line. It passes
        // overrideAll set to the checkbox and sendNotRespond set to true, with doNotImport and the
        // paid acknowledgement false.
        if (dialogId == 98) {
            importCsv(selectedFileUri, conflictLineIndex, checkBoxChecked, false, true, false);
        } else {
            super.doNeutralClick(dialogId, checkBoxChecked);
        }
    }

    @Override
    public void doNegativeClick(int dialogId) {
        Logger.e("ImportCSVProfiles", "doNegativeClick id=" + dialogId);
        
        // The negative button starts no new pass and only closes the progress dialog.
        if (dialogId == 98) {
            dismissProgressDialog();
        } else {
            super.doNegativeClick(dialogId);
        }
    }    

}
