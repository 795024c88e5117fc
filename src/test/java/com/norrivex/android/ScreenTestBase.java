package com.norrivex.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norrivex.android.camera.CropImage;
import com.norrivex.android.http.ZHttpClient;
import com.norrivex.android.service.ZService;
import com.norrivex.android.service.ZServiceFactory;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZSignupActivity;
import com.norrivex.standin.ZBackendStandIn;
import com.norrivex.zervanttracker.R;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the backend stand-in, which is started once per JVM with the app
 * pointed at it. The app's background tasks run in the order they are queued.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	/**
	 * Started once when the class is loaded and shared by every test in the JVM; tests keep their
	 * data apart by signing up with a new e-mail each time.
	 */
	protected static final ZBackendStandIn STAND_IN = ZBackendStandIn.start();
	/**
	 * Counts the addresses newEmail has given out.
	 */
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	static {
		// The static field above is set first because it comes earlier in the class, so the URL is
		// in place by the time any test opens a screen.
		System.setProperty("norrivex.baseUrl", STAND_IN.getBaseUrl());
	}

	/** The controllers of the screens opened by open() and next(). */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

	/** The dashboard opened last by signUp() or openDashboard(). */
	protected ZDashboardActivity dashboard;

	/**
	 * Replacing the executor with Runnable::run runs each AsyncTask's background work at once on
	 * the thread that starts it, so the tasks finish in the order they were started.
	 */
	@Before
	public void runTasksInOrder() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Lets queued UI work, delayed posts and background threads run out. */
	protected static void settle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Its controller is not kept, so controller(), back() and result() cannot be used on a screen
	 * opened this way.
	 */
	protected static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen the intent names and keeps its controller. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		ActivityController<? extends Activity> screen;
		try {
			// The screen's class is taken from the intent's component, so the intent must name
			// one; an unknown class fails the test with an AssertionError.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle();
		screens.add(screen);
		return (T) screen.get();
	}

	/** Opens the screen the given one started last. */
	protected <T extends Activity> T next(Activity from) {
		// Fails with a NullPointerException if the screen started nothing, since the started
		// intent is then null.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The controller of a screen that open() or next() opened; its get() is the screen anew once the
	 * screen recreated itself.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> ActivityController<T> controller(Activity screen) {
		// Compared by identity with each controller's current instance, so a recreated screen is
		// found through its new instance.
		for (ActivityController<? extends Activity> controller : screens)
			if (controller.get() == screen)
				return (ActivityController<T>) controller;
		throw new AssertionError(screen + " was not opened by open() or next()");
	}

	/** Brings a screen back to the front, as when the one above it closes. */
	protected void back(Activity screen) {
		// Runs the lifecycle a screen goes through when it comes back to the front, so code in
		// onRestart, onStart and onResume refreshes it.
		controller(screen).pause().stop().restart().start().resume();
		settle();
	}

	/** Hands a finished screen's result to the screen that started it, which comes back to the front. */
	protected void result(Activity caller, Activity child) {
		// The request is found by the intent the child was started with, which is the intent the
		// child holds.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		back(caller);
	}

	/** Picks an entry of the dashboard's side menu and returns the screen it opens. */
	protected <T extends Activity> T drawer(Activity from, int row) {
		((ListView) from.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		// The click is made with no row view, at the given position and with the position as id;
		// the settle lets the menu start its screen before next() reads it.
		settle();
		return next(from);
	}

	/** Opens the row of the list (0 is the first below its headers) and returns the screen it opens. */
	protected <T extends Activity> T openRow(Activity screen, int listId, int row) {
		ListView list = list(screen, listId);
		// Header rows are counted in the list's positions, so with one header row 0 is position 1.
		int pos = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		settle();
		return next(screen);
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		settle();
	}

	/** Clicks the view that shows the given text. */
	protected static void clickText(Activity screen, String text) {
		withText(screen.getWindow().getDecorView(), text).get(0).performClick();
		settle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The views under the root that show the text, in any case or as a part. */
	protected static List<View> withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// The search follows the view's own rules, so a view whose text merely contains the given
		// text also counts.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/** Whether a view on the screen shows the text. */
	protected static boolean shows(Activity screen, String text) {
		// Only views actually shown count, so hidden tabs or rows do not make a text appear as
		// shown.
		return withText(screen.getWindow().getDecorView(), text).stream().anyMatch(View::isShown);
	}

	/** The message of the alert shown last that still shows, or null when none shows. */
	protected static String alertMessage() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searched from the newest dialog back; dialogs with no custom message view, such as
		// progress or picker dialogs, are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View message = dialogs.get(i).findViewById(R.id.custom_alert_message);
			if (dialogs.get(i).isShowing() && message != null)
				return ((TextView) message).getText().toString();
		}
		return null;
	}

	/** Taps the left (confirming) button of the alert shown last. */
	protected static void confirm() {
		// Uses the last dialog shown, whether it still shows or not.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_left_button).performClick();
		settle();
	}

	/** Taps the button of the alert shown last that shows the label. */
	protected static void dialogButton(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Labels are compared exactly; every button showing the label is tapped.
		for (int id : new int[] { R.id.custom_alert_left_button, R.id.custom_alert_right_button })
			if (((TextView) dialog.findViewById(id)).getText().toString().equals(label))
				dialog.findViewById(id).performClick();
		settle();
	}

	/**
	 * Taps the entry that shows exactly the text in the dialog on top, whether the entry, a view
	 * holding it or its list takes the tap.
	 */
	protected static void pick(String entry) {
		View view = null;
		// The search also returns views that only contain the entry, so only a TextView whose
		// whole text equals it is taken, the first one found.
		for (View found : withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), entry))
			if (view == null && found instanceof TextView && ((TextView) found).getText().toString().equals(entry))
				view = found;
		if (view == null)
			throw new AssertionError(entry + " is not offered");
		// Climbs from the text to the first ancestor that handles clicks, or stops at a direct
		// child of a ListView.
		while (!view.hasOnClickListeners() && !(view.getParent() instanceof ListView))
			view = (View) view.getParent();
		if (view.hasOnClickListeners()) {
			view.performClick();
		} else {
			// A list row without a click handler is tapped through the list, at the position the
			// list gives that row.
			ListView list = (ListView) view.getParent();
			int pos = list.getPositionForView(view);
			list.performItemClick(view, pos, pos);
		}
		settle();
	}

	/** Taps the row at the given place of the list in the dialog on top. */
	protected static void pick(int row) {
		// The position is not moved past headers, unlike in openRow.
		ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		settle();
	}

	private static ListView findList(View view) {
		// Depth-first search that returns the first ListView found, or null when the tree has
		// none.
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	/** Sets the date picker shown last to the date and confirms it. */
	protected static void setDate(LocalDate date) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so March (3) is given as 2.
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Picks the country of that name in the screen's country picker. */
	protected static void pickCountry(FragmentActivity screen, String name) {
		// The picker fragment's root view must hold the list as its first child.
		ListView list = (ListView) ((ViewGroup) screen.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER")
				.getView()).getChildAt(0);
		// Every row whose item equals the name is clicked.
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
		settle();
	}

	/** Selects the entry of the screen's action bar spinner at the given place. */
	protected static void select(Activity screen, int position) {
		((IcsSpinner) screen.findViewById(R.id.sp_actionbar)).setSelection(position);
		settle();
	}

	/** The list view of the screen, inside the pull-to-refresh view when it is one. */
	protected static ListView list(Activity screen, int id) {
		View list = screen.findViewById(id);
		return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
	}

	/**
	 * Each row of the list less its headers and footers: the texts of the given views, or all the
	 * texts it shows when none is given, space separated.
	 */
	protected static List<String> rows(ListView list, int... ids) {
		List<String> rows = new ArrayList<String>();
		// With one header, one footer and five entries in the adapter, rows 1 to 3 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// With ids given, the texts start out empty and each is added after a space; runs of
			// spaces are then made one space and the ends trimmed.
			String text = ids.length == 0 ? texts(row) : "";
			for (int id : ids)
				text += " " + ((TextView) row.findViewById(id)).getText();
			rows.add(text.replaceAll("\\s+", " ").trim());
		}
		return rows;
	}

	private static String texts(View view) {
		// Views not VISIBLE are left out together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText() + " ";
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts += texts(((ViewGroup) view).getChildAt(i));
		return texts;
	}

	/** Opens the list row's menu that shows the text and taps one of its buttons. */
	protected static void rowButton(Activity screen, String text, int button) {
		View row = withText(screen.getWindow().getDecorView(), text).get(0);
		// Climbs from the first view showing the text to the ancestor that holds the row's menu
		// button, which the row's buttons sit under.
		while (row.findViewById(R.id.im_menu) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.im_menu).performClick();
		// The button is looked up inside that row only, so a button with the same id in another
		// row is never tapped.
		row.findViewById(button).performClick();
		settle();
	}

	/** Drags the list down from its top by a finger and lets go, which refreshes it. */
	protected static void pull(View list) {
		// Down at y 10, then moves every 20 pixels from 30 to 1000 and up at 1000, a long enough
		// pull for the list to refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 1000; y += 20)
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 1000, 0));
		settle();
	}

	/** Turns the device's network connection on or off. */
	protected static void online(boolean up) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reported as a Wi-Fi network, connected or disconnected to match.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * Sends the app's HTTP through a closed loopback port, so that no server answers, or lets it
	 * reach the stand-in again.
	 */
	protected static void serverReachable(boolean up) throws IOException {
		HttpParams client = ZHttpClient.getInstance().getParams();
		if (up) {
			client.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
			return;
		}
		int closedPort;
		// Binding to port 0 gets a free port, and closing the socket leaves that port with nothing
		// listening, so each request is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		client.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", closedPort));
	}

	/**
	 * Picks a new picture of that size from the gallery as the receipt of the expense screen, which
	 * recreates itself on the result.
	 */
	protected static void receiptFromGallery(ActivityController<? extends Activity> expense, int width, int height)
			throws IOException {
		// The receipt field opens a picker dialog whose gallery entry starts an intent wrapping
		// ACTION_PICK.
		click(expense.get(), R.id.tvReceiptPath);
		pick(string(expense.get(), R.string.from_gallery));
		Intent gallery = shadowOf(expense.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The picture is written to external storage and handed back as a file URI, as a gallery
		// pick returns one.
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
		writeImage(photo, width, height);
		// The result goes through expense.get() at each step because the screen is recreated in
		// between.
		shadowOf(expense.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		settle();
	}

	/** Crops the receipt on the crop screen that the expense screen opened; returns the cropped file. */
	protected File cropReceipt(ActivityController<? extends Activity> expense) {
		// The expense screen starts the crop screen for a result once the picture arrives; it is
		// opened through open() so that it is kept like any other screen.
		Intent crop = shadowOf(expense.get()).getNextStartedActivityForResult().intent;
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage cropper = open(crop);
		click(cropper, R.id.crop_save);
		// The crop screen's result is handed back by hand; its imagePath extra names the cropped
		// file.
		shadowOf(expense.get()).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		settle();
		return new File(shadowOf(cropper).getResultIntent().getStringExtra("imagePath"));
	}

	/** Writes a blank PNG picture of that size. */
	protected static void writeImage(File file, int width, int height) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A newly created ARGB_8888 bitmap has no pixels drawn, written as a PNG at quality
			// 100.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	protected static String string(Activity screen, int id) {
		return screen.getString(id);
	}

	/**
	 * The app's own signed-in service, to store items at the stand-in only, as made elsewhere.
	 */
	protected static ZService service() {
		// Built from the application context, so it acts for whoever signed up last.
		return ZServiceFactory.getZTService(RuntimeEnvironment.getApplication());
	}

	/** Form params of an item as the app sends them, from names and values in turn. */
	protected static List<NameValuePair> params(String... pairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Names and values alternate; an odd count fails with an ArrayIndexOutOfBoundsException on
		// the missing value.
		for (int i = 0; i < pairs.length; i += 2)
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		return params;
	}

	/** The id of the item in the stand-in's reply to a create call. */
	protected static String idOf(String reply) throws JSONException {
		// Expects a reply of the form {"data": {"id": ...}}; a reply without them throws
		// JSONException.
		return new JSONObject(reply).getJSONObject("data").getString("id");
	}

	/** A new e-mail address for an account of its own. */
	protected static String newEmail() {
		return "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
	}

	/**
	 * Signs a new account up through the sign-up screen and opens the dashboard as that screen
	 * does, whose first load fetches the account's configuration; returns the e-mail address.
	 */
	protected String signUp() {
		String email = newEmail();
		ZSignupActivity signup = start(ZSignupActivity.class);
		type(signup, R.id.company_name, "Acme Oy");
		type(signup, R.id.email, email);
		type(signup, R.id.password, "secret1");
		type(signup, R.id.confirm_password, "secret1");
		// The sign-up handler is called directly, with no view.
		signup.signupClickHandler(null);
		settle();
		// Only checks which screen the sign-up started; the dashboard itself is opened by
		// openDashboard with the same marker.
		assertEquals(ZDashboardActivity.class.getName(),
				shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		openDashboard();
		return email;
	}

	/** Opens the dashboard as the sign-up screen does, whose first load fetches what the server holds. */
	protected void openDashboard() {
		// The "from" extra marks the opening as coming from sign-up, the same way the sign-up
		// screen opens it.
		dashboard = open(new Intent(RuntimeEnvironment.getApplication(), ZDashboardActivity.class)
				.putExtra("from", "Signup"));
	}
}
