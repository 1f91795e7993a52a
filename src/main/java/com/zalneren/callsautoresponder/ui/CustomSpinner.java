/*
 * Only performClick is changed: the listener is checked before the normal Spinner popup, and the
 * constructor that takes attributes lets layouts inflate it.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

/**
 * A Spinner that tells its listener when it is tapped while it has nothing to choose, instead of
 * opening an empty list.
 */
public class CustomSpinner extends Spinner {

	public interface OnEmptyClickListener {
		void onEmptyClick(View view);
	}

	private OnEmptyClickListener onEmptyClickListener;

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnEmptyClickListener(OnEmptyClickListener listener) {
		onEmptyClickListener = listener;
	}

	@Override
	public boolean performClick() {
		SpinnerAdapter adapter = getAdapter();
		// Without a listener, an empty spinner behaves like a normal Spinner; with one set, a null
		// or zero-count adapter sends the tap to the listener and reports it handled.
		if (onEmptyClickListener != null && (adapter == null || adapter.getCount() == 0)) {
			onEmptyClickListener.onEmptyClick(this);
			return true;
		}
		return super.performClick();
	}
}
