package com.brimeza.ivuelosp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimeza.ivuelosp.dialog.DateActivity;
import com.brimeza.ivuelosp.dialog.FlightDetailActivity;
import com.brimeza.ivuelosp.dialog.ProgressActivity;
import com.brimeza.ivuelosp.object.Repo;
import com.brimeza.ivuelosp.providers.Connection;
import com.brimeza.ivuelosp.utils.DataWidget;
import com.brimeza.ivuelosp.utils.iVuelosDbAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import standin.WebStandIn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a phone in London at 10 o'clock with the web stand-in as its proxy,
 * and the app's own statics as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected Application app;
	private Network network = null;

	@Before
	public void setUpPhone() throws Exception {
		WebStandIn.start();
		WebStandIn.minVersion = 1;
		app = RuntimeEnvironment.getApplication();
		Device.setUp(app, "gb");
		Device.location(app, 51.5080, -0.1281);
		Device.hour(10);
		// Robolectric keeps static fields between tests run in the same sandbox, so each one the
		// app keeps is put back here.
		Repo.infPrv = null;
		Repo.countryCode = "";
		Repo.departure = false;
		Repo.page = 1;
		Repo.maxpages = 1;
		Repo.googlePosition = false;
		Repo.dataWidgets = new DataWidget();
		Repo.widgetsStop = false;
		Repo.tracker = null;
		Repo.STOP_SERVICE = false;
		Repo.loadingHandler = null;
		Repo.insertFlightListener = null;
		Repo.lang = null;
		iVuelosActivity.dateSearch = "";
		AirportFlightsActivity.dateSearch = "";
		FlightDetailActivity.isDetailDeparture = true;
	}

	@After
	public void tearDownPhone() {
		// The adapter is a singleton that outlives the test; closing it lets the next test open
		// its own database.
		iVuelosDbAdapter.getInstance(app).close();
		// Device.hour changed the JVM's default time zone; it is put back for whatever runs next.
		Device.hostClock();
		// Only a test that called network() changed the proxy selector.
		if (network != null)
			network.close();
	}

	/**
	 * The app's requests as the JVM's proxy selector sees them, from now on: which hosts were asked
	 * for on the main thread, and the first requests to a path refused (as a network that drops them).
	 */
	protected static class Network extends ProxySelector {
		/**
		 * Taken when this is built: the selector in effect before, which close puts back and which
		 * every request not refused goes to.
		 */
		private final ProxySelector system = ProxySelector.getDefault();
		/**
		 * Built on the test's thread, which is also the one running the main looper.
		 */
		private final Thread main = Thread.currentThread();
		/**
		 * Concurrent set because background threads call select too.
		 */
		private final Set<String> onMainThread = ConcurrentHashMap.newKeySet();
		private String refusedPath = "";
		private int refused = 0;
		private final int closedPort;

		Network() throws IOException {
			// Port 0 gives a free loopback port; the socket is closed again, so a proxy at that
			// port refuses connections at once instead of timing out.
			ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			closedPort = socket.getLocalPort();
			socket.close();
			ProxySelector.setDefault(this);
			// the app's HTTP client takes the selector when it is made
			ReflectionHelpers.setStaticField(Connection.class, "conn", null);
		}

		/** The next `times` requests to this path find no proxy listening. */
		public synchronized void refuse(String path, int times) {
			refusedPath = path;
			refused = times;
		}

		public boolean askedOnMainThread(String host) {
			return onMainThread.contains(host);
		}

		@Override
		public synchronized List<Proxy> select(URI uri) {
			if (Thread.currentThread() == main)
				onMainThread.add(uri.getHost());
			// Counts down only on the matching path; after `times` such requests selection goes
			// back to the earlier selector.
			if (uri.getPath().equals(refusedPath) && refused > 0) {
				refused--;
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)));
			}
			return system.select(uri);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress address, IOException e) {
		}

		void close() {
			ProxySelector.setDefault(system);
			// Cleared again so the next client is built with the restored selector.
			ReflectionHelpers.setStaticField(Connection.class, "conn", null);
		}
	}

	/**
	 * Each call replaces the last; only the latest is closed after the test.
	 */
	protected Network network() throws IOException {
		network = new Network();
		return network;
	}

	/** Opens the app as its launcher icon does. */
	protected iVuelosActivity openApp() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return launch(iVuelosActivity.class, intent);
	}

	/** Types a flight number on the main screen and searches it. */
	protected void type(iVuelosActivity main, String flight) {
		((EditText) main.findViewById(R.id.txtNumFlight)).setText(flight);
		click(main, R.id.bt_search);
	}

	/** Chooses tomorrow in the main screen's calendar. */
	protected void chooseTomorrow(iVuelosActivity main) {
		click(main, R.id.bt_date);
		DateActivity dates = startNext(DateActivity.class);
		click(dates, R.id.lday2);
		click(dates, R.id.bt_back);
	}

	/** The progress dialog that a search opened, run until it closes. */
	protected ProgressActivity runProgress() {
		ProgressActivity progress = startNext(ProgressActivity.class);
		waitUntil(progress::isFinishing);
		return progress;
	}

	/** The details screen of a flight searched from the main screen. */
	protected FlightDetailsActivity search(iVuelosActivity main, String flight) {
		type(main, flight);
		runProgress();
		return startNext(FlightDetailsActivity.class);
	}

	/** Starts an activity as the system does, and lets its main looper run. */
	protected <T extends Activity> T launch(Class<T> activity, Intent intent) {
		// setup() takes the activity through create, start, resume and visible.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		idle();
		return started;
	}

	/** The next activity that the app asked to start, of this class (others on the way are passed by). */
	protected Intent nextStarted(Class<? extends Activity> activity) {
		// getNextStartedActivity consumes each intent, so those passed by here cannot be found
		// again.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName()))
				return intent;
		// fail throws; the return is never reached.
		fail("the app started no " + activity.getSimpleName());
		return null;
	}

	/** The next intent that the app started with this action. */
	protected Intent nextStarted(String action) {
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;)
			if (action.equals(intent.getAction()))
				return intent;
		fail("the app started no " + action);
		return null;
	}

	/** Starts the next activity that the app asked for, of this class. */
	protected <T extends Activity> T startNext(Class<T> activity) {
		return launch(activity, nextStarted(activity));
	}

	/** Hands the result of a finished child back to the activity that started it for a result. */
	protected void returnResult(Activity parent, Activity child) {
		// receiveResult finds the parent's startActivityForResult call by the child's intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	/** Lets the main looper run until the condition holds (background work posts to it). */
	protected void waitUntil(BooleanSupplier condition) {
		// Background threads run in real time, so the loop sleeps between idles, for at most 20
		// seconds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Until the board's last page asked for has come and no other is on its way. */
	protected void waitLoaded(AirportFlightsActivity board) {
		// Reads the board's "moreScroll" field by reflection; the name must match.
		waitUntil(() -> board.findViewById(R.id.loading).getVisibility() == View.GONE
				&& ReflectionHelpers.<Boolean>getField(board, "moreScroll"));
	}

	/** Scrolls a list to its end and lets it rest, as a finger does. */
	protected void scrollToEnd(ListView list) {
		// AbsListView keeps its listener in this private field.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible row 0 and all rows visible: the last row is on screen.
		scroll.onScroll(list, 0, list.getCount(), list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text of one view of each row of a list. */
	protected List<String> rows(ListView list, int id) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return rows;
	}

	/** Taps an item of the list dialog on screen. */
	protected void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.CustomList);
		// The row's id is its position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	protected void idle() {
		// Runs the tasks posted to the main looper that are due now; work posted later by
		// background threads needs another call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
		idle();
	}

	protected String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
