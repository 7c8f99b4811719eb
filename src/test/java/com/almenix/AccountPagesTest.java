/*
 * Runs the account screens against the in-process backend. The account menu item is refused until
 * a user has registered, and each account web page is checked for the user id and access code in
 * its query. The two profile tests type into UserBaseInforEditDlg, click OK and wait for the
 * result toast. The save test then reopens the dialog to see which values the backend kept.
 */
package com.almenix;

import static com.almenix.WebCheck.assertLoads;
import static com.almenix.WebCheck.openTab;
import static com.almenix.WebCheck.tabLabel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.almenix.permission.MemberInfor;
import com.almenix.permission.UserBaseInforEditDlg;
import com.almenix.permission.UserInforFrameActivity;
import com.almenix.permission.UserInforWebActivity;
import com.almenix.permission.UserLoginWebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountPagesTest extends AppTestBase {
	@Test
	public void accountPagesLoadWithUidAndAccessCode() {
		NavMainActivity nav = start(NavMainActivity.class);
		// Before register is called in this test, the menu item only shows a toast and starts
		// nothing.
		shadowOf(nav).clickMenuItem(103);
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(nav).getNextStartedActivity());

		String uid = register(newEmail(), "pw123");
		// The access code is read after register, because register leaves the app logged in as the
		// new user.
		String code = "acccode=" + app().getMemberInfor().AccessCode;
		nav = start(NavMainActivity.class);
		shadowOf(nav).clickMenuItem(103);
		Intent it = shadowOf(nav).getNextStartedActivity();
		assertEquals(UserInforWebActivity.class.getName(), it.getComponent().getClassName());
		assertLoads(start(UserInforWebActivity.class, it), "mobile/User_Infor.aspx", "uid=" + uid + "&" + code);

		UserInforFrameActivity frame = start(UserInforFrameActivity.class);
		assertEquals("基本信息 登录帐号 登录密码 分享设置", tabLabel(frame, "base") + " " + tabLabel(frame, "acc")
				+ " " + tabLabel(frame, "pass") + " " + tabLabel(frame, "share"));
		assertTrue(openTab(frame, "acc") instanceof UserLoginWebActivity);
		assertLoads(openTab(frame, "acc"), "mobile/User_LoginAccount.aspx", "uid=" + uid + "&" + code);
		assertLoads(openTab(frame, "pass"), "mobile/User_PassEdit.aspx", code);
		assertLoads(openTab(frame, "share"), "mobile/User_ShareSettings.aspx", code);
	}

	@Test
	public void profileDialogFillsEachBoxAndSaves() {
		String email = newEmail();
		register(email, "pw123");
		UserBaseInforEditDlg dlg = start(UserBaseInforEditDlg.class);
		waitFor(() -> text(dlg, R.id.edit_email).equals(email));
		assertEquals(email.substring(0, email.indexOf('@')), text(dlg, R.id.edit_title));
		assertEquals("", text(dlg, R.id.edit_phone));

		String email2 = newEmail();
		type(dlg, R.id.edit_title, "老王");
		type(dlg, R.id.edit_email, email2);
		type(dlg, R.id.edit_phone, "010-1234");
		type(dlg, R.id.edit_qq, "12345");
		// The angle brackets and spaces check that the address comes back unchanged after the save
		// and reload.
		type(dlg, R.id.edit_address, "北京 <东城>");
		click(dlg, R.id.btn_ok);
		waitForToast("保存成功！");
		assertTrue(dlg.isFinishing());
		MemberInfor me = app().getMemberInfor();
		assertEquals("老王 " + email2 + " 010-1234", me.Name + " " + me.Email + " " + me.Phone);

		// The service kept it: a new screen shows each saved value in its own box.
		me.Phone = me.Address = "";
		UserBaseInforEditDlg again = start(UserBaseInforEditDlg.class);
		waitFor(() -> text(again, R.id.edit_phone).equals("010-1234"));
		assertEquals("北京 <东城>", text(again, R.id.edit_address));
		assertEquals(email2, text(again, R.id.edit_email));
		assertEquals("", text(again, R.id.edit_mobile));
	}

	@Test
	public void profileSaveRejectsATakenOrMalformedEmail() {
		String taken = newEmail();
		register(taken, "pw123");
		register(newEmail(), "pw123");
		UserBaseInforEditDlg dlg = start(UserBaseInforEditDlg.class);
		waitFor(() -> !text(dlg, R.id.edit_email).isEmpty());
		// The taken address in upper case must still be rejected, so the e-mail check ignores
		// case.
		type(dlg, R.id.edit_email, taken.toUpperCase());
		click(dlg, R.id.btn_ok);
		waitForToast("该邮箱已经被其他用户使用，请使用其他邮箱地址！");
		type(dlg, R.id.edit_email, "no-at-sign");
		click(dlg, R.id.btn_ok);
		waitForToast("邮箱必须为Email格式！");
		// Neither rejection closes the dialog.
		assertFalse(dlg.isFinishing());
	}
}
