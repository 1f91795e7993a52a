/*
 * Shows logged outgoing messages in one of two modes fixed at creation from intent extras: a
 * grouped summary per profile run, or the per-recipient rows of one profile run. initContent picks
 * the mode, builds the adapter and starts an async query through SentQueryHandler, whose result
 * replaces the adapter cursor. Completed provider writes, a return from the detail screen, and
 * external refreshInstance calls all lead back to requery. Tapping a summary row opens another
 * instance of this screen in detail mode. The context menu deletes or resends, and the export
 * dialog starts ExportLogsIntentService, whose progress and outcome SentExportListener feeds into
 * a progress dialog.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import lib.core.res.ColorRes;
import lib.core.res.DrawableRes;
import lib.core.res.IdRes;
import lib.core.res.LayoutRes;
import lib.core.res.MenuRes;
import lib.core.res.StringRes;
import logging.Logger;

import com.zalneren.callsautoresponder.callreceiver.ResendScheduler;
import com.zalneren.callsautoresponder.data.AppSettings;
import com.zalneren.callsautoresponder.data.SentRecord;
import com.zalneren.callsautoresponder.data.TimeFormatter;
import com.zalneren.callsautoresponder.db.ContactLookup;
import com.zalneren.callsautoresponder.db.DataManager;
import com.zalneren.callsautoresponder.db.SentListContentProvider;
import com.zalneren.callsautoresponder.db.SentLogColumns;
import com.zalneren.callsautoresponder.screen.dialog.ExportProgressDialog;
import com.zalneren.callsautoresponder.service.ExportLogsIntentService;
import com.zalneren.callsautoresponder.service.ExportProgressListener;

import java.lang.ref.WeakReference;
import java.sql.Date;
import java.util.ArrayList;

/**
 * Sent List screen
 *
 */
public class SentList extends BaseActivity {
	private static final String TAG = "SentList";

    /**
     * Set to the resumed screen in onResume and read by refreshInstance and SentExportListener;
     * only a summary-mode screen clears it in onDestroy, and a detail screen that resumes
     * overwrites it until the summary screen's next onResume sets it back.
     */
    private static SentList instance;

    /**
     * Only the field group for the active mode is filled by newView, the other stays null, so
     * bindView must branch on detailLog exactly as newView did.
     */
    protected class SentViewHolder extends BaseActivity.SelectionHolder {
		
		View rootView;

		TextView sendingTime;

		// list
		TextView profileName;
		TextView sendingCount;
		TextView sentCount;
		TextView errorCount;
		TextView cancelCount;
		
		// MessengersSent
		TextView whatsCount;
		TextView whatsBusinessCount;
		TextView facebookCount;
		TextView googleVoiceCount;

		// details
		TextView recipient;
		TextView state;
		ImageView userPic;
		TextView sendType;

		LinearLayout itemLayout;
	}
	
	/**
	 * Runs provider operations off the main thread and delivers the callbacks on the thread that
	 * created it, which is the main thread in initContent and requery.
	 */
	private class SentQueryHandler extends AsyncQueryHandler {
		protected final WeakReference<SentList> activityRef;

    	public SentQueryHandler(ContentResolver cr, Context activity) {
        	super(cr);
        	
        	// A weak reference lets a pending query finish without keeping a closed screen in
        	// memory; the cast requires the passed Context to be a SentList.
        	activityRef = new WeakReference<>((SentList) activity);
    	}

		@Override
		protected void onDeleteComplete(int token, Object cookie, int result) {
			if (Logger.debugEnabled) Logger.debug(TAG, "on\tDeleteComplete: requery");
			
			// Any completed delete reloads the list so rows and counts match the provider.
			requery();
		}

		@Override
		protected void onInsertComplete(int token, Object cookie, Uri uri) {
			if (Logger.debugEnabled) Logger.debug(TAG, "onInsertComplete: requery");
			
			requery();
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			if (Logger.debugEnabled) Logger.debug(TAG, "onQueryComplete");
			
		    final SentList activity = activityRef.get();
		    // If the screen is gone no adapter will ever own this cursor, so it is closed here to
		    // avoid leaking it.
		    if (activity == null || activity.isFinishing()) {
		        if (c != null && !c.isClosed()) {
		            if (Logger.debugEnabled) Logger.debug(TAG, "onQueryComplete. Activity finished. Close cursor");
		            c.close();
		        }
		        return;
		    }
		    
			// A null cursor leaves the list showing its previous contents.
			if (c != null) {
				// Kept in the field so onDestroy can close the last cursor; changeCursor in
				// updateAdapterCursor closes the one it replaces.
				cursor = c;
				
				updateAdapterCursor();
			}
		}

