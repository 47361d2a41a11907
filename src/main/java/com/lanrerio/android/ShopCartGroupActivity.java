/*
 * Tab host for the cart; on creation it starts ShopCartActivity as its first child under a fixed
 * tag.
 */
package com.lanrerio.android;

import android.content.Intent;
import android.os.Bundle;

public class ShopCartGroupActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		startChildActivity("ShopCartActivity", new Intent(this,ShopCartActivity.class));
	}
	
	
}
