/*
 * Runs the app as a plain program rather than as part of the test suite. main brings up the
 * backend, runs the nested Robolectric class through JUnitCore, prints any failure traces and
 * exits with 1 on failure. The nested class moves from the launch screen to the main screen by
 * pumping the main looper, printing each screen's visible text.
 */
package com.almenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The README's start command: starts the backend replacement, then runs the app under Robolectric
 * (its host here) from LaunchActivity until NavMainActivity shows, printing each screen that opens
 * with its title and visible texts.
 */
public class Start {
	public static void main(String[] args) throws Exception {
		BackendServer.start();
		Result r = JUnitCore.runClasses(Run.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void launch() throws Exception {
			Activity act = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			print(act);
			Intent next = null;
			// Polls up to 500 times at 20 ms, about ten seconds, idling the looper each round so
			// the launch screen's posted work can start the next screen.
			for (int i = 0; i < 500 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(act).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next == null)
				throw new AssertionError("LaunchActivity opened no screen");
			Activity main = Robolectric.buildActivity(NavMainActivity.class, next).setup().get();
			// A fixed 100 rounds of 20 ms, about two seconds, give the main screen's loads time to
			// fill its views before printing.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			print(main);
		}

		private static void print(Activity act) {
			List<String> texts = new ArrayList<String>();
			collect(act.getWindow().getDecorView(), texts);
			System.out.println("== " + act.getClass().getSimpleName() + ": " + act.getTitle());
			for (String t : texts)
				System.out.println("   " + t);
		}

		private static void collect(View v, List<String> out) {
			// An invisible or gone view hides its whole subtree, so its children are never
			// visited.
			if (v.getVisibility() != View.VISIBLE)
				return;
			if (v instanceof TextView && ((TextView) v).getText().length() > 0)
				out.add(((TextView) v).getText().toString());
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
