/*
 * Base class for the app's Robolectric UI tests. freshProcess resets the singletons and the static
 * screen state before each test, so tests share nothing. The seed methods fill the database
 * through the real loaders, from JSON built by docs, supplier and product. The other helpers drive
 * the real activities and read back what they show. Loaders and image threads run off the main
 * looper, so checks go through waitUntil, which alternates sleeping with idling the paused main
 * looper.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.common.db.loaders.AbstractDatabaseLoader;
import com.lanrerio.common.db.loaders.LocationLoader;
import com.lanrerio.common.db.loaders.ProductLoader;
import com.lanrerio.common.db.loaders.SupplierLoader;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user does: the tabs started by the host, data put in the database by the
 * app's own loaders from JSON of the server's form.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected Application app;
	protected MainTabActivity main;

	@Before
	public void freshProcess() {
		app = RuntimeEnvironment.getApplication();
		// a new process: the app's singletons and static screen state start empty
		ReflectionHelpers.setStaticField(ShopCartHelper.class, "instance", null);
		// Clearing this field makes the next getInstance(Context) build afresh against this test's
		// Application; until then, the getInstance without an argument returns null.
		ReflectionHelpers.setStaticField(SharedPreferenceHelper.class, "instance", null);
		StateHolder.MenuPageState.currentShopId = StateHolder.NO_SUPPLIER_SELECTED;
		StateHolder.ShopCartState.di = null;
		StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_NEW;
		StateHolder.ShopCartState.oldId = 0;
		StateHolder.ProductListState.group = 0;
		StateHolder.ProductListState.query = null;
		StateHolder.ProductListState.queryResult = null;
		StateHolder.SuppliersListState.index = 0;
		// Rebuilt last, after its static field was cleared, so the getInstance without an argument
		// in inCart finds it.
		ShopCartHelper.getInstance(app);
	}

	protected static void idle() {
		// Runs everything queued on the paused main looper, such as messages posted by activities
		// or by background tasks on finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background tasks finish and their results reach the screen. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Retries at most 750 times, 20 ms apart (about 15 s), idling the main looper between
		// checks so results posted from background threads are delivered; the test fails if the
		// condition never holds.
		boolean met = condition.call();
		for (int i = 0; i < 750 && !met; i++) {
			Thread.sleep(20);
			idle();
			met = condition.call();
		}
		assertTrue(met);
	}

	protected static void load(AbstractDatabaseLoader loader, String json) throws Exception {
		loader.openDatabase();
		try {
			// clearTable runs before the JSON is loaded, and closeDatabase runs even when parsing
			// throws.
			loader.clearTable();
			JSONObject object = new JSONObject(json);
			// Products and suppliers are the two loaders dispatched here.
			if (loader instanceof ProductLoader) {
				((ProductLoader) loader).loadObject(object);
			} else {
				((SupplierLoader) loader).loadObject(object);
			}
		} finally {
			loader.closeDatabase();
		}
	}

	protected static String docs(String... docs) {
		// Wraps objects in the server's response envelope: docs("{a}", "{b}") gives
		// {"response":{"docs":[{a},{b}]}}.
		return "{\"response\":{\"docs\":[" + String.join(",", docs) + "]}}";
	}

	/** Moscow (1) by metro: stations 11 and 12; Kazan (2) by districts 21 and 22. */
	protected void seedLocations() throws Exception {
		LocationLoader loader = new LocationLoader(app);
		loader.openDatabase();
		try {
			// Each city carries one "lat,lon" pair in geo_name.
			loader.loadCities(new JSONObject(docs(
					"{\"location_i\":1,\"location_name\":\"Москва\",\"geo_name\":\"55.75,37.62\"}",
					"{\"location_i\":2,\"location_name\":\"Казань\",\"geo_name\":\"55.79,49.12\"}")));
			// City 1's regions are stations given as single points.
			loader.loadRegions(new JSONObject(docs(
					"{\"location_i\":11,\"location_name\":\"Арбатская\",\"geo_name\":\"55.752,37.604\"}",
					"{\"location_i\":12,\"location_name\":\"Таганская\",\"geo_name\":\"55.742,37.653\"}")), 1);
			// City 2's districts are four-corner polygons that share the border at longitude
			// 49.16: 21 spans 49.08–49.16 and 22 spans 49.16–49.25.
			loader.loadRegions(new JSONObject(docs(
					"{\"location_i\":21,\"location_name\":\"Вахитовский\",\"geo_name\":\"55.77,49.08;55.77,49.16;55.81,49.16;55.81,49.08\"}",
					"{\"location_i\":22,\"location_name\":\"Советский\",\"geo_name\":\"55.73,49.16;55.73,49.25;55.81,49.25;55.81,49.16\"}")), 2);
		} finally {
			loader.closeDatabase();
		}
	}

	/** Suppliers 1 and 2 with products in station 11; supplier 3 only elsewhere. */
	protected void seedShop() throws Exception {
		seedLocations();
		// Suppliers are loaded for region "11" only, and supplier 3 has no product there.
		load(new SupplierLoader(app, "11"), docs(
				supplier(1, "Пицца Рома"), supplier(2, "Суши Дом"), supplier(3, "Кафе Урал")));
		// Product 104 is alone in group 4, and 105 belongs to shop 2 but sits in group 1, so shop
		// and group differ on some rows.
		load(new ProductLoader(app, "11"), docs(
				product(101, 1, 1, "Пепперони", 420), product(102, 1, 1, "Маргарита", 350),
				product(103, 2, 2, "Филадельфия", 480), product(104, 1, 4, "Цезарь", 300),
				product(105, 2, 1, "Суши-пицца", 390)));
		// Supplier 3's only product is in region 21.
		load(new ProductLoader(app, "21"), docs(product(201, 3, 3, "Пельмени", 250)));
		// City and region are set last, so screens read city 1 and station 11.
		SharedPreferenceHelper.getInstance(app).setCityId("1");
		SharedPreferenceHelper.getInstance(app).setRegionId("11");
	}

	protected static String supplier(int id, String vendor) {
		// status_b is always true here, and the description wraps the name in HTML markup.
		return "{\"vendor_i\":" + id + ",\"vendor\":\"" + vendor + "\",\"status_b\":true,"
				+ "\"logo_image_url\":\"http://127.0.0.1:18080/logo?vendor=" + id + "\","
				+ "\"html_description_name\":\"<b>" + vendor + "</b> доставляет быстро\"}";
	}

	protected static String product(int id, int shop, int group, String name, double price) {
		// The group id fills group_sm, category_im and root_im alike, and a double price is
		// written as, for example, 420.0.
		return "{\"product_i\":" + id + ",\"shop_i\":" + shop + ",\"name\":\"" + name + "\",\"price\":" + price
				+ ",\"description\":\"<p>" + name + "</p>\",\"group_sm\":[" + group + "],\"category_im\":[" + group
				+ "],\"root_im\":[" + group + "]}";
	}

	/** Puts a line in the cart as the product page does, binding the cart to the shop. */
	protected static void inCart(int shop, String shopName, int product, String name, double price, int count) {
		ShopCartHelper helper = ShopCartHelper.getInstance();
		// The shop id and name are set before the item goes in, binding the cart to that shop.
		helper.setShopId(shop);
		helper.setShopName(shopName);
		// The line total is the price times the count, e.g. 350 × 2 = 700.
		helper.add(new ShopCartItem(product, name, price, count, price * count));
	}

	protected MainTabActivity startTabs() {
		// setup() drives create, start, postCreate, resume and visible; idle then runs what those
		// steps posted.
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		idle();
		return main;
	}

	/** Taps a group of the menu tab's grid; returns the product list it opens. */
	protected ProductListActivity openGroup(int position) {
		// The position is the grid cell's index; the list is read from top() after idling, since
		// the tab group pushes it as a new child.
		shadowOf((GridView) top().findViewById(R.id.menuGrid)).performItemClick(position);
		idle();
		return (ProductListActivity) top();
	}

	/** Which cells of the menu grid are enabled, in the grid's order. */
	protected static String enabled(GridView grid) {
		boolean[] enabled = new boolean[grid.getAdapter().getCount()];
		for (int i = 0; i < enabled.length; i++) {
			// Each flag comes from the adapter: two cells with only the first enabled give "[true,
			// false]".
			enabled[i] = grid.getAdapter().isEnabled(i);
		}
		return Arrays.toString(enabled);
	}

	/** Selects a tab and returns what it shows: the top child of a tab group, or the tab's own activity. */
	protected Activity showTab(int index) {
		// The index follows the TabHost's tab order; the tests use 3 for the cart and 0 to leave
		// it.
		main.getTabHost().setCurrentTab(index);
		idle();
		return top();
	}

	protected Activity top() {
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		if (tab instanceof TabGroupActivity) {
			// idList is read by reflection, and its last id names the child started most recently,
			// which is taken as the one showing.
			List<String> ids = ReflectionHelpers.getField(tab, "idList");
			return ((ActivityGroup) tab).getLocalActivityManager().getActivity(ids.get(ids.size() - 1));
		}
		return tab;
	}

	/** The title and message of the alert shown last, once its title is the one given. */
	protected static String alert(String title) throws Exception {
		// Checking the title lets this wait past an older alert that is still the latest one.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The result reads "title: message".
		return title + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	/** How many picture loader threads that the screen started still run. */
	protected static long imageLoaders(Activity screen) {
		// Counts live ImageLoader$PhotosLoader threads whose outer loader, reached through the
		// field this$0, has this very screen in its context field, compared by identity.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive()
				&& t.getClass().getName().endsWith("ImageLoader$PhotosLoader")
				&& ReflectionHelpers.getField(ReflectionHelpers.getField(t, "this$0"), "context") == screen).count();
	}

	/** What a settings list's dialog does when the user picks a value. */
	protected static void pick(SettingsActivity settings, String key, String value) {
		android.preference.ListPreference preference = (android.preference.ListPreference) settings.findPreference(key);
		// This mirrors the dialog: a listener that returns false vetoes the choice and nothing is
		// stored; once a value is stored, an ImprovedListPreference also tells its location
		// listener.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
			preference.setValue(value);
		}
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The rows of a list, laid out as shown, each as its visible texts. */
	protected static List<String> rows(ListView list) {
		// Lays the list out 480 px wide and 4000 px tall, so each row that fits gets a child view;
		// rows below that height are not children and do not appear.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		// Runs of whitespace, including line breaks inside a text, become one space, so "a\n  b "
		// reads "a b".
		return sb.toString().replaceAll("\\s+", " ").trim();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden or gone view is skipped together with its whole subtree, so only visible text
		// is collected.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Button extends TextView, so button labels such as a dialog's close button appear in the
		// output.
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
