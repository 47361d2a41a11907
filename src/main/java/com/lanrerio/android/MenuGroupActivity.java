/*
 * Hosts the menu tab's child activities, starting with the product menu. onPause sets a flag and
 * onResume calls clearStack only when it is set, so the first resume after creation keeps the
 * initial child.
 */
package com.lanrerio.android;

import android.content.Intent;
import android.os.Bundle;

import com.lanrerio.common.utils.Logger;

public class MenuGroupActivity extends TabGroupActivity {

	private boolean	needToClearStack	= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		startChildActivity("ProductMenuActivity", new Intent(this, ProductMenuActivity.class));
	}

	@Override
	protected void onPause() {

		super.onPause();

		// при возврате на вкладку стек будет очищен
		needToClearStack = true;

		Logger.d("Set needToClearStack = " + needToClearStack + " becouse we gone from menu tab activity");
	}

	@Override
	protected void onResume() {

		super.onResume();

		if ( needToClearStack ) {

			needToClearStack = false;

			Logger.d("Set needToClearStack = " + needToClearStack + " becouse we come in to menu tab activity");

			Logger.d("Clearing stack");
			clearStack();
		}

		Logger.d("onResume");
	}

}
