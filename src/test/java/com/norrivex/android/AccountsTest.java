/*
 * Drives sign-up, sign-in, sign-out and the landing page's web link through the screens as a user
 * taps them. Each test checks which activity a step starts, which alert a refusal shows and what
 * ends up in shared preferences. Accounts are made either through signUp() or directly through
 * service(). signedOutAccount clears the stored username and password, so the sign-in screen
 * starts with nothing filled in.
 */
package com.norrivex.android;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrivex.android.exception.ZHttpException;
import com.norrivex.android.util.NorrivexUtil;
import com.norrivex.android.views.ZDashboardActivity;
import com.norrivex.android.views.ZLandingPageActivity;
import com.norrivex.android.views.ZSettingsActivity;
import com.norrivex.android.views.ZSigninActivity;
import com.norrivex.android.views.ZSignupActivity;
import com.norrivex.android.views.ZWebView;
import com.norrivex.zervanttracker.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends ScreenTestBase {

	@Test
	public void signUpWithTheCountryFromThePickerOpensTheDashboard() {
		ZLandingPageActivity landing = start(ZLandingPageActivity.class);
		clickText(landing, string(landing, R.string.signup_button));
		ZSignupActivity signup = next(landing);
		// Tapping the country row opens the picker, and the field then shows the chosen name
		// rather than its code.
		click(signup, R.id.ll_country);
		pickCountry(signup, "Finland");
		assertEquals("Finland", text(signup, R.id.etCountry));
		// a hyphen in the domain, as in many company addresses
		String email = newEmail().replace("@example.com", "@acme-oy.example");
		type(signup, R.id.company_name, "Acme Oy");
		type(signup, R.id.email, email);
		type(signup, R.id.password, "secret1");
		type(signup, R.id.confirm_password, "secret1");
		clickText(signup, string(signup, R.string.signup_button));

		Intent next = shadowOf(signup).getNextStartedActivity();
		assertEquals(ZDashboardActivity.class.getName(), next.getComponent().getClassName());
		// The "from" extra tells the dashboard which screen started it: "Signup" here, and
		// "Signin" after a sign-in.
		assertEquals("Signup", next.getStringExtra("from"));
		assertEquals(email, NorrivexUtil.getSharedPreference(signup, "username"));
	}

	@Test
	public void signUpRefusesAnEmptyFieldUnequalPasswordsAndATakenEmail() throws Exception {
		// taken elsewhere: signUp() would also load the dashboard, whose language leaves no country to preset
		String taken = newEmail();
		service().signup("Acme Oy", taken, "secret1", "FI");
		ZSignupActivity signup = start(ZSignupActivity.class);
		// With every field empty, the company name is checked first, so its alert is the one that
		// appears.
		clickText(signup, string(signup, R.string.signup_button));
		assertEquals(string(signup, R.string.alert_company_name), alertMessage());

		type(signup, R.id.company_name, "Other Oy");
		type(signup, R.id.email, taken);
		type(signup, R.id.password, "secret1");
		// With everything else filled in, the unequal passwords are refused before the taken email
		// is reported.
		type(signup, R.id.confirm_password, "secret2");
		clickText(signup, string(signup, R.string.signup_button));
		assertEquals(string(signup, R.string.alert_password_match), alertMessage());

		type(signup, R.id.confirm_password, "secret1");
		clickText(signup, string(signup, R.string.signup_button));
		// Only when the passwords match is the taken email reported, and this message is a literal
		// string, unlike the resource strings of the two earlier alerts.
		assertEquals("Email address is already registered", alertMessage());
		assertNull(shadowOf(signup).getNextStartedActivity());
	}

	@Test
	public void signInWithTheRightPasswordOpensTheDashboard() {
		String email = signedOutAccount();
		ZLandingPageActivity landing = start(ZLandingPageActivity.class);
		clickText(landing, string(landing, R.string.signin_button));
		ZSigninActivity signin = next(landing);
		// The tap lands on the row around the password field, not on the field itself, and that is
		// enough to give the field focus.
		click(signin, R.id.ll_password);
		assertTrue(signin.findViewById(R.id.password).hasFocus());
		type(signin, R.id.username, email);
		type(signin, R.id.password, "secret1");
		clickText(signin, string(signin, R.string.signin_button));

		Intent next = shadowOf(signin).getNextStartedActivity();
		assertEquals(ZDashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Signin", next.getStringExtra("from"));
		assertEquals(email, NorrivexUtil.getSharedPreference(signin, "username"));
	}

	@Test
	public void signInRefusesEmptyFieldsAndAWrongPassword() {
		String email = signedOutAccount();
		ZSigninActivity signin = start(ZSigninActivity.class);
		clickText(signin, string(signin, R.string.signin_button));
		// Empty fields get one combined alert, while a wrong password gets the invaliduser alert;
		// neither refusal starts a screen.
		assertEquals(string(signin, R.string.alert_enter_name_password), alertMessage());

		type(signin, R.id.username, email);
		type(signin, R.id.password, "wrong1");
		clickText(signin, string(signin, R.string.signin_button));
		assertEquals(string(signin, R.string.invaliduser), alertMessage());
		assertNull(shadowOf(signin).getNextStartedActivity());
	}

	@Test
	public void signOutFromSettingsReturnsToTheLandingPageAndEndsTheSession() throws Exception {
		signUp();
		click(dashboard, R.id.ll_logo);
		// Drawer position 6 opens settings, as the drawer map in DashboardTest shows.
		ZSettingsActivity settings = drawer(dashboard, 6);
		clickText(settings, string(settings, R.string.settings_logout));

		assertEquals(ZLandingPageActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(dashboard.isFinishing());
		// A fresh landing page stays open here, so sign-out left no stored credentials for it to
		// sign in with; with stored credentials it finishes at once, as DashboardTest shows.
		assertFalse(start(ZLandingPageActivity.class).isFinishing());
		// The server refuses the dashboard request with 403, so sign-out ended the session on the
		// server and not only on the device.
		try {
			service().getDashboard("month");
			fail("the stand-in answered after sign-out");
		} catch (ZHttpException e) {
			assertEquals(403, e.getHttpStatusCode());
		}
	}

	@Test
	public void webLinkOpensTheWebViewOrTellsThereIsNoNetwork() {
		ZLandingPageActivity landing = start(ZLandingPageActivity.class);
		click(landing, R.id.text3);
		ZWebView web = next(landing);
		WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.web_frame)).getChildAt(0);
		assertEquals("https://" + string(web, R.string.web_link), shadowOf(page).getLastLoadedUrl());

		// With the network off, the same tap shows an alert and starts no screen.
		online(false);
		click(landing, R.id.text3);
		assertEquals(string(landing, R.string.alert_no_network), alertMessage());
		assertNull(shadowOf(landing).getNextStartedActivity());
	}

	/** An account whose stored credentials were cleared, as sign-out leaves them. */
	private String signedOutAccount() {
		String email = signUp();
		NorrivexUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "username", "");
		NorrivexUtil.setSharedPreference(RuntimeEnvironment.getApplication(), "password", "");
		return email;
	}
}