		@Override
		protected void onUpdateComplete(int token, Object cookie, int result) {
			if (Logger.debugEnabled) Logger.debug(TAG, "onUpdateComplete: requery");
			 
			requery();
		}
    }
	
	/**
	 * newView inflates the layout for the current mode and caches its views in a holder tag;
	 * bindView fills that holder from a SentRecord read from the cursor's current row.
	 */
	protected class SentCursorAdapter extends CursorAdapter {

		public SentCursorAdapter(Context context, Cursor cursor) {
            super(context, cursor);
        }

		@Override
		public void bindView(View view, Context context, Cursor c) {
			SentViewHolder holder = (SentViewHolder)view.getTag();
			int position = c.getPosition();

			// detailLog tells the reader which column set the active query returned.
			SentRecord item = dataStore.readSentRecord(c, detailLog);
			
			if (Logger.debugEnabled) Logger.debug(TAG, "bindView " + item.toString());

			if (item != null) {
				if (detailLog) {
					// Rows without a lookup key are resolved by phone number; the key is stored
					// only on this freshly read record and is used for the name and photo below.
					if (item.getLookupKey() == null) {
						item.setLookupKey(
								contactLookup.getLookupKeyByPhone(item.getPhoneNumber()));
					}
					
					// Name fallback order: stored display name, contact name from the lookup key,
					// then the raw phone number, so a number with no contact entry shows the
					// digits.
					String rec = item.getDisplayName();
					if (TextUtils.isEmpty(rec)) {
						rec = contactLookup.getDisplayName(item.getLookupKey());
					}
					if (TextUtils.isEmpty(rec)) {
						rec = item.getPhoneNumber();
					}

					holder.recipient.setText(rec);
					
					// Photo fallback order: bitmap stored in the row, then contact photo by lookup
					// key, then by phone number; the view is only updated when one is found.
					Bitmap bm = item.getContactBitmap();
					if (bm == null) {
						if (!TextUtils.isEmpty(item.getLookupKey())) {
							bm = contactLookup.getPhotoByLookupKey(
									item.getLookupKey());
						}

						if (bm == null && !TextUtils.isEmpty(item.getPhoneNumber())) {
							bm = contactLookup.getPhotoByPhone(
									item.getPhoneNumber());
						}
					}
					
					if (bm != null) {
						holder.userPic.setImageBitmap(bm);

						holder.userPic.invalidate();
					}


					// The state text is the fixed sent_general label whatever the record's status.
					holder.state.setText(StringRes.sent_general);

					holder.sendType.setText(getTypeLabel(item.getSendType()));
				}
				else {
					holder.profileName.setText(item.getProfileName());
					holder.sendingCount.setText(item.getSendingCount());
					holder.sentCount.setText(item.getSentCount());

					holder.errorCount.setText(item.getErrorCount());
					holder.cancelCount.setText(item.getCancelCount());
					
					holder.whatsCount.setText(item.getWhatsCount());
					holder.whatsBusinessCount.setText(item.getWhatsBusinessCount());
					holder.facebookCount.setText(item.getFacebookCount());
					holder.googleVoiceCount.setText(item.getGoogleVoiceCount());
				}
				
		    	// currentDate is captured once in initContent, so times are formatted relative to
		    	// when the screen was created, using the device 24-hour setting.
		    	holder.sendingTime.setText(
						TimeFormatter.formatTime(
								item.getSendingTime(), currentDate, is24HourFormat));
			}

			// The checked state comes from selectedIds keyed by row id boxed to Long, so
			// selections survive view recycling and scrolling.
			if (needShowDeleteCheckBox(position, holder)) {
				boolean isChecked = selectedIds.contains(Long.valueOf(item.getId()));

				holder.deleteCheckBox.setChecked(isChecked);
			}
			
			// Resetting the background on every bind clears the highlight onCreateContextMenu may
			// have left on a recycled view.
			holder.rootView.setBackgroundResource(ColorRes.light_bg);
		}

