/*
 * Checks that a search typed in a product list narrows it through the server and stays in place
 * after opening a product and coming back. search types the query and fires the keyboard's done
 * action on the search field. The test then polls the list's row count and checks the field's text
 * after the return.
 */
package com.lanrerio.android;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends ServerTest {

	/**
	 * The search starts from the editor's done action, not from the text change.
	 */
	private static void search(ProductListActivity list, String query) {
		EditText field = (EditText) list.findViewById(R.id.searchText);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void serverSearchNarrowsTheGroupAndSurvivesAReturn() throws Exception {
		loadFromServer("1", "11");
		startTabs();
		ProductListActivity list = openGroup(0);
		// A one-element array holds the list so the waitUntil lambda can read the view reassigned
		// after the return; a plain local would have to stay unchanged.
		ListView[] view = {(ListView) list.findViewById(R.id.productList)};
		assertEquals(2, rows(view[0]).size());

		search(list, "мар");
		// The result arrives later, so the row count is polled rather than read at once.
		waitUntil(() -> rows(view[0]).size() == 1);
		assertEquals(Arrays.asList("Маргарита Пицца Рома 350.00 руб."), rows(view[0]));

		shadowOf(view[0]).performItemClick(0);
		idle();
		assertTrue(top() instanceof ProductActivity);
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		idle();
		list = (ProductListActivity) top();
		view[0] = (ListView) list.findViewById(R.id.productList);
		assertEquals(Arrays.asList("Маргарита Пицца Рома 350.00 руб."), rows(view[0]));
		// After going back, the list still shows the one match and the field still holds мар.
		assertEquals("мар", text(list, R.id.searchText));

		// An empty query restores the group's two rows.
		search(list, "");
		idle();
		assertEquals(2, rows(view[0]).size());
	}
}
