/*
 * A plain AppCompatEditText subclass with only the inflation constructor, so layouts can name it
 * in XML.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The message title field of the contact list layout. */
public class CustomEditText extends AppCompatEditText {

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
