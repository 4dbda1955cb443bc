/*
 * Debounces autocomplete filtering. Each text change shows the optional progress bar and replaces
 * the one pending message, so filtering runs only after typing pauses for autoCompleteDelay ms
 * (750 by default). The bar hides when filtering completes. Example: typing "a", "ab", "abc"
 * within the delay filters only "abc".
 */
package com.lantania.app.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {

	private static final int MESSAGE_TEXT_CHANGED = 100;
	private int autoCompleteDelay = 750;
	private ProgressBar loadingIndicator;

	/**
	 * Calls the superclass performFiltering directly, so a delayed message does not reschedule
	 * itself. obtainMessage(what, obj) leaves arg1 at 0, and that 0 becomes the keyCode.
	 */
	private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
		}
	};

	public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onFilterComplete(int count) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(GONE);
		}
		super.onFilterComplete(count);
	}

	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		if (loadingIndicator != null) {
			loadingIndicator.setVisibility(VISIBLE);
		}
		delayHandler.removeMessages(MESSAGE_TEXT_CHANGED);
		delayHandler.sendMessageDelayed(delayHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), autoCompleteDelay);
	}

	public void setAutoCompleteDelay(int autoCompleteDelay) {
		this.autoCompleteDelay = autoCompleteDelay;
	}

	public void setLoadingIndicator(ProgressBar progressBar) {
		this.loadingIndicator = progressBar;
	}
}
