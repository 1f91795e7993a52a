/*
 * Provides the screen for editing stored subscriptions: a spinner lists every subscription from
 * DataManager, and picking one loads its name, offer, keyword and reply texts into the edit
 * fields. Edits are written back when another item is picked or Save is pressed, and a delete asks
 * for confirmation and then rebuilds the list. The field subscriptionId is the shared state: it
 * starts from the launching intent, and selection, deletion and the single-item rule in
 * getSelectedSubscription change it. Views must be found before initSubscriptions runs, because
 * setEditEnabled and initSelectedData write into them.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.common.res.DrawableRes;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;
import logging.Logger;

import com.zalneren.callsautoresponder.data.Subscription;
import com.zalneren.callsautoresponder.db.DataManager;

import java.util.ArrayList;

/**
 * The activity is its own spinner listener, so every pick goes through onItemSelected, which saves
 * the previous subscription before switching.
 */
public class EditSubscriptionMessage extends BaseActivity implements
		AdapterView.OnItemSelectedListener {

	private static final String TAG = "EditSubscriptionMsgStatus";

	private DataManager dataManager;

	/**
	 * Id of the subscription being edited; -1 means none is chosen. It is read from the intent,
	 * replaced by spinner picks and reset to -1 after a delete.
	 */
	private int subscriptionId;

	private Spinner subscriptionSpinner;
	private EditText nameEdit;
	private EditText offerEdit;
	private EditText subscribeKeywordsEdit;
	private EditText unsubscribeKeywordsEdit;
	private EditText subscribeReplayEdit;
	private ImageView offerTooltip;
	private ImageView subscribeKeywordsTooltip;
	private ImageView unsubscribeKeywordsTooltip;
	private ImageView replayTooltip;
	private ImageView addSubscriptionTooltip;
	private ImageView subscribersEdit;
	private ImageView addButton;
	private ImageView deleteButton;
	private Button saveButton;
	private Button exportButton;
	private Button sendMsgButton;

	/**
	 * Loaded by initSelectedData. saveData compares the edited text against it to decide whether
	 * to reload, and writes nothing while it is null.
	 */
	private Subscription currentSubscription;

	private ArrayAdapter<Subscription> subscriptionAdapter;

	/**
	 * Resolves subscriptionId to an adapter item and moves the spinner to it. With no id and
	 * exactly one subscription, that one is adopted: id -1 and a list holding only X sets
	 * subscriptionId to X's id. It returns null when the id is not in the list.
	 */
	private Subscription getSelectedSubscription() {
		if (subscriptionId < 0 && subscriptionAdapter.getCount() == 1)
			subscriptionId = subscriptionAdapter.getItem(0).getId();

		if (subscriptionId >= 0) {
			int pos = findPositionById(subscriptionId);
			if (pos >= 0) {
				subscriptionSpinner.setSelection(pos);
				return subscriptionAdapter.getItem(pos);
			}
		}
		return null;
	}

	private void initButtonListeners() {
		if (Logger.enabled) {
			Logger.log(TAG, "initButtonListeners");
		}

		subscribersEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "editSubscribersList.onClick");
				}
				// Passes the current id as it stands, which may be -1 when nothing is selected.
				Intent i = new Intent(context, SubscribersListActivity.class);
				i.putExtra("subscription_id", subscriptionId);
				context.startActivity(i);
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "addButton.onClick");
				}
				// dialog for adding a subscription
				showDialog(18);
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "deleteButton.onClick");
				}

				// Does nothing when no subscription resolves or the selected one has id -1.
				final Subscription subscription = getSelectedSubscription();
				if (subscription == null || subscription.getId() == -1)
					return;

				confirmDelete();
			}
		});
		offerTooltip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTooltip(offerTooltip, StringRes.opt_in_tooltip_desc);

			}
		});
		subscribeKeywordsTooltip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTooltip(subscribeKeywordsTooltip,
						StringRes.opt_in_subscribe_keyword_desc);

			}
		});
		unsubscribeKeywordsTooltip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTooltip(unsubscribeKeywordsTooltip,
						StringRes.opt_in_unsubscribe_keyword_desc);

			}
		});
		replayTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTooltip(replayTooltip, StringRes.opt_in_reply_tooltip_desc);
			}
		});

		addSubscriptionTooltip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTooltip(addSubscriptionTooltip,
						StringRes.add_subscribers_tooltip_desc);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "saveBtn.onClick");
				}
				// Forced, so the list is reloaded from storage even when no field changed.
				saveData(true);
				showDialog(3);

			}
		});
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "exportBtn.onClick");
				}
			}
		});
		sendMsgButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Logger.enabled) {
					Logger.log(TAG, "sendMsgBtn.onClick");
				}
			}
		});
	}

	/**
	 * Copies the resolved subscription into the fields. When none resolves, the fields keep
	 * whatever text they already had.
	 */
	private void initSelectedData() {
		if (Logger.enabled) {
			Logger.log(TAG, "initSelectedData");
		}

		currentSubscription = getSelectedSubscription();

		if (Logger.enabled) {
			Logger.log(
					TAG,
					"--initSelectedData currentSubscription : "
							+ (currentSubscription == null ? "null"
									: currentSubscription.describe()));
		}

		// Attached only after the adapter is set, so picks made while the list is being built are
		// not routed here first.
		subscriptionSpinner.setOnItemSelectedListener(this);

		if (currentSubscription != null) {
			nameEdit.setText(currentSubscription.getName());
			offerEdit.setText(currentSubscription.getOffer());
			subscribeKeywordsEdit
					.setText(currentSubscription.getSubscribeKeywords());
			unsubscribeKeywordsEdit.setText(currentSubscription
					.getUnsubscribeKeywords());
			subscribeReplayEdit.setText(currentSubscription
					.getSubscribeReplay());
			refreshUi();
		}

	}

	/**
	 * Rebuilds the adapter from all stored subscriptions and then reselects. It runs at start,
	 * after a delete, and after a save that changed a field. A null or empty list disables and
	 * blanks the fields.
	 */
	private void initSubscriptions() {

		if (Logger.enabled) {
			Logger.log(TAG, "initSubscriptions _status_id " + subscriptionId);
		}

		ArrayList<Subscription> list = dataManager.getSubscriptions().getAll();

		if (list == null || list.isEmpty()) {
			setEditEnabled(false);
		} else {
			setEditEnabled(true);
		}

		// A fresh adapter is built on each reload. ArrayAdapter shows each item through its
		// toString.
		subscriptionAdapter = new ArrayAdapter<Subscription>(EditSubscriptionMessage.this,
				android.R.layout.simple_spinner_item, list);
		subscriptionAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subscriptionSpinner.setAdapter(subscriptionAdapter);

		initSelectedData();

	}

	/**
	 * The message is the template with "%s" replaced by the subscription name, and only OK
	 * deletes.
	 */
	private void confirmDelete() {
		final Subscription subscription = getSelectedSubscription();
		if (subscription == null)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringRes.delete_title);

		String mess = getString(StringRes.delete_subscription_message).replace(
				"%s", subscription.getName());

		builder.setMessage(mess);
		builder.setPositiveButton(StringRes.btn_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dataManager.getSubscriptions().delete(
								subscription.getId());
						// Reset before the reload so the deleted id is not looked up. If exactly
						// one subscription remains, getSelectedSubscription adopts it; otherwise
						// nothing is selected.
						subscriptionId = -1;
						initSubscriptions();
					}
				});
		builder.setNegativeButton(StringRes.btn_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (Logger.enabled) {
			Logger.log(TAG, "onItemSelected position=" + position + " id="
					+ id);
		}

		// Runs while subscriptionId still holds the previous id, so the fields' text is written to
		// the subscription being left.
		saveData(false);

		Subscription subscription = subscriptionAdapter.getItem(position);
		// Fields are reloaded only when the picked id differs, so picking the current item again
		// leaves the text as typed.
		if (subscriptionId != subscription.getId()) {
			subscriptionId = subscription.getId();
			initSelectedData();
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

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
	 * Writes the fields to the loaded subscription. forced always reloads the list; otherwise it
	 * reloads only when a field differs from the loaded one, so the spinner and adapter update.
	 * Nothing is written when no subscription is loaded.
	 */
	private void saveData(boolean forced) {
		if (Logger.enabled) {
			Logger.log(TAG, "saveData refresh=" + forced);
		}

		if (currentSubscription == null)
			return;

		String name = nameEdit.getText().toString();
		String offer = offerEdit.getText().toString();
		String subscribeKeywords = subscribeKeywordsEdit.getText().toString();
		String unsubscribeKeywords = unsubscribeKeywordsEdit.getText()
				.toString();
		String subscribeReplay = subscribeReplayEdit.getText().toString();

		// The update is written unconditionally. The comparison below only decides whether the
		// list is reloaded.
		dataManager.getSubscriptions().update(subscriptionId, name, offer,
				subscribeKeywords, unsubscribeKeywords, subscribeReplay);

		// Example: renaming "A" to "B" makes name differ from currentSubscription's name, so
		// initSubscriptions rebuilds the list and initSelectedData replaces currentSubscription.
		if (forced || !name.equals(currentSubscription.getName())
				|| !offer.equals(currentSubscription.getOffer())
				|| !subscribeKeywords.equals(currentSubscription.getSubscribeKeywords())
				|| !unsubscribeKeywords.equals(currentSubscription.getUnsubscribeKeywords())
				|| !subscribeReplay.equals(currentSubscription.getSubscribeReplay())) {
			initSubscriptions();
		}
	}

	/**
	 * Linear scan of the adapter that returns the first position whose id matches, or -1 if none
	 * does.
	 */
	private int findPositionById(int subscriptionId) {
		for (int i = 0; i < subscriptionAdapter.getCount(); i++) {
			Subscription subscription = subscriptionAdapter.getItem(i);
			if (subscription.getId() == subscriptionId) {
				return i;
			}
		}

		return -1;
	}

	@Override
	protected boolean initialize(Bundle savedInstanceState) {

		if (Logger.enabled) {
			Logger.log(TAG, "initialization");
		}

		dataManager = DataManager.getInstance(context);

		handler = new Handler();

		setContentView(LayoutRes.edit_subscription);
		setTitleBar(StringRes.subscriptions_title, DrawableRes.ic_home_white,false);

		// Set to -1 when the launcher passed no subscription id.
		subscriptionId = getIntent().getIntExtra("subscription_id", -1);

		subscriptionSpinner = (Spinner) findViewById(IdRes.subscriptions);
		nameEdit = (EditText) findViewById(IdRes.subscription_name);
		offerEdit = (EditText) findViewById(IdRes.subscription_offer);
		subscribeKeywordsEdit = (EditText) findViewById(IdRes.subscribe_keywords);
		unsubscribeKeywordsEdit = (EditText) findViewById(IdRes.unsubscribe_keywords);
		subscribeReplayEdit = (EditText) findViewById(IdRes.subscribe_offer_replay);

		offerTooltip = (ImageView) findViewById(IdRes.subscription_offer_tooltip);
		subscribeKeywordsTooltip = (ImageView) findViewById(IdRes.subscrition_keywords_tooltip);
		unsubscribeKeywordsTooltip = (ImageView) findViewById(IdRes.unsubscrition_keywords_tooltip);
		replayTooltip = (ImageView) findViewById(IdRes.subscription_offer_replay_tooltip);
		addSubscriptionTooltip = (ImageView) findViewById(IdRes.add_subscrition_tooltip);
		subscribersEdit = (ImageView) findViewById(IdRes.subscribers_edit);
		addButton = (ImageView) findViewById(IdRes.add_subscription);
		deleteButton = (ImageView) findViewById(IdRes.delete_subscriptinon);
		saveButton = (Button) findViewById(IdRes.btn_save);
		exportButton = (Button) findViewById(IdRes.btn_export);
		sendMsgButton = (Button) findViewById(IdRes.btn_send_msg);

		// Subscriptions are loaded before the listeners are bound, and the empty check below
		// depends on the adapter this creates.
		initSubscriptions();
		initButtonListeners();

		// no subscriptions yet: open the add subscription dialog
		if (subscriptionId < 0 && subscriptionAdapter.isEmpty())
			showDialog(18);

		return true;
	}

	/**
	 * Disabling also blanks the five fields. Enabling leaves their text for initSelectedData to
	 * fill.
	 */
	private void setEditEnabled(boolean enabled) {
		if (Logger.enabled) {
			Logger.log(TAG, "-- setEditEnabled enable=" + enabled);
		}

		if (!enabled) {
			nameEdit.setText("");
			offerEdit.setText("");
			subscribeKeywordsEdit.setText("");
			unsubscribeKeywordsEdit.setText("");
			subscribeReplayEdit.setText("");
		}

		nameEdit.setEnabled(enabled);
		offerEdit.setEnabled(enabled);
		subscribeKeywordsEdit.setEnabled(enabled);
		unsubscribeKeywordsEdit.setEnabled(enabled);
		subscribeReplayEdit.setEnabled(enabled);

		saveButton.setEnabled(enabled);
		exportButton.setEnabled(enabled);
		sendMsgButton.setEnabled(enabled);

	}

	private void refreshUi() {
	}

}
