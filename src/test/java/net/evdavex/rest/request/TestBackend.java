package net.evdavex.rest.request;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import net.evdavex.utils.RestFulUrls;
import net.fenvazo.book.saoudi.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import server.BackendServer;

/**
 * Runs the backend stand-in of stubs/backend for one test, points the app at it, and starts the
 * test with a new cache and no result screen shown.
 */
public class TestBackend extends ExternalResource {
	private HttpServer server;

	@Override
	protected void before() throws Exception {
		CashingSqlitOpenHelper.mInstance = null;
		MainActivity.showSearch = false;
		server = BackendServer.start(0, "stubs/backend/numbers.txt");
		RestFulUrls.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		server.stop(0);
	}

	/** Idles the main looper until a request's answer has been handled; fails after 10 s. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
