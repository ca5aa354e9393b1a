/*
 * Drives the sign-in, registration and password-reset screens under Robolectric against the local
 * backend. Each test types into fields and clicks buttons, then idles the main looper until the
 * toast, dialog or started activity the app produces shows up. The static helpers type, click,
 * started and toastAfter are shared with the other test classes. The assertions cover both what
 * the user sees and the state left behind in Singleton, SessionManager and the session cookie.
 */
package com.Dordaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Dordaren.introduction.IntroActivity;
import com.Dordaren.utilities.SessionManager;
import com.facebook.AccessToken;
import com.facebook.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in (email, saved session, Facebook), registration, password reset, profile and sign out, and the screens' own field checks. */
public class AccountTest extends AppTestBase {

	/**
	 * The view is cast to EditText, so the id must name one; a wrong id fails with an exception
	 * rather than an assertion.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		// performClick only calls the view's click listener, so results that appear later must be
		// awaited with waitFor.
		activity.findViewById(id).performClick();
	}

	/** Waits until the app starts the given screen and returns the intent that starts it. */
	static Intent started(final Class<?> screen) throws Exception {
		// A one-element array lets the lambda store its result, because a lambda can only capture
		// effectively final locals.
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each call pops one intent off the application's queue, so intents for other screens
			// are thrown away while waiting. A test that expects two screens must therefore ask
			// for them in the order they start.
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
				found[0] = i;
			}
			// This stays false until a matching intent appears; waitFor fails the test after 10
			// seconds.
			return found[0] != null;
		});
		return found[0];
	}

	static String toastAfter(Runnable action) throws Exception {
		// Earlier toasts are cleared first; otherwise a stale toast would satisfy the wait at
		// once.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void signInShowsTheRefusalThenOpensTheApp() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.editText_login_email, "user@example.com");
		type(login, R.id.editText_login_password, "wrong");
		// The refused password must only produce the toast, because the same Login instance is
		// reused for the second try.
		assertEquals("Your email or password is incorrect.", toastAfter(() -> click(login, R.id.button_login_login)));
		type(login, R.id.editText_login_password, "password");
		click(login, R.id.button_login_login);
		// Once the password is accepted the app must start MainActivity; the checks below then
		// read what the sign-in left in Singleton, the saved login info and the cookie store.
		started(MainActivity.class);
		assertEquals("Pat", singleton.getUserInfo().getString("first_name"));
		assertEquals("user@example.com", new SessionManager(context).getUserLoginInfo().getString("email"));
		assertTrue(singleton.cookieCheck(context));
	}

	@Test
	public void savedSessionGoesStraightOnIntroductionFirst() throws Exception {
		signIn("sam@example.com");
		// With a saved login, Login moves on by itself. Because show_intro has not been saved as
		// false, it opens the introduction first.
		Robolectric.buildActivity(Login.class).setup();
		started(IntroActivity.class);
		// Marking the introduction as seen makes the next Login go straight to MainActivity.
		new SessionManager(context).saveShowIntro("show_intro", false);
		Robolectric.buildActivity(Login.class).setup();
		started(MainActivity.class);
	}

	@Test
	public void facebookSessionSignsInFromLoginAndRegister() throws Exception {
		// The same session check runs on both screens: from Login it leads to MainActivity, from
		// RegisterUser it leads back to Login.
		for (Class<? extends Activity> screen : new Class[] {Login.class, RegisterUser.class}) {
			// The user info is cleared each round, so the assertion below sees what this round's
			// sign-in set, not the previous round's.
			singleton.setUserInfo(null);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// Opening an active session with a token built here, different for each screen,
			// triggers that screen's session handling.
			Session.openActiveSessionWithAccessToken(controller.get(),
					AccessToken.createFromExistingAccessToken("tok-" + screen.getSimpleName(), null, null, null, null), null);
			started(screen == Login.class ? MainActivity.class : Login.class);
			assertEquals("Facebook", singleton.getUserInfo().getString("first_name"));
			// The session is closed and the activity destroyed, so the next round starts with no
			// active session and only its own screen alive.
			Session.getActiveSession().closeAndClearTokenInformation();
			controller.pause().stop().destroy();
		}
	}

	/**
	 * All seven registration fields are filled, and only the confirmation email and confirmation
	 * password vary. Each case therefore exercises one mismatch or, with an empty value, one
	 * missing entry.
	 */
	static void fillRegistration(Activity register, String email, String email2, String password2) {
		type(register, R.id.editText_registerUser_first, "Robin");
		type(register, R.id.editText_registerUser_last, "Hale");
		type(register, R.id.editText_registerUser_email, email);
		type(register, R.id.editText_registerUser_email2, email2);
		type(register, R.id.editText_registerUser_password, "secret1");
		type(register, R.id.editText_registerUser_password2, password2);
		type(register, R.id.editText_registerUser_phone, "8185550111");
	}

	@Test
	public void registerSavesTheUserAndOpensTheApp() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.button_login_register);
		// The Login click only records an intent, and RegisterUser is built from that intent so it
		// receives whatever Login put in it.
		RegisterUser register = Robolectric.buildActivity(RegisterUser.class, started(RegisterUser.class)).setup().get();
		fillRegistration(register, "robin@example.com", "robin@example.com", "secret1");
		click(register, R.id.button_register_registerUser);
		// Registration returns to Login with the new user's login info saved. Building Login from
		// that intent then goes on to the introduction, since show_intro is still unset.
		Intent toLogin = started(Login.class);
		assertEquals("Robin", new SessionManager(context).getUserLoginInfo().getString("first_name"));
		Robolectric.buildActivity(Login.class, toLogin).setup();
		started(IntroActivity.class);
	}

	@Test
	public void registerShowsTheServersRefusals() throws Exception {
		final RegisterUser register = Robolectric.buildActivity(RegisterUser.class).setup().get();
		// Each row holds the email, the confirmation email, the confirmation password and the
		// expected toast; the last row reuses an address the backend already has.
		String[][] cases = {{"pat@example.com", "pat2@example.com", "secret1", "Your email addresses don't match."},
				{"pat@example.com", "pat@example.com", "secret2", "Your passwords don't match."},
				{"user@example.com", "user@example.com", "secret1", "An account with this email already exists."}};
		for (String[] c : cases) {
			fillRegistration(register, c[0], c[1], c[2]);
			assertEquals(c[3], toastAfter(() -> click(register, R.id.button_register_registerUser)));
		}
		// No refusal may leave the screen, so the register activity must have started nothing.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void passwordResetShowsTheAnswerAndClosesOnSuccess() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		click(login, R.id.textView_login_passwordReset);
		final PasswordReset reset = Robolectric.buildActivity(PasswordReset.class, started(PasswordReset.class)).setup().get();
		shadowOf(reset).setCurrentFocus(reset.findViewById(R.id.editText_passwordReset_email));
		String[][] cases = {{"nobody@example.com", "We couldn't find an account for nobody@example.com."},
				{"user@example.com", "We sent password reset instructions to user@example.com."}};
		for (String[] c : cases) {
			type(reset, R.id.editText_passwordReset_email, c[0]);
			click(reset, R.id.button_passwordReset_submit);
			// The isShowing check matters in the second round: the first round's dismissed dialog
			// stays the latest one until the new answer arrives.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(c[1], shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper runs the dismissal that the button click posts, before
			// isShowing is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			// Only the known address closes the screen; an unknown one leaves it open for another
			// try.
			assertEquals(c[0].startsWith("user"), reset.isFinishing());
		}
	}

	@Test
	public void emptyFieldsShowTheirToasts() throws Exception {
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Each screen gets one field empty or invalid: no password, an empty confirmation email,
		// an address without @, and a comment of spaces only, which must count as empty.
		type(login, R.id.editText_login_email, "user@example.com");
		assertEquals("Your email and/or password is missing!", toastAfter(() -> click(login, R.id.button_login_login)));
		final RegisterUser register = Robolectric.buildActivity(RegisterUser.class).setup().get();
		fillRegistration(register, "robin2@example.com", "", "secret1");
		assertEquals("One or more of your entries is missing!", toastAfter(() -> click(register, R.id.button_register_registerUser)));
		final PasswordReset reset = Robolectric.buildActivity(PasswordReset.class).setup().get();
		type(reset, R.id.editText_passwordReset_email, "user.example.com");
		assertEquals("Please enter a valid email address.", toastAfter(() -> click(reset, R.id.button_passwordReset_submit)));
		final Feedback feedback = Robolectric.buildActivity(Feedback.class).setup().get();
		type(feedback, R.id.editText_contactUs_userName, "Pat Lee");
		type(feedback, R.id.editText_contactUs_userEmail, "user@example.com");
		type(feedback, R.id.editText_contactUs_userComment, "   ");
		assertEquals("Please fill in all fields", toastAfter(() -> click(feedback, R.id.button_contactUs_submit)));
		// None of the four checks may start a screen, show a dialog or close Contact us.
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void profileShowsTheUserAndSignsOut() throws Exception {
		signIn("sam@example.com");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page index 4 is the tab holding the profile views read below.
		main.mViewPager.setCurrentItem(4);
		// A condition that is always true makes waitFor idle the main looper once, so the page
		// switch and its views settle.
		waitFor(() -> true);
		assertEquals("Sam", ((TextView) main.findViewById(R.id.textView_profile_userFirstName)).getText().toString());
		assertEquals("sam@example.com", ((TextView) main.findViewById(R.id.textView_profile_userEmail)).getText().toString());
		assertEquals("3105550170", ((TextView) main.findViewById(R.id.textView_profile_userPhone)).getText().toString());
		View signOut = main.findViewById(R.id.button_profile_signOut);
		assertEquals(View.VISIBLE, signOut.getVisibility());
		signOut.performClick();
		started(Login.class);
		// Signing out must empty the saved login info, drop the session cookie and clear the user
		// in Singleton.
		assertEquals(0, new SessionManager(context).getUserLoginInfo().length());
		assertFalse(singleton.cookieCheck(context));
		assertNull(singleton.getUserInfo());
	}
}
