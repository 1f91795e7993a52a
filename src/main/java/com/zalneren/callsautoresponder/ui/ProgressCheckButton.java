/*
 * Stacks a loading spinner and ok, error and block image buttons in one frame and cross-fades
 * between them as the state changes. init inflates the layout, finds the four children and leaves
 * only the spinner visible. setState maps the state code to a child and hands it to switchViews,
 * which fades the new child in and fades the old one out, hiding the old child once its fade ends.
 */
package com.zalneren.callsautoresponder.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

public class ProgressCheckButton extends FrameLayout {

	private static final String TAG = ProgressCheckButton.class.getSimpleName();

	/**
	 * Any other value passed to setState maps to no view.
	 */
	public static final int OK_STATE    = 2;
	public static final int BLOCK_STATE = 4;
	public static final int ERROR_STATE = 3;
	public static final int LOADING_STATE = 1;

	private int animDuration = 1000;
	private int state = 0;

	private Context context;
	private ImageButton okButton;
	private ImageButton errorButton;
	private ImageButton blockButton;
	private ProgressBar spinner;
	/**
	 * The view most recently faded in; it is null until the first setState, so an initial switch
	 * to loading has no old view and only logs.
	 */
	private View currentView;

	public ProgressCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The new view starts at alpha 0 and fades to 1 over animDuration ms. Clearing its listener
	 * stops a hide-on-end listener left from an earlier fade-out on the same view from making it
	 * invisible again.
	 */
	private void switchViews(final View oldView, View newView) {
		currentView = newView;
		if (newView != null) {
			newView.setAlpha(0f);
			newView.setVisibility(View.VISIBLE);
			newView.animate().alpha(1f).setDuration(animDuration).setListener(null);
		}

		if (oldView != null) {
			oldView.animate().alpha(0f).setDuration(animDuration).setListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// INVISIBLE rather than GONE keeps the child's space in the frame, so the
					// button's size stays steady between states.
					oldView.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			Logger.debug(TAG, "oldView=NULL");
		}
	}

	private View viewForState(int newState) {
		switch (newState) {
			case OK_STATE:
				return okButton;
			case ERROR_STATE:
				return errorButton;
			case BLOCK_STATE:
				return blockButton;
			case LOADING_STATE:
				return spinner;
			default:
				// With null, switchViews only fades the spinner out, leaving no child visible.
				return null;
		}
	}

	private void showSpinner() {
		okButton.setVisibility(INVISIBLE);
		errorButton.setVisibility(INVISIBLE);
        blockButton.setVisibility(INVISIBLE);
		spinner.setVisibility(VISIBLE);
	}


	public void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.progress_check_button, this);
		this.context = context;
		okButton = findViewById(R.id.ok_button);
		errorButton = findViewById(R.id.error_button);
        blockButton = findViewById(R.id.block_button);
		spinner = findViewById(R.id.loading_spinner);
		showSpinner();
	}

	public void setState(int newState) {
		Logger.debug(TAG, "setState newState=" + newState);

		state = newState;

		// For non-loading states the old view passed is always the spinner, whatever currentView
		// holds, so going from ok to error fades in the error button without fading the ok button
		// out.
		if (newState == LOADING_STATE) {
			switchViews(currentView, spinner);
		} else {
			View newView = viewForState(newState);
			Logger.debug(TAG, "newView=" + newView);
			switchViews(spinner, newView);
		}
	}

}
