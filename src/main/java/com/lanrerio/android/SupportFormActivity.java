/*
 * Support form that collects phone, email, subject and message and posts them as a SupportRequest.
 * Phone and email are prefilled from SharedPreferenceHelper and written back when the user moves
 * on from either field or sends. Sending first checks all four fields, then hands a
 * PostRequestAsyncTask to an AsyncTaskManager that is kept across configuration changes.
 * onTaskComplete turns the task's result code into a dialog: 200 closes the form after the success
 * dialog, and any other code leaves it open.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerio.android.async.PostRequestAsyncTask;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.async.AsyncTaskManager;
import com.lanrerio.common.db.model.SupportRequest;
import com.lanrerio.common.listeners.OnTaskCompleteListener;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

public class SupportFormActivity extends Activity implements OnTaskCompleteListener<Void, Integer>{
	private EditText phoneEdit;
	private EditText emailEdit;
	private EditText subjEdit; 
	private EditText messageEdit;
	private Button sendButton;
	private SharedPreferenceHelper helper;
	/**
	 * Runs the post request; it is created in onCreate before the send button can fire.
	 */
	private AsyncTaskManager<Void, Integer> manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.support_layout);
		helper = SharedPreferenceHelper.getInstance(this);
		populateFields();
		// Must follow populateFields, which assigns the views this method fills.
		initFileds();			
		PhoneAndEmailActionEditor actionEditor  = new PhoneAndEmailActionEditor();
		emailEdit.setOnEditorActionListener(actionEditor );
		phoneEdit.setOnEditorActionListener(actionEditor );
		manager = new AsyncTaskManager<Void, Integer>(this, this);
		// Passes in the object kept by a previous instance's onRetainNonConfigurationInstance, or
		// null on a fresh start.
		manager.handleRetainedTask(getLastNonConfigurationInstance());
		sendButton.setOnClickListener(new OnSendButtonClickListener());
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return manager.retainTask();
	}

	private void populateFields(){
		phoneEdit = (EditText) findViewById(R.id.supportPhoneEdit);
		emailEdit = (EditText) findViewById(R.id.supportEmailEdit);
		subjEdit = (EditText) findViewById(R.id.supportSubjEdit);
		messageEdit = (EditText) findViewById(R.id.supportMessageEdit);
		sendButton = (Button) findViewById(R.id.supportSendButton);
	}
	
	private void initFileds(){
		phoneEdit.setText(helper.getPhone());
		emailEdit.setText(helper.getEmail());
	}
	
	/**
	 * Only phone and email are saved; subject and message are never stored.
	 */
	private void saveFields(){
		if(phoneEdit.getText() != null){
			helper.setPhone(phoneEdit.getText().toString());
		}
		if(emailEdit.getText() != null){
			helper.setEmail(emailEdit.getText().toString());
		}
	}

	private boolean validate(){
		// Each field must be non-null and not exactly empty; text made only of spaces passes.
		if((phoneEdit.getText() != null) && !("".equalsIgnoreCase(phoneEdit.getText().toString())) &&
				(emailEdit.getText() != null) && !("".equalsIgnoreCase(emailEdit.getText().toString())) &&
				(subjEdit.getText() != null) && !("".equalsIgnoreCase(subjEdit.getText().toString())) &&
				(messageEdit.getText() != null) && !("".equalsIgnoreCase(messageEdit.getText().toString()))){
			return true;
		}else{
			// A failed check shows its own dialog, so callers only need the return value.
			showNegativeDialog(getString(R.string.supportSendMessageUncompleteHeader), getString(R.string.supportSendMessageNotAllFieldsFilled));
			return false;
		}
	}
	
	@Override
	public void onTaskComplete(AbstractTask<Void, Integer> task) {
		// If get() throws, the request counts as failed and the failure dialog appears.
		Integer retCode = null;
		// A cancelled task gets only a short toast.
		if(!task.isCancelled()){
			try {
				retCode = task.get();
			} catch (Exception e) {
				Logger.e(e.getMessage());
				retCode = -1;
			}
			// A null result from get() shows nothing.
			if(retCode != null){
				// Only status 200 counts as success; -1 from a failed get(), or any other code,
				// shows the failure dialog.
				if(retCode == 200){
					String orderComplete = getString(R.string.supportSendMessageCompleteMessage);
					String header = getString(R.string.supportSendMessageCompleteHeader);
					showPositiveDialog(header, orderComplete);
				}else{
					String orderUnComplete = getString(R.string.supportSendMessageUncompleteMessage);
					String header = getString(R.string.supportSendMessageUncompleteHeader);
					showNegativeDialog(header, orderUnComplete);
				}
			}
		}else{
			Toast toast = Toast.makeText(SupportFormActivity.this, getString(R.string.OrderActivityOrderActionCanceled), Toast.LENGTH_SHORT);
			toast.show();				
		}
	}
	
	private void showPositiveDialog(String header, String message){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(header);
		dialog.setMessage(message);
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
			getString(R.string.ShopCartOrderDeliveryInfoCloseButton),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Closing the success dialog also finishes the form.
					SupportFormActivity.this.finish();					
				}
			});
	dialog.show();
	}

	private void showNegativeDialog(String header, String message){
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(header);
		dialog.setMessage(message);
		// The failure dialog's button only dismisses it, leaving the form filled for another try.
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL,
			getString(R.string.ShopCartOrderDeliveryInfoCloseButton),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
	dialog.show();
	}
	private class PhoneAndEmailActionEditor implements TextView.OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Saves on the Next action or on an Enter key-down; returning false lets the default
			// editor action run as well.
			if((actionId == EditorInfo.IME_ACTION_NEXT) ||
			((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && 
					(event.getAction() == KeyEvent.ACTION_DOWN))){
				saveFields();
			}
			return false;
		}
		
	}
	
	private class OnSendButtonClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			InputMethodManager ipm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard from the focused view before the fields are checked.
			ipm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if(validate()){
				saveFields();
				SupportRequest request = new SupportRequest();
				// Type is fixed at 3 for every request sent from this form.
				request.type = 3;				
				request.msisdn = phoneEdit.getText().toString();
				request.email = emailEdit.getText().toString();
				request.subject = subjEdit.getText().toString();
				request.message = messageEdit.getText().toString();
				PostRequestAsyncTask asyncTask = new PostRequestAsyncTask(SupportFormActivity.this, request);
				// Starts the post; its result comes back through onTaskComplete on this activity.
				manager.setTask(asyncTask, new Void[0] );
			}
		}		
	}
}
