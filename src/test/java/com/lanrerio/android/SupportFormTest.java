/*
 * Checks that the support form refuses to send while any field is empty: phone, email and subject
 * are filled, and the message is left blank.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SupportFormTest extends AppTest {

	@Test
	public void everyFieldIsRequired() throws Exception {
		seedShop();
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		startTabs();
		showTab(3).findViewById(R.id.ShopCartOrderOpenSupportPage).performClick();
		// The form is started by the support button on the cart tab; its intent is taken from the
		// application.
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity form = Robolectric.buildActivity(SupportFormActivity.class, started).setup().get();
		((EditText) form.findViewById(R.id.supportPhoneEdit)).setText("+7 912 345 67 89");
		((EditText) form.findViewById(R.id.supportEmailEdit)).setText("me@example.org");
		((EditText) form.findViewById(R.id.supportSubjEdit)).setText("Заказ");
		// Gives the window a focused view, which RealParentActivity's getCurrentFocus reads from
		// the window.
		form.findViewById(R.id.supportPhoneEdit).requestFocus();
		form.findViewById(R.id.supportSendButton).performClick();
		assertEquals("Сообщение не отправлено: Заполните все поля.", alert("Сообщение не отправлено"));
	}
}
