/*
 * Lists the contacts of one group and opens AddContactActivity to add more. initContent reads the
 * group id and attaches an empty list adapter; onResume refills that adapter from ContactNames on
 * a background thread and hands the lines back to the UI thread.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.ArrayList;

import app.db.convert.ContactNames;

/**
 * The contacts of one contact group (extras groupId, groupName, accountName, accountType), as the
 * group's import notification opens it; its button adds a new contact to the group.
 */
public class GroupContactsActivity extends BaseActivity {
    private long groupId;
    private ArrayAdapter<String> adapter;

    @Override
    protected boolean initContent(Bundle savedInstanceState) {
        Intent intent = getIntent();
        groupId = intent.getLongExtra("groupId", -1);
        setContentView(R.layout.group_contacts);
        applyToolbar(0, intent.getStringExtra("groupName"), true, false, true);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);
        findViewById(R.id.adds_btn).setOnClickListener(v ->
                startActivity(new Intent(this, AddContactActivity.class).putExtras(intent)));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each return, so a contact just added shows.
        new Thread(() -> {
            ArrayList<String> lines = new ArrayList<>();
            for (String[] row : ContactNames.getInstance(this).getGroupContacts(groupId, null)) {
                // Each row shows its columns 1 and 3 joined by two spaces; the other columns are
                // not shown.
                lines.add(row[1] + "  " + row[3]);
            }
            // The adapter is changed only on the UI thread; clear then addAll replaces the whole
            // list, so repeated resumes don't duplicate rows.
            runOnUiThread(() -> {
                adapter.clear();
                adapter.addAll(lines);
            });
        }).start();
    }
}
