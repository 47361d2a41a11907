/*
 * Base for background tasks that take string arguments and build a result of type T off the UI
 * thread in a subclass. The result is then handed to an optional completion listener on the UI
 * thread.
 */
package com.lanrerio.common.async;

import android.content.Context;
import android.os.AsyncTask;

import com.lanrerio.common.listeners.IOnTaskCompleteListener;

public abstract class AbstractInternetJsonTask<T> extends AsyncTask<String, Void, T> {

	private IOnTaskCompleteListener<T> completeListener;
	private Context context;
	
	public AbstractInternetJsonTask(Context context, IOnTaskCompleteListener<T> completeListener) {
		this.context = context;
		this.completeListener = completeListener;
	}
	
	public AbstractInternetJsonTask(Context context) {
		this(context, null);
	}
	
	public AbstractInternetJsonTask() {
		this(null);
	}
	
	public Context getContext() {
		return this.context;
	}
	
	
	@Override
	protected abstract T doInBackground(String... params);
	
	@Override
	protected void onPostExecute(T result) {
		// With no listener the result is dropped; a null result is still passed on.
		if (completeListener != null){
			completeListener.onComplete(result);
		}
	}

}
