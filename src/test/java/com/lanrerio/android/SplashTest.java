/*
 * Drives the splash screen to its location dialog under Robolectric and prints each screen on the
 * way. startAt plants a last known GPS fix, or none, then builds the splash and returns the
 * location dialog. startedActivity then waits for the intent the splash fires. Each test checks
 * one way out: confirming opens the tabs with the region saved, and changing asks for tab 2 with
 * the region cleared. No fix, or a fix outside every district, hides confirm; a filled cart skips
 * the dialog; recreating mid-update still ends at the dialog.
 */
package com.lanrerio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.widget.LocationDialog;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user sees it: the README's start command runs this test and prints each screen.
 */
public class SplashTest extends ServerTest {

	/**
	 * Set by startAt or by a test, and read by startedActivity, which polls this activity's
	 * started intents.
	 */
	private SplashActivity splash;

	/**
	 * Each screen goes to standard output as one line: the screen's name, then its visible texts.
	 */
	private static void show(String screen, String texts) {
		System.out.println("== " + screen + ": " + texts);
	}

	/** Starts from the launcher with a fix at the given point; returns the location dialog. */
	private Dialog startAt(double latitude, double longitude) throws Exception {
		// A latitude of 0 means no fix at all: the point is still built but never given to the
		// location manager, so startAt(0, 0) leaves the splash searching.
		Location fix = fix(latitude, longitude);
		if (latitude != 0) {
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		}

		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The latest dialog is read right after setup, so a dialog must already be showing by
		// then.
		show("Splash", texts(splash.getWindow().getDecorView()) + " | " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		if (latitude == 0) {
			// no fix comes: the user gives up waiting
			waitUntil(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Определение местоположения"));
			// Cancelling the searching dialog is what lets the splash go on to the location dialog
			// with no fix.
			ShadowDialog.getLatestDialog().cancel();
		}
		// This is polled because the dialog may come only after background work; with a fix, the
		// test reaches here without cancelling anything.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof LocationDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		show("Location dialog", texts(dialog.getWindow().getDecorView()));
		return dialog;
	}

	private Intent startedActivity() throws Exception {
		// A one-element array is used because the lambda cannot assign a local.
		// getNextStartedActivity hands each intent out once, so the first non-null one is kept
		// rather than asked for again.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void confirmLoadsTheRegionAndOpensTheTabs() throws Exception {
		Dialog dialog = startAt(55.7525, 37.6040);
		assertEquals("Вы находитесь: Москва, м. Арбатская", text(dialog.getWindow().getDecorView(), R.id.locationDialogMessage));
		dialog.findViewById(R.id.locationDialogConfirmButton).performClick();

		// The tabs are built from the intent the splash started, and kept in the inherited main
		// field for the helpers below.
		main = Robolectric.buildActivity(MainTabActivity.class, startedActivity()).setup().get();
		idle();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		show("Main tabs, menu", texts(grid) + " (enabled: " + enabled(grid) + ")");
		java.util.List<String> pizza = rows((ListView) openGroup(0).findViewById(R.id.productList));
		show("Pizza", pizza.toString());
		// Group 0 of the confirmed region lists two products, and confirming saved region 11 to
		// preferences.
		assertEquals(2, pizza.size());
		assertEquals("11", SharedPreferenceHelper.getInstance().getRegionId());
	}

	@Test
	public void changeClearsTheLocationAndOpensSettings() throws Exception {
		Dialog dialog = startAt(55.79, 49.12);
		assertEquals("Вы находитесь: Казань, Вахитовский район", text(dialog.getWindow().getDecorView(), R.id.locationDialogMessage));
		dialog.findViewById(R.id.locationDialogChangeButton).performClick();

		// Change starts an activity that asks for tab 2, and clears the saved region to an empty
		// string rather than leaving the old one.
		assertEquals(2, startedActivity().getIntExtra("com.lanrerio.android.MainTabActivity.currentTab", 0));
		assertEquals("", SharedPreferenceHelper.getInstance().getRegionId());
	}

	@Test
	public void cancelledSearchLeavesOnlyChange() throws Exception {
		Dialog dialog = startAt(0, 0);
		assertEquals("Местоположение не определено", text(dialog.getWindow().getDecorView(), R.id.locationDialogMessage));
		// With no place found, only the change button is left: confirm is GONE, not just disabled.
		assertEquals(View.GONE, dialog.findViewById(R.id.locationDialogConfirmButton).getVisibility());
	}

	@Test
	public void fixOutsideEveryDistrictFindsNoRegion() throws Exception {
		// This point lies inside no district, so the result matches having no fix at all.
		Dialog dialog = startAt(55.95, 49.40);
		assertEquals("Местоположение не определено", text(dialog.getWindow().getDecorView(), R.id.locationDialogMessage));
		assertEquals(View.GONE, dialog.findViewById(R.id.locationDialogConfirmButton).getVisibility());
	}

	@Test
	public void goodsInTheCartOpenTheTabsAtOnce() throws Exception {
		// With goods already in the cart, the splash starts MainTabActivity at once with no
		// dialog. It takes the cart's shop as the current one; that shop is 2, the first value
		// given to inCart.
		inCart(2, "Суши Дом", 201, "Филадельфия", 480, 1);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), startedActivity().getComponent().getClassName());
		assertEquals(2, StateHolder.MenuPageState.currentShopId);
	}

	@Test
	public void configurationChangeDuringTheUpdateStillAsksWhereTheUserIs() throws Exception {
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(55.7525, 37.6040));
		// the update is still running when the screen is recreated
		PausedExecutorService background = new PausedExecutorService();
		// Async tasks queue on the paused executor, so recreate() happens before the update has
		// run; runAll then finishes it.
		ShadowPausedAsyncTask.overrideExecutor(background);
		splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
		background.runAll();
		// Any LocationDialog among those shown that is still showing counts; the splash must
		// neither start another activity nor finish.
		waitUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LocationDialog && d.isShowing()));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		assertEquals(false, splash.isFinishing());
	}
}
