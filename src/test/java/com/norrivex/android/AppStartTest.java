/*
 * Checks that the app's launch intent opens the landing page with its web link, both account
 * buttons and a full-screen window, and that every layout of the app inflates under AppTheme.
 */
package com.norrivex.android;

import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The web link, sign-up and sign-in buttons of the landing page are followed in AccountsTest. */
public class AppStartTest extends ScreenTestBase {

	@Test
	public void launcherShowsLandingPageWithWebLinkAndSignInAndSignUp() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(ZLandingPageActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// views and window flags checked below are in place.
		ZLandingPageActivity landing = Robolectric.buildActivity(ZLandingPageActivity.class, launch).setup().get();

		assertEquals(landing.getString(R.string.web_link), text(landing, R.id.text3));
		assertTrue(shows(landing, landing.getString(R.string.signin_button)));
		assertTrue(shows(landing, landing.getString(R.string.signup_button)));
		// The window flags are a bit mask, so only the full-screen bit is tested and any other
		// flags are ignored.
		assertTrue((landing.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void everyLayoutInflatesWithTheAppTheme() throws Exception {
		Context themed = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
		LayoutInflater inflater = LayoutInflater.from(themed);
		// R.layout also lists layouts that come from libraries. Only names with a file under
		// src/main/res/layout, a path relative to the working directory, are checked.
		for (Field layout : R.layout.class.getFields()) {
			if (new File("src/main/res/layout/" + layout.getName() + ".xml").exists()) {
				// The layout name is the assertion message, so a failure names the layout that did
				// not inflate.
				assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), null));
			}
		}
	}
}