		@Override
        public Object getItem(int position) {
			// Returns a newly read SentRecord, not the cursor; any exception, such as no cursor
			// before the first query completes, yields null.
			try {
		        Cursor cursor = getCursor();
		        
		    	// This moves the adapter's own cursor, so the row read afterwards is the requested
		    	// position.
		    	cursor.moveToPosition(position);
		    	
				return dataStore.readSentRecord(cursor, detailLog);
			}
			catch (Exception e) {
				if (Logger.debugEnabled) Logger.error(TAG, e.getMessage());
				
				return null;
			}
        }

		@Override
		public View newView(Context context, Cursor c, ViewGroup parent) {				
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			View view;

			// detailLog never changes during the activity's life, so recycled views always come
			// from the same layout.
			if (detailLog) {
				view = inflater.inflate(LayoutRes.sent_details_item, parent, false);
			}
			else {
				view = inflater.inflate(LayoutRes.sent_item, parent, false);
			}

			SentViewHolder holder = new SentViewHolder();
			
			holder.rootView = view;

			holder.itemLayout = (LinearLayout)view.findViewById(IdRes.sent_item_id);

			holder.deleteCheckBox = (CheckBox)view.findViewById(IdRes.delete_id);
			holder.checkboxDelimiter = view.findViewById(IdRes.checkbox_delim);
			holder.sendingTime = (TextView)view.findViewById(IdRes.start_sending_time);

			// details
			if (detailLog) {
				holder.recipient = (TextView)view.findViewById(IdRes.recipient);
				holder.state = (TextView)view.findViewById(IdRes.state);
				holder.userPic = (ImageView)view.findViewById(IdRes.userpic);
				holder.sendType = (TextView)view.findViewById(IdRes.send_type);
			}
			else {
				// list

				holder.profileName = (TextView)view.findViewById(IdRes.profile_name);
				holder.sendingCount = (TextView)view.findViewById(IdRes.sending_count);
				holder.sentCount = (TextView)view.findViewById(IdRes.sent_count);
				holder.errorCount = (TextView)view.findViewById(IdRes.error_count);
				holder.cancelCount = (TextView)view.findViewById(IdRes.cancel_count);
				
				holder.whatsCount = (TextView)view.findViewById(IdRes.whats_count);
				holder.whatsBusinessCount = (TextView)view.findViewById(IdRes.whats_business_count);
				holder.facebookCount = (TextView)view.findViewById(IdRes.facebook_count);
				holder.googleVoiceCount = (TextView)view.findViewById(IdRes.google_voice_count);


				// When WhatsApp is the only enabled channel, with SMS scheduler, SMS reply and SMS
				// all off, the four SMS status counters are hidden; settings are read per inflated
				// view.
				if (AppSettings.isWhatsAppEnabled(context)
						&& !AppSettings.isSmsSchedulerEnabled(context)
						&& !AppSettings.isSmsReplyEnabled(context)
						&& !AppSettings.isSmsEnabled(context)) {
					view.findViewById(IdRes.sending_layout).setVisibility(View.GONE);
					view.findViewById(IdRes.sent_layout).setVisibility(View.GONE);
					view.findViewById(IdRes.error_layout).setVisibility(View.GONE);
					view.findViewById(IdRes.canceling_layout).setVisibility(View.GONE);
				}


				// Each messenger counter is hidden when its own channel is disabled, independent
				// of the SMS block above.
				if (!AppSettings.isWhatsAppEnabled(context)) {
					view.findViewById(IdRes.whats_layout).setVisibility(View.GONE);
					view.findViewById(IdRes.whats_business_layout).setVisibility(View.GONE);
				}


				if (!AppSettings.isFacebookEnabled(context)) {
					view.findViewById(IdRes.facebook_layout).setVisibility(View.GONE);
				}


				if (!AppSettings.isGoogleVoiceEnabled(context)) {
					view.findViewById(IdRes.google_voice_layout).setVisibility(View.GONE);
				}
			}

			holder.initViews(view);

			// The holder is stored as the tag so bindView can reuse it without repeating
			// findViewById.
			view.setTag(holder);
			
			return view;
		}
	}
	
	/**
	 * Attached only in summary mode, where a row stands for a whole profile run.
	 */
	protected class SentItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SentRecord item = (SentRecord)adapter.getItem(position);

