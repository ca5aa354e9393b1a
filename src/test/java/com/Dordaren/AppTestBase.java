package com.Dordaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.Dordaren.utilities.SessionManager;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/**
 * Runs each test against the backend replacement, started once on a free local port, with the
 * app's shared state back at its defaults and nobody signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static BackendServer server;
	Singleton singleton;
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		singleton = Singleton.getInstance();
		singleton.URL_ROOT = "http://127.0.0.1:" + server.getPort();
		singleton.clearAppData();
		singleton.setUserInfo(null);
	}

	/** Runs the main looper until the condition holds; the app's AsyncTasks work on their own threads. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Signs in through the app's own parser and session, as Login does, keeping the session cookie. */
	JSONObject signIn(String email) throws Exception {
		JSONObject result = new JSONParser(context).getJSONFromUrl(singleton.URL_ROOT
				+ "/data/signin.php", "signin_email=" + email + "&signin_password=password").getJSONObject("result");
		singleton.setUserInfo(result);
		new SessionManager(context).saveUserLoginInfo("userInfo", result);
		return result;
	}
}
