/*
 * Checks the invite flow: InvitationFriendActivity hosts InviteOwnerActivity and
 * InviteDriverActivity as tabs, and each invite screen validates a phone number, sends it to the
 * backend and finishes on success. Every test starts from a fresh backend and a logged-in owner,
 * and builds the host first so that hosted() can make it the parent of an invite screen, as the
 * tab would. The Contacts provider is registered only in the contact-picking test; it serves one
 * contact and its number so that the picked result can fill the number field.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Invite friends, the two hosted invite screens and the contacts picker. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	/** The phone's contacts: one contact, 李四, with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Phone-number queries are matched by URI prefix; any other query is treated as the
			// contact lookup and returns the single row with _id 7.
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
				// The number row comes back only when the selection argument is that same _id, so
				// the screen must pass the picked contact's id; any other id yields an empty
				// cursor.
				if ("7".equals(args[0])) {
					phones.addRow(new Object[] { "138 0013 9999" });
				}
				return phones;
			}
			MatrixCursor contact = new MatrixCursor(new String[] { "_id", "display_name" });
			contact.addRow(new Object[] { "7", "李四" });
			return contact;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * The tab host, rebuilt before each test and used as the parent by hosted().
	 */
	private InvitationFriendActivity host;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		// Login comes before the host is built, so every screen in these tests sees an owner.
		TestSupport.loginOwner();
		host = Robolectric.buildActivity(InvitationFriendActivity.class).setup().get();
	}

	/** The invite screen as the tab would host it. */
	private <T extends Activity> T hosted(Class<T> screen) {
		// The parent is set on the not-yet-created activity so that getParent() already returns
		// the host during the create and resume that setup() runs.
		ActivityController<T> c = Robolectric.buildActivity(screen);
		shadowOf(c.get()).setParent(host);
		return c.setup().get();
	}

	private static Intent tabIntent(TabHost tabs) {
		// The current tab spec is itself shadowed; extracting its ShadowTabSpec exposes the intent
		// the tab would launch.
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	@Test
	public void theTabsHostTheOwnerAndTheDriverInvitations() {
		assertEquals("邀请好友", ((TextView) host.findViewById(R.id.title)).getText().toString());
		TabHost tabs = host.getTabHost();
		assertEquals(InviteOwnerActivity.class.getName(), tabIntent(tabs).getComponent().getClassName());
		// The second radio button switches the current tab to the driver invitation.
		host.findViewById(R.id.radio_button2).performClick();
		assertEquals(InviteDriverActivity.class.getName(), tabIntent(tabs).getComponent().getClassName());
		host.findViewById(R.id.back).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void aPickedContactIsInvitedAsOwner() {
		// Registered under the contacts authority, so both the picked contact and the phone query
		// below resolve to Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		InviteOwnerActivity owner = hosted(InviteOwnerActivity.class);
		owner.findViewById(R.id.search_contants).performClick();
		Intent pick = shadowOf(owner).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The result URI ends in 7, the provider's only id, which leads to the number row; the
		// field shows the number as the provider stores it, spaces included.
		shadowOf(owner).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("138 0013 9999", ((EditText) owner.findViewById(R.id.edit_num)).getText().toString());
		owner.findViewById(R.id.invite_button).performClick();
		// The screen finishing is the sign that the invitation succeeded.
		TestSupport.waitFor(() -> owner.isFinishing());
		assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDriverIsInvitedOnce() {
		InviteDriverActivity driver = hosted(InviteDriverActivity.class);
		assertTrue(((TextView) driver.findViewById(R.id.tishi)).getText().toString().contains("车主"));
		((EditText) driver.findViewById(R.id.edit_num)).setText("13700137000");
		driver.findViewById(R.id.invite_button).performClick();
		TestSupport.waitFor(() -> driver.isFinishing());
		assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());

		// A second invitation of the same number is refused by the backend, so the screen shows
		// the refusal and stays open.
		InviteDriverActivity again = hosted(InviteDriverActivity.class);
		((EditText) again.findViewById(R.id.edit_num)).setText("13700137000");
		again.findViewById(R.id.invite_button).performClick();
		TestSupport.waitFor(() -> "该号码已被邀请".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void anInvalidNumberIsNotSent() {
		InviteOwnerActivity owner = hosted(InviteOwnerActivity.class);
		// An empty field and then a too-short number are rejected locally, so their toasts are
		// read without waiting; only the well-formed number reaches the backend, which refuses it
		// as already registered.
		owner.findViewById(R.id.invite_button).performClick();
		assertEquals("请填写好友手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) owner.findViewById(R.id.edit_num)).setText("2380013");
		owner.findViewById(R.id.invite_button).performClick();
		assertEquals("手机号码有误", ShadowToast.getTextOfLatestToast());
		((EditText) owner.findViewById(R.id.edit_num)).setText("13900000101");
		owner.findViewById(R.id.invite_button).performClick();
		TestSupport.waitFor(() -> "该号码已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(owner.isFinishing());
	}
}
