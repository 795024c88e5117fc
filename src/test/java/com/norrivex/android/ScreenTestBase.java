package com.norrivex.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZSignupActivity;
import com.norrivex.standin.ZBackendStandIn;
import com.norrivex.zervanttracker.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the backend stand-in, which is started once per JVM with the app
 * pointed at it. The app's background tasks run in the order they are queued.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

	protected static final ZBackendStandIn STAND_IN = ZBackendStandIn.start();
	private static final AtomicInteger ACCOUNTS = new AtomicInteger();

	static {
		System.setProperty("norrivex.baseUrl", STAND_IN.getBaseUrl());
	}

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

	protected static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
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
		ArrayList<View> found = new ArrayList<View>();
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		settle();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The message of the alert shown last, or null when none shows. */
	protected static String alertMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		View message = dialog.findViewById(R.id.custom_alert_message);
		return message == null ? null : ((TextView) message).getText().toString();
	}

	protected static String string(Activity screen, int id) {
		return screen.getString(id);
	}

	/** A new e-mail address for an account of its own. */
	protected static String newEmail() {
		return "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@example.com";
	}

	/** Signs a new account up through the sign-up screen; returns its e-mail address. */
	protected static String signUp() {
		String email = newEmail();
		ZSignupActivity signup = start(ZSignupActivity.class);
		type(signup, R.id.company_name, "Acme Oy");
		type(signup, R.id.email, email);
		type(signup, R.id.password, "secret1");
		type(signup, R.id.confirm_password, "secret1");
		signup.signupClickHandler(null);
		settle();
		assertEquals(ZDashboardActivity.class.getName(),
				shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		return email;
	}
}
