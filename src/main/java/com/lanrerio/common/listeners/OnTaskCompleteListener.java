/*
 * Receives the task itself rather than its result, so the handler can check isCancelled before
 * reading anything from it.
 */
package com.lanrerio.common.listeners;

import com.lanrerio.common.async.AbstractTask;

/**
 * Told by AsyncTaskManager when its task finished or was cancelled.
 */
public interface OnTaskCompleteListener<T, R> {
	void onTaskComplete(AbstractTask<T, R> task);
}
