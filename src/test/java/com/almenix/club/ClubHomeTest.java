/*
 * Tests a club's home and its web pages: a registered member creates and opens a club, an article,
 * a notice and a message are seeded in the backend, and ClubNavActivity's header, latest lists and
 * grid shortcuts are checked. The second test starts the profile, profile edit and message board
 * screens and reads the URL each WebView loads. The started helper pops the next started intent
 * and returns its class name, so each call sees a new one; loaded waits for a WebView's first
 * recorded load.
 */
package com.almenix.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.almenix.R;
import com.almenix.util.ArticleContentActivity;

import org.junit.Test;

import backend.Clubs;
import backend.UserService;

public class ClubHomeTest extends ClubTestBase {
	private static String started(Activity act) {
		return shadowOf(act).getNextStartedActivity().getComponent().getClassName();
	}

	private static String loaded(Activity act) {
		WebView wv = (WebView) act.findViewById(R.id.wv);
		// Pages load asynchronously; until then the shadow records no URL.
		waitFor(() -> shadowOf(wv).getLastLoadedUrl() != null);
		return shadowOf(wv).getLastLoadedUrl();
	}

	@Test
	public void homeShowsHeaderAndLatestLists() {
		String email = newEmail();
		String uid = register(email, "pw");
		String club = "主页会" + System.nanoTime() % 100000;
		createClub(club, true, false);
		assertEquals(ClubNavActivity.class.getName(), openClub(club + " (1)").getComponent().getClassName());
		String cid = app().getCurClubId();
		Clubs.addArticle(cid, uid, "71", "心得一", false);
		int notice = Clubs.addArticle(cid, uid, Clubs.NOTICE_CLASS, "公告一", false);
		int msg = Clubs.addMessage(cid, uid, "留言一");

		ClubNavActivity home = start(ClubNavActivity.class);
		assertEquals(club, text(home, R.id.title));
		assertEquals(email.substring(0, email.indexOf('@')), text(home, R.id.ownername));
		assertEquals("1", text(home, R.id.membernum));
		assertEquals("是", text(home, R.id.canattend));
		ListView lv = list(home, R.id.lvArticle, 2);
		// The notice comes first as row 0, numbered 1; the 心得 article follows with its class
		// label.
		assertEquals("1. 公告一", rowText(lv, 0, R.id.title));
		assertEquals("[投资心得]", rowText(lv, 1, R.id.classname));

		// The home asks for the latest articles twice (first and normal activation) and shows the
		// reply that comes last: let the second one land before switching lists.
		settle(500);
		((RadioButton) home.findViewById(R.id.navRadioNotice)).setChecked(true);
		lv = list(home, R.id.lvArticle, 1);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent read = shadowOf(home).getNextStartedActivity();
		// The url extra ends with the club id and the notice id that addArticle returned.
		assertTrue(read.getStringExtra("url").endsWith("/Club/Club_ArticleContentMini.aspx?accid=" + cid + "&id=" + notice));
		assertTrue(loaded(start(ArticleContentActivity.class, read)).contains("Club_ArticleContentMini.aspx?accid=" + cid));

		((RadioButton) home.findViewById(R.id.navRadioMessage)).setChecked(true);
		ListView msgs = lv;
		// The same list view switches to messages, so the test waits until its first row is the
		// message.
		waitFor(() -> rowText(msgs, 0, R.id.title).equals("1. 留言一"));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The ID extra is the message id as text.
		assertEquals("" + msg, shadowOf(home).getNextStartedActivity().getStringExtra("ID"));

		((GridView) home.findViewById(R.id.gridview_assetoverall)).performItemClick(null, 1, 0);
		assertEquals(ClubMemberListActivity.class.getName(), started(home));
		((GridView) home.findViewById(R.id.gridview_assetmana)).performItemClick(null, 3, 0);
		assertEquals(ClubSharedFundListActivity.class.getName(), started(home));
		// Opening the home recorded the club as the latest one (type 214, seen in type 300).
		waitFor(() -> UserService.preference(uid).contains(club));
	}

	@Test
	public void profileAndMessageBoardPages() {
		register(newEmail(), "pw");
		String club = "页面会" + System.nanoTime() % 100000;
		createClub(club, true, false);
		openClub(club + " (1)");
		String cid = app().getCurClubId();

		ClubInforActivity infor = start(ClubInforActivity.class);
		assertTrue(loaded(infor).contains("mobile/Club_Infor.aspx?accid=" + cid));
		// In the profile, item 103 starts the edit screen; in the notes screen, item 104 loads the
		// add page into the same WebView.
		shadowOf(infor).clickMenuItem(103);
		Intent edit = shadowOf(infor).getNextStartedActivity();
		assertTrue(loaded(start(ClubInforEditActivity.class, edit)).contains("mobile/Club_InforMana.aspx?accid=" + cid));

		ClubNotesActivity notes = start(ClubNotesActivity.class);
		assertTrue(loaded(notes).contains("mobile/Club_NotesList.aspx?accid=" + cid));
		shadowOf(notes).clickMenuItem(104);
		assertTrue(loaded(notes).contains("mobile/Club_NoteAdd.aspx?accid=" + cid));
	}
}
