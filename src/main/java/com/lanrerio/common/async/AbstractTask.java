/*
 * Background task base that relays progress messages and the final result to a tracker, which can
 * be attached or swapped at any time. The result is kept after completion, so a tracker attached
 * late still gets the opening message followed by the result.
 */
package com.lanrerio.common.async;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.lanrerio.common.listeners.OnProgressTrackerListener;

public abstract class AbstractTask<T, R> extends AsyncTask<T, String, R> {

	protected final Resources resources;
	private OnProgressTrackerListener<R> progressTracker;
	private R result = null;
	private final String progressMessage;
	
	public AbstractTask(String message, Resources resources) {
		this.resources = resources;
		progressMessage = message;
	}
	
	/**
	 * Attaching replays the initial message at once, and also delivers the result if the task has
	 * already finished with a non-null one. Passing null detaches the tracker.
	 */
	public void setProgressTracker(OnProgressTrackerListener<R> progressTracker) {
		this.progressTracker = progressTracker;
		if (this.progressTracker != null){
			this.progressTracker.onProgress(progressMessage);
			if (result != null) {
				this.progressTracker.onComplete(result);
			}
		}
	}
	
	@Override
	protected abstract R doInBackground(T ... params);

	@Override
	protected void onCancelled() {
		progressTracker = null;
	}
	
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Only the first published message is used; publishing with no values would throw.
		String progressMessage = values[0];
		
		if (progressTracker != null) {
			progressTracker.onProgress(progressMessage);
		}
	}

	@Override
	protected void onPostExecute(R result) {
		this.result = result;
		if (progressTracker != null) {
			progressTracker.onComplete(result);
		}
		// The tracker is dropped after delivery, so it hears completion only once unless it is
		// attached again.
		this.progressTracker = null;
	}
	
}
