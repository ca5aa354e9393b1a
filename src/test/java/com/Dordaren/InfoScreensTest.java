/*
 * Opens the informational screens the way a user reaches them: from links on RegisterUser and
 * About, from MainActivity's options menu, or directly. It checks the text they show and where
 * their links lead, fetching pages from the local backend to compare. A screen reached by a click
 * is built from the intent that the click started, taken with AccountTest's started helper.
 */
package com.Dordaren;

import static com.Dordaren.AccountTest.click;
import static com.Dordaren.AccountTest.started;
import static com.Dordaren.AccountTest.toastAfter;
import static com.Dordaren.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.Dordaren.introduction.IntroActivity;
import com.Dordaren.utilities.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The terms and privacy pages, the introduction, Contact us, About and Licenses. */
public class InfoScreensTest extends AppTestBase {

	/**
	 * The id must name a TextView, whose text is returned as a String.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Signs in, then starts the app as the launcher does: Login goes on to MainActivity. */
	MainActivity signedInApp(String email) throws Exception {
		signIn(email);
		// show_intro is saved as false before Login runs, so the saved login takes Login straight
		// to MainActivity. That activity is then built from the intent Login started.
		new SessionManager(context).saveShowIntro("show_intro", false);
		Robolectric.buildActivity(Login.class).setup();
		return Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
	}

	@Test
	public void termsAndPrivacyLinksShowTheirPages() throws Exception {
		Activity register = Robolectric.buildActivity(RegisterUser.class).setup().get();
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		// Each row holds the screen with the link, the link's id, the expected action bar title
		// and the page path under URL_ROOT; both screens are built before the loop.
		Object[][] links = {{register, R.id.textView_registerUser_termsOfUse, "Terms of Use", "/terms.html"},
				{about, R.id.textView_about_privacyPolicy, "Privacy Policy", "/privacy.html"},
				{about, R.id.textView_about_termsOfUse, "Terms of Use", "/terms.html"}};
		for (Object[] link : links) {
			click((Activity) link[0], (Integer) link[1]);
			Activity page = Robolectric.buildActivity(TermsOfUseAndPrivacyPolicy.class, started(TermsOfUseAndPrivacyPolicy.class)).setup().get();
			assertEquals(link[2], page.getActionBar().getTitle());
			String url = shadowOf((WebView) page.findViewById(R.id.webView_termsOfUseAndPrivacyPolicy)).getLastLoadedUrl();
			assertEquals(singleton.URL_ROOT + link[3], url);
			// Fetching the same URL checks that the backend serves a page whose h2 heading matches
			// the title.
			assertTrue(new JSONParser(context).getStringFromUrl(url).contains("<h2>" + link[2] + "</h2>"));
		}
	}

	@Test
	public void introductionShowsTwoPagesThenOpensTheApp() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		assertEquals("1 of 2", text(intro, R.id.textView_intro_pageNumber));
		// On the first page the skip view is invisible, and clicking it starts nothing.
		assertEquals(View.INVISIBLE, intro.findViewById(R.id.textView_intro_skip).getVisibility());
		click(intro, R.id.textView_intro_skip);
		assertNull(shadowOf(intro).getNextStartedActivity());
		((android.support.v4.view.ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("2 of 2", text(intro, R.id.textView_intro_pageNumber));
		// On the last page the same view reads Finish and is visible. Clicking it opens
		// MainActivity, finishes the introduction and records it as seen.
		assertEquals("Finish", text(intro, R.id.textView_intro_skip));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.textView_intro_skip).getVisibility());
		click(intro, R.id.textView_intro_skip);
		started(MainActivity.class);
		assertTrue(intro.isFinishing());
		assertFalse(new SessionManager(context).getShowIntro());
		// seen before: back leaves it for the app too
		IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Once the introduction has been seen, back also starts MainActivity and finishes the
		// introduction.
		again.onBackPressed();
		started(MainActivity.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void contactUsSendsPrefilledFeedback() throws Exception {
		MainActivity main = signedInApp("user@example.com");
		// clickMenuItem passes that item id to the activity's options-item handling directly.
		shadowOf(main).clickMenuItem(R.id.action_contactUs);
		final Feedback feedback = Robolectric.buildActivity(Feedback.class, started(Feedback.class)).setup().get();
		// The name and email come prefilled from the signed-in user's info.
		assertEquals("Pat Lee", text(feedback, R.id.editText_contactUs_userName));
		assertEquals("user@example.com", text(feedback, R.id.editText_contactUs_userEmail));
		type(feedback, R.id.editText_contactUs_userComment, "The wait at Sky Tower was right on.");
		assertEquals("Thanks for your feedback!", toastAfter(() -> click(feedback, R.id.button_contactUs_submit)));
		// A sent comment closes the screen after the thanks toast.
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndItsLinks() throws Exception {
		MainActivity main = signedInApp("sam@example.com");
		shadowOf(main).clickMenuItem(R.id.action_about);
		About about = Robolectric.buildActivity(About.class, started(About.class)).setup().get();
		assertEquals("Version 1.01.2", text(about, R.id.textView_about_version));
		assertEquals("Send us feedback", text(about, R.id.textView_about_feedback));
		assertEquals("Licenses", text(about, R.id.textView_about_licenses));
		assertEquals("Terms of Use", text(about, R.id.textView_about_termsOfUse));
		assertEquals("Privacy Policy", text(about, R.id.textView_about_privacyPolicy));
		// The feedback link opens Contact us directly, without going through MainActivity's menu.
		click(about, R.id.textView_about_feedback);
		started(Feedback.class);
	}

	@Test
	public void licensesLinkShowsTheLicences() throws Exception {
		About about = Robolectric.buildActivity(About.class).setup().get();
		click(about, R.id.textView_about_licenses);
		Licenses licenses = Robolectric.buildActivity(Licenses.class, started(Licenses.class)).setup().get();
		// The text is read from the first child of the first child of the content view, so this
		// depends on the layout keeping that TextView in that place.
		View root = licenses.findViewById(android.R.id.content);
		String shown = ((TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) root).getChildAt(0)).getChildAt(0)).getText().toString();
		assertTrue(shown.contains("Facebook SDK for Android"));
		assertTrue(shown.contains("Apache License, Version 2.0"));
	}
}
