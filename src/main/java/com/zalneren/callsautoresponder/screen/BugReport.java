/*
 * Bug-report variant of Request: sets report type 2 in initContent and fills the header with the
 * bug-report text and icon.
 */
package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.smsautoreplytextmessagefree.R;

public class BugReport extends Request {

    @Override
    protected void initContent() {
        reportType = 2;
    }

    @Override
    protected void bindHeader(TextView titleView, ImageView iconView, Integer pos) {
        titleView.setText(R.string.bug_report_text);
        iconView.setImageResource(R.drawable.ic_menu_bug_report);
    }
}
