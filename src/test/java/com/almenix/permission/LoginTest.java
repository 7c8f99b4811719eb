/*
 * Tests logging in and registering. It covers the inline login form on the list screens, the login
 * screen's empty-field check and remembered e-mail, and the register screen's checks. Each test
 * first makes an account with register, then clears the user with setUserInfor(null), so every
 * login starts from a logged-out app; an empty UserId marks that state.
 */
package com.almenix.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.almenix.AppTestBase;
import com.almenix.NavMainActivity;
import com.almenix.R;
import com.almenix.club.CB_MyListActivity;
import com.almenix.fund.FundListActivity;
import com.almenix.rank.RankFundListActivity;
import com.almenix.security.InvestmentListActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {
	/** A registered user, then logged out again. */
	private static String registeredEmail() {
		String email = newEmail();
		register(email, "secret1");
		app().setUserInfor(null);
		return email;
	}

	private static void inlineLogin(Activity act, String email, String pass) {
		// The inline form must be visible before typing, so a screen that skips it for a
		// logged-out user fails here.
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_login).getVisibility());
		type(act, R.id.username_edit, email);
		type(act, R.id.password_edit, pass);
		click(act, R.id.login);
	}

	@Test
	public void inlineLoginOnEveryListScreen() {
		String email = registeredEmail();
		Class<?>[] screens = { NavMainActivity.class, FundListActivity.class, CB_MyListActivity.class,
				RankFundListActivity.class, InvestmentListActivity.class };
		for (Class<?> cls : screens) {
			// The previous screen's login is undone, so each screen shows its form again.
			app().setUserInfor(null);
			@SuppressWarnings("unchecked")
			Activity act = start((Class<Activity>) cls);
			inlineLogin(act, email, "secret1");
			waitFor(() -> act.findViewById(R.id.ly_login).getVisibility() == View.GONE);
			// The screen's class name is the assertion message, telling which screen did not
			// switch to its logged-in layout.
			assertEquals(cls.getSimpleName(), View.VISIBLE, act.findViewById(R.id.ly_logined).getVisibility());
			assertEquals(email, app().UserEmail());
		}
	}

	@Test
	public void inlineLoginWithWrongPasswordStaysLoggedOut() {
		String email = registeredEmail();
		NavMainActivity act = start(NavMainActivity.class);
		inlineLogin(act, email, "wrong");
		waitForToast("用户邮箱或者密码错误，请重新再试！");
		assertEquals(View.VISIBLE, act.findViewById(R.id.ly_login).getVisibility());
		assertEquals("", app().UserId());
	}

	@Test
	public void loginScreenChecksAndRemembersAccount() {
		String email = registeredEmail();
		LoginActivity act = start(LoginActivity.class);
		// With both fields empty, the e-mail check answers first.
		click(act, R.id.login);
		waitForToast("登录邮箱不能为空！");

		type(act, R.id.username_edit, email);
		type(act, R.id.password_edit, "secret1");
		((android.widget.CheckBox) act.findViewById(R.id.auto_save_email)).setChecked(true);
		((android.widget.CheckBox) act.findViewById(R.id.auto_save_pass)).setChecked(false);
		// The e-mail is remembered but the password is not. Afterwards the AppConfig preferences
		// hold no UserPass, and a new login screen is prefilled with the e-mail only.
		click(act, R.id.login);
		waitFor(act::isFinishing);
		assertEquals(email, app().UserEmail());
		assertFalse(app().getSharedPreferences("AppConfig", 0).contains("UserPass"));

		LoginActivity again = start(LoginActivity.class);
		assertEquals(email, text(again, R.id.username_edit));
		assertEquals("", text(again, R.id.password_edit));
		assertTrue(((android.widget.CheckBox) again.findViewById(R.id.auto_save_email)).isChecked());
	}

	@Test
	public void registerChecksInputAndTakenEmail() {
		RegisterActivity act = start(RegisterActivity.class);
		// One message covers both an empty and a malformed e-mail.
		type(act, R.id.username_edit, "not-an-email");
		click(act, R.id.register);
		waitForToast("登录邮箱不能为空，且必须为Email格式！");

		String email = newEmail();
		type(act, R.id.username_edit, email);
		type(act, R.id.password_edit, "abc");
		// The passwords abc and abd differ, so the confirmation check refuses.
		type(act, R.id.password_edit2, "abd");
		click(act, R.id.register);
		waitForToast("登录密码和确认密码不相等，请修改密码！");

		register(email, "abc");
		assertEquals(email, app().UserEmail());
		app().setUserInfor(null);
		// Registering the same e-mail again after logging out must be refused and leave no user
		// logged in.
		RegisterActivity taken = start(RegisterActivity.class);
		type(taken, R.id.username_edit, email);
		type(taken, R.id.password_edit, "xyz");
		type(taken, R.id.password_edit2, "xyz");
		click(taken, R.id.register);
		waitForToast("用户邮箱已经被注册，请使用其他邮箱地址！");
		assertEquals("", app().UserId());
	}
}
