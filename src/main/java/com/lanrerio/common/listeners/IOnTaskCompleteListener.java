/*
 * A generic one-method callback handed the result of a finished piece of work.
 */
package com.lanrerio.common.listeners;

public interface IOnTaskCompleteListener<T> {
	void onComplete(T result);
}
