/*
 * Tab group that opens SuppliersListActivity as its first child and, after any pause, clears its
 * child stack on the next resume.
 */
package com.lanrerio.android;

import android.content.Intent;
import android.os.Bundle;

import com.lanrerio.common.utils.Logger;

public class SuppliersGroupActivity extends TabGroupActivity {
	private boolean needToClearStack = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        Intent intent=new Intent(this, SuppliersListActivity.class); 
        startChildActivity("SuppliersListActivity", intent);
    }
    
	@Override
	protected void onPause() {		
		super.onPause();
		// Any pause marks the stack to be cleared once, in the next onResume.
		needToClearStack = true;
		Logger.d("Set needToClearStack = "+needToClearStack+" becouse we gone from menu tab activity");
	}

	@Override
	protected void onResume() {
		super.onResume();	
		if(needToClearStack){
			needToClearStack = false;
			Logger.d("Set needToClearStack = "+needToClearStack+" becouse we come in to supplier tab activity");
			Logger.d("Clearing stack");
			clearStack();
		}
		Logger.d("onResume");
	}
}
