/*
 * Ties an AbstractTask's run to a ProgressDialog. setTask makes this manager the task's tracker
 * and starts it. onProgress shows the dialog lazily and updates its text. Either onComplete or a
 * dialog cancel clears the held task and hands it to the completion listener. retainTask and
 * handleRetainedTask move a running task from one manager to the next, detaching and reattaching
 * the tracker so progress reaches only the live instance.
 */
package com.lanrerio.common.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanrerio.common.listeners.OnProgressTrackerListener;
import com.lanrerio.common.listeners.OnTaskCompleteListener;

/**
 * Runs one AbstractTask at a time behind a progress dialog that shows the task's messages. The
 * listener gets the task when it completes, or when the user cancels the dialog (then
 * task.isCancelled() is true).
 */
public class AsyncTaskManager<T, R> implements OnProgressTrackerListener<R>, DialogInterface.OnCancelListener {

	private final ProgressDialog progressDialog;
	private final OnTaskCompleteListener<T, R> taskCompleteListener;
	private AbstractTask<T, R> task;

	public AsyncTaskManager(Context context, OnTaskCompleteListener<T, R> taskCompleteListener) {
		this(context, taskCompleteListener, true);
	}

	public AsyncTaskManager(Context context, OnTaskCompleteListener<T, R> taskCompleteListener, boolean cancelable) {
		this.taskCompleteListener = taskCompleteListener;
		progressDialog = new ProgressDialog(context);
		progressDialog.setIndeterminate(true);
		// When not cancelable, a back press cannot cancel the dialog, so the user cannot reach
		// onCancel.
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(this);
	}

	@SafeVarargs
	public final void setTask(AbstractTask<T, R> task, T... params) {
		this.task = task;
		task.setProgressTracker(this);
		task.execute(params);
	}

	@Override
	public void onProgress(String message) {
		// The dialog appears only with the first progress message, so a task that completes
		// without reporting never shows it.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setMessage(message);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		AbstractTask<T, R> cancelled = task;
		// The field is cleared before cancelling, so retainTask afterwards returns null and a
		// second cancel does nothing.
		task = null;
		if (cancelled != null) {
			cancelled.cancel(true);
			taskCompleteListener.onTaskComplete(cancelled);
		}
	}

	@Override
	public void onComplete(R result) {
		AbstractTask<T, R> completed = task;
		task = null;
		if (progressDialog.isShowing()) {
			// The dialog is dismissed only if it is showing, since it may never have appeared.
			progressDialog.dismiss();
		}
		taskCompleteListener.onTaskComplete(completed);
	}

	/**
	 * Detaches the running task, to be handed to the next instance by handleRetainedTask.
	 */
	public Object retainTask() {
		if (task != null) {
			task.setProgressTracker(null);
		}
		return task;
	}

	@SuppressWarnings("unchecked")
	public void handleRetainedTask(Object instance) {
		// Anything other than an AbstractTask, including null, leaves the current task untouched.
		if (instance instanceof AbstractTask) {
			task = (AbstractTask<T, R>) instance;
			task.setProgressTracker(this);
		}
	}
}
