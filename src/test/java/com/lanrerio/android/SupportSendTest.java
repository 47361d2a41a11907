/*
 * Sends a filled support form to the server and checks both answers. Success shows a thanks alert,
 * saves the email and closes the form from the alert's button. A refusal shows a retry alert and
 * keeps the form open. send fills all four fields, and only the subject differs between tests.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportSendTest extends ServerTest {

	private Activity form;

	private void send(String subject) throws Exception {
		startTabs();
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		showTab(3).findViewById(R.id.ShopCartOrderOpenSupportPage).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		form = Robolectric.buildActivity(SupportFormActivity.class, started).setup().get();
		((EditText) form.findViewById(R.id.supportPhoneEdit)).setText("+7 912 345 67 89");
		((EditText) form.findViewById(R.id.supportEmailEdit)).setText("me@example.org");
		((EditText) form.findViewById(R.id.supportSubjEdit)).setText(subject);
		((EditText) form.findViewById(R.id.supportMessageEdit)).setText("Где мой заказ?");
		form.findViewById(R.id.supportMessageEdit).requestFocus();
		form.findViewById(R.id.supportSendButton).performClick();
	}

	@Test
	public void sentMessageClosesTheForm() throws Exception {
		loadFromServer(null, null);
		send("Заказ");
		assertEquals("Сообщение отправлено: Спасибо! Мы ответим вам в ближайшее время.", alert("Сообщение отправлено"));
		// The email typed into the form is kept in preferences after a successful send.
		assertEquals("me@example.org", SharedPreferenceHelper.getInstance().getEmail());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void refusedMessageKeepsTheForm() throws Exception {
		loadFromServer(null, null);
		// A subject of spaces gets past the form's own check, but it is blank to ShopServer's
		// /support, which answers 400 for any blank field.
		send("   ");
		assertEquals("Сообщение не отправлено: Не удалось отправить сообщение, попробуйте ещё раз.", alert("Сообщение не отправлено"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// Closing the failure alert leaves the form open so the user can try again.
		assertFalse(form.isFinishing());
	}
}
