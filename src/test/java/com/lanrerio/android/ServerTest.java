/*
 * Provides the server for tests that load over the network, a fixed clock, a GPS fix and a loader
 * that runs the start-up download jobs. startStub launches the server as a separate Java process
 * once per class and waits for its port; stopStub ends it, and tests may call both mid-test to
 * take the server away and back. Before each test noon shifts the default time zone so the local
 * clock reads 12:00, and restoreClock puts the saved zone back afterwards.
 */
package com.lanrerio.android;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.lanrerio.android.async.SplitScreenLocationUpdateAsyncTask;
import com.lanrerio.android.async.SuppliersAndProductsJsonTask;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs that talk to the server, run against the stand-in in stubs/ on this machine. The clock reads
 * noon, when the data's day shops deliver and its night shop does not.
 */
public abstract class ServerTest extends AppTest {

	/**
	 * Static because the process is started and stopped by the class-level hooks and shared by
	 * every test in the class.
	 */
	private static Process stub;
	/**
	 * The default zone found before the test, restored after it.
	 */
	private TimeZone zone;

	@BeforeClass
	public static void startStub() throws Exception {
		// The same JVM's java runs the source file directly; its output and errors go to
		// target/stub.log.
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ShopServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
		// Up to 400 tries 50 ms apart, about 20 seconds. The first successful connection to port
		// 18080 returns, and the socket is closed at once by try-with-resources.
		for (int i = 0; i < 400; i++) {
			try (Socket socket = new Socket("127.0.0.1", 18080)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
		fail("the stub did not start");
	}

	@AfterClass
	public static void stopStub() throws Exception {
		stub.destroy();
		// waitFor makes sure the process has ended, so a later startStub can take the port again.
		stub.waitFor();
	}

	@Before
	public void noon() {
		zone = TimeZone.getDefault();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Minutes needed to move the current UTC time to 12:00. At 09:30 UTC, 570 minutes, the
		// offset is +150 minutes; at 15:00 UTC it is -180. Seconds are ignored, so the clock reads
		// noon within the current minute.
		int offset = 12 * 60 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		TimeZone.setDefault(new java.util.SimpleTimeZone(offset * 60000, "noon"));
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	/** A fresh GPS fix at the point, and the permission to read it. */
	protected Location fix(double latitude, double longitude) {
		// The permission is granted and the GPS provider enabled on the shadow manager, so code
		// asking for location is allowed and finds a working provider.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(25);
		// Stamped with now so the fix counts as current; accuracy is 25 metres.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	/** Loads the cities, then suppliers and products of the region, as the start and the settings do. */
	protected void loadFromServer(String city, String region) throws Exception {
		// The cities load first and must finish before the region's shops and products load.
		AsyncTask<Void, String, Void> locations = new SplitScreenLocationUpdateAsyncTask(app).execute();
		waitUntil(() -> locations.getStatus() == AsyncTask.Status.FINISHED);
		// With a null region only the cities load, and the saved city and region are left as they
		// were.
		if (region != null) {
			AsyncTask<String, String, Integer> shop = new SuppliersAndProductsJsonTask(app, region, true).execute();
			waitUntil(() -> shop.getStatus() == AsyncTask.Status.FINISHED);
			// City and region are saved only after the download has finished.
			SharedPreferenceHelper.getInstance(app).setCityId(city);
			SharedPreferenceHelper.getInstance(app).setRegionId(region);
		}
	}
}
