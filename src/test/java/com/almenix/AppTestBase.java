/*
 * Base class for the app's Robolectric tests. A class-level hook starts the backend, and static
 * helpers start activities, type into and click views, and register fresh users. HTTP replies
 * arrive on pool threads, so every check that depends on them goes through waitFor. waitFor idles
 * the main looper and polls until a condition holds or 15 s pass.
 */
package com.almenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Runs the app's screens under Robolectric against the backend replacement, started in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	private static int sSeq = 0;

	@BeforeClass
	public static void startBackend() throws Exception {
		BackendServer.start();
	}

	/** An e-mail no other test has used in this run. */
	protected static String newEmail() {
		return "u" + System.nanoTime() + "_" + (sSeq++) + "@test.com";
	}

	protected static AlmeNixApp app() {
		return (AlmeNixApp) org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Registers a new user through RegisterActivity; the app is then logged in as that user. */
	protected static String register(String email, String pass) {
		ShadowToast.reset(); // a toast of an earlier register must not count as this one's
		Activity reg = start(com.almenix.permission.RegisterActivity.class);
		type(reg, R.id.username_edit, email);
		type(reg, R.id.password_edit, pass);
		type(reg, R.id.password_edit2, pass);
		click(reg, R.id.register);
		waitForToast("注册成功！");
		return app().UserId();
	}

	/** The website records a buy of 1000 浦发银行 at 7.80 (now 7.92): a fund of 10000 gets NAV 1.012. */
	protected static void buyShares(String fid) {
		backend.Funds.Fund f = backend.Funds.fund(fid);
		backend.Funds.Position p = new backend.Funds.Position();
		p.id = backend.Funds.newId();
		p.ticker = "SH600000";
		p.share = 1000;
		p.price = 7.80;
		f.positions.add(p);
		// Worked example: cash drops by 1000 × 7.80 = 7800, leaving 2200 of 10000. At 7.92 the
		// shares are worth 7920, so the fund holds 10120, and 10120 / 10000 gives a NAV of 1.012.
		f.cash -= 7800;
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setClass overwrites the intent's target with cls, so callers can pass an intent captured
		// from another screen and keep its extras.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		// setup drives create, start, post-create, resume and visible, so the returned activity is
		// already on screen.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** Idles the main looper until cond holds, as the HTTP replies come back on pool threads. */
	protected static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting", cond.getAsBoolean());
	}

	/** Idles the main looper for ms, so that replies still under way (a screen may ask twice) are handled. */
	protected static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Reuses waitFor with a condition that turns true only when the time is up, so the looper
		// keeps being idled the whole time.
		waitFor(() -> System.currentTimeMillis() >= end);
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next activity the screen started, waiting for it. */
	protected static Intent waitForStarted(Activity act) {
		final Intent[] got = new Intent[1];
		// Each poll consumes the next started intent. The first non-null one is stored in the
		// array, which the lambda can write to.
		waitFor(() -> (got[0] = shadowOf(act).getNextStartedActivity()) != null);
		return got[0];
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	protected static void type(Activity act, int id, String value) {
		((TextView) act.findViewById(id)).setText(value);
	}

	protected static void click(Activity act, int id) {
		View v = act.findViewById(id);
		// performClick returns false when the view has no click listener, so clicking a view
		// without a handler fails the test.
		assertTrue(v.performClick());
	}
}
