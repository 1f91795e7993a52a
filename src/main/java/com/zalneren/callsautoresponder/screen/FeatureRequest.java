package com.zalneren.callsautoresponder.screen;

import android.widget.ImageView;
import android.widget.TextView;

import com.zalneren.smsautoreplytextmessagefree.R;

public class FeatureRequest extends Request {

    @Override
    protected void initContent() {
        reportType = 1;
    }

    @Override
    protected void bindHeader(TextView titleView, ImageView iconView, Integer pos) {
        titleView.setText(R.string.menu_request_feature);
        iconView.setImageResource(R.drawable.ic_menu_feature_request);
    }
}