			// Launches this same screen; initContent turns on detail mode because both extras are
			// set to real ids, and request code 10 is the one onActivityResult answers with a
			// refresh.
			Intent intent = new Intent(appContext, SentList.class);
			intent.putExtra("profile_id", item.getProfileId());
			intent.putExtra("run_id", item.getRunId());

			startActivityForResult(intent, 10);
		}
	}
	
	/**
	 * Registered with the export service through setProgressListener; it works through the static
	 * instance and the outer progressDialog, and posts its result dialogs to the UI thread.
	 */
	protected class SentExportListener implements ExportProgressListener {

		@Override
		public void onProgress(int progress) {
			if (Logger.debugEnabled) Logger.debug("CustomProgressListener", "onProgress persent=" + progress);

			// Progress is dropped when no screen is active or it is finishing, and when no dialog
			// is shown.
			if (instance != null && !instance.isFinishing()) {
				ExportProgressDialog dialog = progressDialog;
				if (dialog != null) {
					dialog.setProgress(progress);
				}
			}
		}


		@Override
		public void onFinish(final int errorCode, final String msg) {
			if (Logger.debugEnabled) Logger.debug("CustomProgressListener", "onFinish errorCode=" + errorCode + " msg=" + msg);

			if (instance != null) {
				DialogFragment dialog = progressDialog;
				if (dialog != null) {
					dialog.dismiss();
				}

				requery();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Code 1 shows the success info dialog, code 2 shows an alert with the
						// service's message, and any other code shows nothing.
						if (errorCode == 1) {
							showDialog(30, StringRes.info_title,
									StringRes.export_sucess_msg);
						}
						else if (errorCode == 2) {
							BaseActivity.DialogFactory.createAlertDialog(31, StringRes.info_title,
											msg, StringRes.btn_close, 0)
									.show(getSupportFragmentManager(), "alertdialog");
						}
					}
				});
			}
			else {
				if (Logger.debugEnabled) Logger.debug("CustomProgressListener", "activity NULL.");
			}
		}
	}

	private EditText fileNameInput;
	private Button exportButton;
	private Button cancelButton;
	
	private SentCursorAdapter adapter;

	private DataManager dataStore;
	private ContactLookup contactLookup;
	private boolean is24HourFormat;
	private Date currentDate;
	
	protected SentQueryHandler queryHandler;
	
	private Cursor cursor = null;

	private ListView listView;
	
	private boolean detailLog = false;

	private long profileId = -1;
	private int runId = -1;
	
	private String resendMenuTitle;

	
	/**
	 * Reads the name from the EditText that showExportDialog last inflated, so it runs only after
	 * that dialog exists; mode, profile and run are passed so the export covers the rows this
	 * screen lists.
	 */
	private void startExport() {
		String fileName = fileNameInput.getText().toString();
		
		ExportLogsIntentService.startExport(appContext, fileName, detailLog, profileId, runId);
		
		ExportLogsIntentService.setProgressListener(new SentExportListener());
		
		showProgressDialog(
				1, 
				StringRes.adding_contacts_to_group_process,
				true);
		
		trackEvent("export_action", 
				detailLog ? "details_export" : "full_export",
				"sucess");
	}

	private void setupButtons() {
		// The export button is shown and wired only when export is enabled in settings.
		if (AppSettings.isExportEnabled(appContext)) {
			exportButton.setVisibility(View.VISIBLE);
			exportButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showExportDialog();
				}
			});
		}
		else {
			exportButton.setVisibility(View.GONE);
		}
		
		// Cancel simply closes this screen; a detail screen closing triggers the summary refresh
		// through request code 10.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Logger.debugEnabled) Logger.debug(TAG, "cancel_Btn.onClick");
				
				finish();
			}
		});
	}

	/**
	 * The adapter starts with the cursor field, null on first setup, so the list is empty until
	 * onQueryComplete; queryHandler must already exist because querySnap uses it.
	 */
	private void setupListView() {
		adapter = createAdapter();
		
		listView.setAdapter(adapter);
		
		if (!detailLog) {
			listView.setOnItemClickListener(new SentItemClickListener());
		}

		// Query for cursor
		querySnap();
		
		registerForContextMenu(listView);
	}
	
	/**
	 * Проверяет, необходимо ли показать краткое описание
	 */
	private boolean needsActivateDescr() {
		// Returns true only for a non-activated app in summary mode whose user has not set the
		// don't-show flag, the same key passed to createDontShowAgainDialog.
		if (AppSettings.isActivated(this)) {
			return false;
		}
		
		if (detailLog) {
			return false;
		}
		
		boolean dontShowActivateDescription = preferences.getBoolean(
				"dont_show_sent_list_activate_descr", false);
		
		if (Logger.debugEnabled) Logger.debug(TAG, "needShowActivateDescrDialog dontShowActivateDescription=" + dontShowActivateDescription);
		
		if (!dontShowActivateDescription) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Token 0 and a null cookie are passed because none of the callbacks inspect them.
	 */
	private void querySnap() {
		if (Logger.debugEnabled) Logger.debug(TAG, "query: starting an async query isDetailLog=" + detailLog);

		if (detailLog) {
			// The selection string is null; profileId and runId are passed as the two args for the
			// details URI.
			String[] selArgs = new String[] {String.valueOf(profileId), String.valueOf(runId)};
			
			queryHandler.startQuery(0, null, SentListContentProvider.getDetailsUri(),
					SentLogColumns.COLUMNS, 
					null
					, selArgs
					, null);
		}
		else {
			queryHandler.startQuery(0, null, SentListContentProvider.getBaseUri(), null, null, null, null);
		}
	}

	/**
	 * Safe to call from any thread because refreshFromUiThread posts the requery to the UI thread.
	 */
	public static void refreshInstance() {
		SentList current = instance;
		if (current != null) {
			current.refreshFromUiThread();
		}
	}

	private void updateAdapterCursor() {
		// CursorAdapter.changeCursor closes the previous cursor, so only the newest one stays
		// open.
		adapter.changeCursor(cursor);
	}
	
	private void showActivateDescrDialog() {
		if (Logger.debugEnabled) Logger.debug(TAG, "showActivateDescrDialog");

		BaseActivity.DialogFactory.createDontShowAgainDialog(
				77, 
				StringRes.info_title, 
				StringRes.sent_list_activate_description, 
				StringRes.btn_ok, 
				"dont_show_sent_list_activate_descr")
				.show(getSupportFragmentManager(), "activate_description");
	}
	
	/**
	 * Builds a new dialog on each call and repoints fileNameInput at this dialog's input, which
	 * startExport later reads.
	 */
	private void showExportDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setTitle(StringRes.enter_file_name_title);

		LayoutInflater inf = getLayoutInflater();
		View dlgView = inf.inflate(
				LayoutRes.export_file_dialog, null);
		
		TextView descr = (TextView)dlgView.findViewById(IdRes.message_with_link);
		String linkText = getResources().getString(StringRes.enter_file_name_link_text);
		final String href = getResources().getString(StringRes.enter_file_name_href);
		
	    ClickableSpan clickableSpan = new ClickableSpan() {
	        @Override
	        public void onClick(View view) {
	        	if (Logger.debugEnabled) Logger.debug(TAG, "Click on link=" + href);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(href));
                appContext.startActivity(intent);
	        }
	    };
	    // The span covers the last linkText.length() characters; for a 10-character description,
	    // two spaces and a 4-character link, length is 16 and the span runs from 12 to 16.
	    SpannableStringBuilder ssb = new SpannableStringBuilder()
	    	.append(getResources().getString(StringRes.enter_file_name_descr))
	    	.append("  ")
	    	.append(linkText);
	    
	    ssb.setSpan(
	    		clickableSpan, 
	    		ssb.length() - linkText.length(), 
	    		ssb.length(), 
	    		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    descr.setText(ssb);
	    descr.setLinksClickable(true);
	    // LinkMovementMethod is required for the ClickableSpan to receive taps.
	    descr.setMovementMethod(LinkMovementMethod.getInstance());
		
		fileNameInput = (EditText)dlgView.findViewById(IdRes.enter_file_name_et);
		
		dialogBuilder.setView(dlgView);
		
		dialogBuilder.setPositiveButton(StringRes.btn_export, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without the storage permission the request uses code 19, and export resumes from
				// onRequestPermissionsResult only if it is granted.
				if (ContextCompat.checkSelfPermission(appContext,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
					// Если разрешения нет, то запрашиваем
					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 
							19);
				}
				else {
					startExport();
					
					dialog.dismiss();
				}
			}
		});

		dialogBuilder.setNegativeButton(StringRes.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialogBuilder.create().show();
	}

	@Override
	protected boolean deleteSelected() {
		// detailLog is passed so the DAO knows whether the ids come from detail rows or the
		// grouped summary; the method always reports success.
		dataStore.getSentDao().deleteByIds(selectedIds, detailLog);
		
		return true;
	}
	
	@Override
	protected void requery() {

		if (Logger.debugEnabled) Logger.debug(TAG, "reQuery: starting an async query");

		// Recreates the handler if it is missing, so requery works at any time after
		// setContentView.
		if (queryHandler == null) {
			queryHandler = new SentQueryHandler(getContentResolver(), this);
		}

		querySnap();
	}

	protected SentCursorAdapter createAdapter() {
		return new SentCursorAdapter(appContext, cursor);
	}

	@Override
	protected boolean supportsDeleteMode() {
		return true;
	}

	/**
	 * Used by onActivityResult and refreshInstance so a reload can be requested from outside the
	 * UI thread.
	 */
	protected void refreshFromUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Logger.debugEnabled) Logger.debug(TAG, "Run refresh");
				requery();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 10 is the detail screen opened from a summary row; the summary reloads on return
		// because deletes or resends there change its counts.
		if (requestCode == 10) {
			refreshFromUiThread();
		}
		else {
			super.onActivityResult(requestCode,
									resultCode,
									data);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (Logger.debugEnabled) Logger.debug(TAG, "onContextItemSelected id=" + item.getItemId());
		
		// The menu info is an AdapterContextMenuInfo because the context menu was registered on
		// the ListView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		View view = info.targetView;
		
		view.setBackgroundResource(ColorRes.light_bg);

		SentRecord itemData = (SentRecord)adapter.getItem(info.position);
		
		// A detail row deletes one record by id, while a summary row deletes every record of its
		// profile run; requery then reloads the list.
		if (item.getItemId() == IdRes.delete) {
			if (detailLog) {
				deleteSentById(itemData.getId());
			}
			else {
				deleteSentByProfileRun(itemData.getProfileId(), itemData.getRunId());
			}

			requery();
			
			return true;
		}
		else if (item.getTitle().equals(resendMenuTitle)) {
			if (detailLog) {
				resendErrorMessagesForItem(itemData.getId(), itemData.getProfileId());
			}
			else {
				resendErrorMessagesForProfile(itemData.getProfileId(), itemData.getRunId());
			}
			
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		// highlightedView is set in onCreateContextMenu; closing the menu reloads the list and
		// restores that row's background.
		if (highlightedView != null) {
			requery();

			highlightedView.setBackgroundResource(ColorRes.light_bg);
			highlightedView = null;
		}
		
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (Logger.debugEnabled) Logger.debug(TAG, "onCreateContextMenu id=" + v.getId());

		int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
		SentRecord itemData = (SentRecord)adapter.getItem(position);

		highlightedView = ((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
		highlightedView.setBackgroundColor(getResources().getColor(ColorRes.selected_light_bg));

		MenuInflater inflate = getMenuInflater();
		inflate.inflate(MenuRes.sent_item_menu, menu);

		// Detail rows with status type 3 or 4 get a single resend entry; summary rows get a resend
		// entry when they have any send or delivery error.
		if (detailLog) {
			if (itemData.getStatusType() == 3 
					|| itemData.getStatusType() == 4) {
				menu.add(StringRes.resend_error_message);
			}
		}
		else {
			if (itemData.getSendErrorCount() > 0 || itemData.getDeliveryErrorCount() > 0) {
				menu.add(StringRes.resend_error_messages);
			}
		}
	}

	@Override
	protected void onDestroy() {

		// Only the summary screen clears the static reference; a detail screen leaves it for the
		// summary screen's onResume to reset.
		if (!detailLog) {
			if (Logger.debugEnabled) Logger.debug(TAG, "clear activity instance");

			instance = null;
		}

		// Closes the last cursor stored by onQueryComplete, if it is still open.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (Logger.debugEnabled) Logger.debug(TAG, "onPause");

		// While paused the service loses its listener and the dialog is dropped; onResume
		// reattaches both if the export is still running.
		if (progressDialog != null) {
			ExportLogsIntentService.removeProgressListener();
			
			progressDialog.dismiss();
			progressDialog = null;
		}
		
        super.onPause();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (Logger.debugEnabled) Logger.debug(TAG, "onRequestPermissionsResult requestCode=" + requestCode);
		
		switch (requestCode) {
				// Code 19 matches the permission request made from the export dialog's positive
				// button.
				case 19:
	                // If request is cancelled, the result arrays are empty.
	                if (grantResults.length > 0
	                	&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                	startExport();
	                }
	                break;
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
    }
	
	@Override
	protected void onResume() {
		if (Logger.debugEnabled) Logger.debug(TAG, "onResume");

		super.onResume();

		// Set on every resume so refreshInstance and the export listener reach the screen in
		// front.
		instance = this;

		if (ExportLogsIntentService.isRunning()) {
			ExportLogsIntentService.setProgressListener(new SentExportListener());
			
			showProgressDialog(
					1, 
					StringRes.adding_contacts_to_group_process,
					true);
		}
	}

	@Override
	protected ArrayList<Long> getSelectedAllIds() {
		String selection;
		String[] selectionArgs;

		if (Logger.debugEnabled) Logger.debug(TAG, "getSelectedAllIds isDetailLog=" + detailLog
				+ " profileId=" + profileId 
				+ " runId=" + runId);
		
		// Mirrors the list's own query so select-all picks exactly the rows shown: detail mode
		// binds profile and run, summary mode adds the group and order suffix and needs no args.
		selection = detailLog
				? SentListContentProvider.detailsQuery
				: (SentListContentProvider.generalQuery
						+ SentListContentProvider.groupOrderSuffix);
		selectionArgs = detailLog
				? new String[] {String.valueOf(profileId), String.valueOf(runId)}
				: null;
			
		return dataStore.getSentDao().getIds(selection, selectionArgs);
	}

	private void resendErrorMessagesForProfile(long profileId, int runId) {
		if (Logger.debugEnabled) Logger.debug(TAG, "resendErrorMessages profileId=" + profileId 
				+ " runId=" + runId);
		
		ResendScheduler.resendProfileRun(false, appContext, profileId, runId);
	}

	private void deleteSentById(int id) {
		if (Logger.debugEnabled) Logger.debug(TAG, "deleteSentData id=" + id);
	
		dataStore.getSentDao().deleteById(id);
	}

	private void resendErrorMessagesForItem(int id, long profileId) {
		if (Logger.debugEnabled) Logger.debug(TAG, "resendErrorMessages id=" + id 
				+ " profileId=" + profileId);
		
		ResendScheduler.resendMessage(false, appContext, id, profileId);
	}

	private void deleteSentByProfileRun(long profileId, int runId) {
		if (Logger.debugEnabled) Logger.debug(TAG, "deleteSentData profileId=" + profileId 
				+ " runId=" + runId);

		dataStore.getSentDao().deleteByProfileRun(profileId, runId);
	}

	/**
	 * Maps send type codes 1 to 6 to label resources, and any other code falls back to the SMS
	 * label; for example 4 gives type_whatsapp_business and 9 gives type_sms.
	 */
	public static int getTypeLabel(int type) {
		switch (type) {
		case 1:
			return StringRes.type_sms;
		
		case 2:
			return StringRes.type_mms;

		case 3:
			return StringRes.type_whatsapp;

		case 4:
			return StringRes.type_whatsapp_business;

        case 5:
            return StringRes.type_facebook;

        case 6:
            return StringRes.type_google_voice;

        default:
			return StringRes.type_sms;
		}
	}

	@Override
	protected void onMenuAction(int id, boolean isChecked) {
		switch (id) {
			// Menu action 31 opens the same export dialog as the export button.
			case 31:
				showExportDialog();
				break;
		
			default:
				super.onMenuAction(id, isChecked);
				break;
		}
	}

	@Override
	protected boolean initContent(Bundle savedInstanceState) {
		setContentView(LayoutRes.sent_list);
		
		initActionBar(StringRes.sent_list_title, DrawableRes.ic_home_white, true);

		dataStore = DataManager.getInstance(appContext);

		contactLookup = ContactLookup.getInstance(appContext);
		
		is24HourFormat = DateFormat.is24HourFormat(appContext);

		currentDate = new Date(System.currentTimeMillis());
		
		queryHandler = new SentQueryHandler(getContentResolver(), this);

		needsRefresh = false;
		
		// Should check first intent extra and check if this a grouped list.
		Intent intent = getIntent();
		// Missing extras default to -1, so a plain launch shows the summary; both ids must be at
		// least 0 for detail mode, for example profile 5 with run 0 is detail and run -1 is
		// summary.
		profileId = intent.getLongExtra("profile_id", -1);
		runId = intent.getIntExtra("run_id", -1);

		detailLog = profileId > -1 && runId > -1 ;
		
		if (Logger.debugEnabled) Logger.debug(TAG, "initialization profileId=" + profileId + " runId=" + runId
				+ " isDetailLog=" + detailLog);
		
		listView = (ListView)findViewById(IdRes.list);
		
		exportButton = (Button)findViewById(IdRes.export_btn);
		cancelButton = (Button)findViewById(IdRes.cancelButton);

		// This title is matched in onContextItemSelected to recognise the resend entry.
		resendMenuTitle = appContext.getResources().getString(
				detailLog ? StringRes.resend_error_message
						: StringRes.resend_error_messages);
		
		// The list is set up before the buttons, after queryHandler and the mode fields are ready,
		// because setupListView starts the first query.
		setupListView();
		setupButtons();
		
		if (needsActivateDescr()) {
			showActivateDescrDialog();
		}

		Logger.debug(TAG, "");

		// Writes table structure and the grouped query text to the log for diagnostics; none of it
		// affects the screen.
		DataManager.logTableInfo(DataManager.getInstance(this).getDatabase(), "sending_mms_v2");

		Logger.debug(TAG, "");

		Logger.debug(TAG, "SQL CREATE : create table sending_mms_v2(_id integer primary key autoincrement, "
				+ "profile_id integer, lookup text default '', phone_number varchar(30), send_type integer, "
				+ "message integer, retry_index integer, due_time long, error_type integer, status integer, "
				+ "multipart_sent varchar(30), run_id long default 0, sending_time long,status_name text, "
				+ "status_type integer, is_test_message boolean NOT NULL default 0, keywords varchar(202), "
				+ "display_name varchar(80),contact_bitmap BLOB );");

		Logger.debug(TAG, "");

		String s = SentListContentProvider.generalQuery
				+ SentListContentProvider.groupOrderSuffix;

		Logger.debug(TAG, "SQL SECT : " + s);

		return true;
	}

	@Override
	protected void onTurnDeleteMode(boolean toOn) {
		if (Logger.debugEnabled) Logger.debug(TAG, "onTurnDeleteMode toOn=" + toOn);
		
		// Delete mode hides cancel and, when SMS is enabled, export, and leaving delete mode shows
		// them again under the same condition.
		if (toOn) {
			cancelButton.setVisibility(View.GONE);

			if (AppSettings.isSmsEnabled(appContext)) {
				exportButton.setVisibility(View.GONE);
			}
		}
		else {
			cancelButton.setVisibility(View.VISIBLE);

			if (AppSettings.isSmsEnabled(appContext)) {
				exportButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Adds or removes the row's id in selectedIds without duplicates; rows that cannot be read are
	 * skipped.
	 */
	@Override
	protected void onCheckItemChanged(int position, boolean isChecked) {

		SentRecord itemData = null;
		
		try {
			itemData = (SentRecord)adapter.getItem(position);
		}
		catch (Exception e) {
			if (Logger.debugEnabled) Logger.debug(TAG, "checkDeleteItem exception : " + e.getMessage());
		}
		if (itemData == null) {
			if (Logger.debugEnabled) Logger.debug(TAG, "checkDeleteItem NULL data");
			
			return;
		}
		
		if (Logger.debugEnabled) Logger.debug(TAG, "deleteCheckBox.onCheckedChanged"
				+ " isChecked=" + isChecked
				+ " profileId=" + itemData.getProfileId()
				+ " runId=" + itemData.getRunId());

		if (isChecked) {
			if (!selectedIds.contains(Long.valueOf(itemData.getId()))) {
				selectedIds.add(Long.valueOf(itemData.getId()));
			}
		}
		else {
			selectedIds.remove(Long.valueOf(itemData.getId()));
		}
	}
}
