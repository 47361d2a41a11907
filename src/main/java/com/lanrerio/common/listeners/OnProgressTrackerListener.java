/*
 * AsyncTaskManager implements this: onProgress drives its dialog text and onComplete ends the
 * task's run.
 */
package com.lanrerio.common.listeners;

/**
 * Follows an AbstractTask: its progress messages and its result.
 */
public interface OnProgressTrackerListener<R> {
	void onProgress(String message);
	void onComplete(R result);
}
