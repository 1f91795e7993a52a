/*
 * Lists the subscribers of one subscription, whose id comes from the intent extra subscription_id.
 * initContent wires the views and adapter, runs the superclass setup and then starts an
 * asynchronous query filtered by that id. The query handler belongs to the superclass, which
 * delivers results through refreshCursor, and that swaps the inherited cursor into the adapter.
 * Row checkboxes reflect the inherited selectedIds set, keyed by each row's _id.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.R;
import logging.Logger;

import com.zalneren.callsautoresponder.data.ContactItem;
import com.zalneren.callsautoresponder.db.SubscribersContentProvider;
import com.zalneren.callsautoresponder.db.SubscribersTable;

public class SubscribersListActivity extends ListSelectedActivity {


	/**
	 * Stays -1 if the extra is missing, and the query is then run with "-1" as its argument.
	 */
	private int subscriptionId = -1;

	private Button addButton;
	private Button addGroupButton;

	private ListSelectedActivity.ListQueryHandler queryHandler;

    /**
     * Adds the name and number views to the inherited checkbox fields, and newView fills all of
     * them.
     */
    protected class SubscriberViewHolder extends BaseActivity.SelectionHolder {
		TextView nameView;
		TextView numberView;
	}

	private ListView listView;
	private SubscribersAdapter adapter;


	private class SubscribersAdapter extends CursorAdapter {

		LayoutInflater inflater;

		SubscribersAdapter(Context context) {
			// Starts with no cursor and auto-requery off. Rows appear only after refreshCursor
			// supplies a cursor.
			super(context, null, false);
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(Logger.enabled) Logger.debug("SubscribersListActivity", "SubscribersAdapter CTOR");
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int position = cursor.getPosition();
			if(Logger.enabled) Logger.debug("SubscribersListActivity", "SubscribersAdapter bindView position="+position);
			SubscriberViewHolder holder = (SubscriberViewHolder) view.getTag();

			// column 3: display name, column 2: phone number
			String displName = cursor.getString(3);
			String phoneNumber = cursor.getString(2);
			// A missing display name is shown as empty text, while the phone number is shown as
			// returned.
			if (displName == null) {
				displName = "";
			}
			if(Logger.enabled) Logger.debug("SubscribersListActivity", "SubscribersAdapter bindView displName=" + displName + " phoneNumber="+phoneNumber);
			holder.nameView.setText(displName);
			holder.numberView.setText(phoneNumber);

			// The checkbox state is set only when bindCheckBox returns true for this position.
			if (SubscribersListActivity.this.bindCheckBox(position, holder)) {
				// The _id column is used as the row id, the same column getItemId reads, so selectedIds
				// lookups match the ids the list reports.
				long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				boolean checked = SubscribersListActivity.this.selectedIds.contains(id);
                holder.checkBox.setChecked(checked);
			}
		}

		@Override
		public long getItemId(int position) {
			// Moving to the position and reading _id fails when there is no cursor or no such
			// column. Any exception is logged and -1 is returned.
			try {
				Cursor cursor = getCursor();
				cursor.moveToPosition(position);
				return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
			} catch (Exception e) {
				if(Logger.enabled) Logger.error("SubscribersListActivity", e.getMessage());
			}
			return -1;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			if(Logger.enabled) Logger.debug("SubscribersListActivity", "SubscribersAdapter newView");
			// The row is inflated against parent for layout params but not attached, since the
			// ListView adds rows itself.
			View item = inflater.inflate(R.layout.two_str_deleted_list_item, parent,
					false);
			SubscriberViewHolder holder = new SubscriberViewHolder();
			holder.nameView = (TextView) item.findViewById(R.id.text1);
			holder.numberView = (TextView) item.findViewById(R.id.text2);
			holder.checkBox = (CheckBox) item.findViewById(R.id.delete_id);
			holder.checkboxDelim = item.findViewById(R.id.checkbox_delim);
			// The holder is stored in the tag so that bindView can reuse these lookups for
			// recycled rows.
			item.setTag(holder);
			return item;
		}
	}

	private void queryContacts() {
		if(Logger.enabled) Logger.debug("SubscribersListActivity", "query subsribtionId=" + subscriptionId);
		String[] selectionArgs = {String.valueOf(subscriptionId)};
		// Token 1 with no cookie. Sorting upper-cases display_name and uses localized collation,
		// so names order case-insensitively, for example "anna" before "Bob".
		queryHandler.startQuery(1, null,
				SubscribersContentProvider.getContentUri(),
				SubscribersTable.QUERY_PROJECTION, SubscribersTable.SELECTION, selectionArgs,
				"Upper(display_name) COLLATE LOCALIZED ASC");
	}

	@Override
	protected boolean initContent(Bundle savedInstanceState) {
		setContentView(R.layout.contact_list);
		initActionBar(R.string.status_info, R.drawable.ic_home_white, true);
		subscriptionId = getIntent().getIntExtra("subscription_id", -1);
		if(Logger.enabled) Logger.debug("SubscribersListActivity", "initialization subsribtionId=" + subscriptionId);
		addButton = (Button) findViewById(R.id.add_btn);
		addGroupButton = (Button) findViewById(R.id.add_group);
		((TextView)findViewById(R.id.title)).setText(R.string.subscribers_title);
		// The handler must exist before queryContacts runs at the end of this method.
		queryHandler = new ListSelectedActivity.ListQueryHandler(activity, this);
		listView = (ListView) findViewById(R.id.contact_list);
		adapter = new SubscribersAdapter(activity);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		// The superclass setup runs after the adapter is attached and before the first query
		// starts.
		super.initContent(savedInstanceState);
		queryContacts();
		return true;
	};


	@Override
	protected void onContactLoaded(ContactItem ci) {
	}

	@Override
	protected void refreshCursor() {
		// changeCursor closes the adapter's previous cursor as it switches to the new one.
		adapter.changeCursor(cursor);
		
	}

}
