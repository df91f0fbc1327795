/*
 * Drives the settings screen and the screens it opens, against the test backend with the owner
 * already logged in. Each test clicks an entry on the shared SettingActivity, builds the screen it
 * started from the recorded intent through open, fills fields with AccountTest.fill and then
 * checks toasts, the locally stored user row and the intents started. Steps that need a server
 * reply finish later, so those checks sit inside TestSupport.waitFor rather than right after the
 * click, while local validation is asserted at once.
 */
package com.drabebex.logistics.activity;

import static com.drabebex.logistics.activity.AccountTest.fill;
import static com.drabebex.logistics.activity.UserCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.db.LogisticsDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: modify password, feedback, about us, update check, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Rebuilt in setUp for every test; the logout test replaces it with a settings screen started
	 * from a user center, so that center sees the logout.
	 */
	private SettingActivity setting;

	@Before
	public void setUp() throws Exception {
		// The backend and the owner login come first, so the activity built next already has a
		// logged-in user.
		TestSupport.backend();
		TestSupport.loginOwner();
		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void modifiedPasswordLogsOutAndTheNewOneLogsIn() {
		ModifyPasswordActivity modify = open(R.id.modify_password, ModifyPasswordActivity.class);
		fill(modify, R.id.old_password, TestSupport.OWNER_PASSWORD);
		fill(modify, R.id.new_password, "abc123");
		fill(modify, R.id.new_password_agin, "abc123");
		modify.findViewById(R.id.sure).performClick();
		// Waits for both screens to finish, because a successful change closes the settings screen
		// as well as the form.
		TestSupport.waitFor(() -> modify.isFinishing() && setting.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// No stored user row shows the password change also logged the owner out locally.
		assertNull(LogisticsDBHelper.getInstance(setting).selectUserInfo());
		// Logging in with the new password confirms the server kept the change, not just the local
		// logout.
		TestSupport.login(TestSupport.OWNER_PHONE, "abc123");
	}

	@Test
	public void modifyPasswordRefusesAMismatchAndAWrongOldPassword() {
		ModifyPasswordActivity modify = open(R.id.modify_password, ModifyPasswordActivity.class);
		// The old password is wrong here, but the mismatch check runs first and needs no reply, so
		// its toast is asserted without waiting.
		fill(modify, R.id.old_password, "000000");
		fill(modify, R.id.new_password, "abc123");
		fill(modify, R.id.new_password_agin, "abc124");
		modify.findViewById(R.id.sure).performClick();
		assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		fill(modify, R.id.new_password_agin, "abc123");
		modify.findViewById(R.id.sure).performClick();
		// Once the confirmation matches, the request reaches the server, whose refusal arrives
		// asynchronously.
		TestSupport.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());
		// The owner, user id 1, is still stored locally, so a refused change does not log out.
		assertEquals(1, LogisticsDBHelper.getInstance(setting).selectUserInfo().getUserId());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		FeadBackActivity feedback = open(R.id.feadback, FeadBackActivity.class);
		// Sending with empty content is refused locally, before any request.
		feedback.findViewById(R.id.top_right).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		fill(feedback, R.id.content, "希望增加冷藏车筛选");
		feedback.findViewById(R.id.top_right).performClick();
		TestSupport.waitFor(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsShowsNameAndVersion() {
		AboutUsActivity about = open(R.id.about_us, AboutUsActivity.class);
		assertEquals("物流货主", text(about, R.id.name));
		assertEquals("版本 1.0", text(about, R.id.content));
		about.findViewById(R.id.back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void updateCheckOffersTheNewVersionOrSaysItIsLatest() {
		setting.findViewById(R.id.update).performClick();
		// Polls for both the dialog and its update2 button, since the dialog appears only after
		// the version reply.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update2) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.update2).performClick();
		// Clicking the update button dismisses the dialog before starting the download intent.
		assertFalse(dialog.isShowing());
		Intent browser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.logistics.example:8888/upload/logistics-2.0.apk", browser.getDataString());

		// Sets the installed version to the one named in the download address above, so the next
		// check finds nothing newer.
		shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionName = "2.0";
		setting.findViewById(R.id.update).performClick();
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logoutFromTheUserCenterClearsIt() {
		// The center waits for its profile to load first, so clearing the name later is a visible
		// change.
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		TestSupport.waitFor(() -> text(center, R.id.name).equals("张先生"));
		center.findViewById(R.id.setting).performClick();
		// The settings screen is built from the intent the center started, tying it to that
		// center.
		setting = Robolectric.buildActivity(SettingActivity.class, TestSupport.started(center, SettingActivity.class)).setup().get();
		setting.findViewById(R.id.logout).performClick();
		// Waits until the settings screen closes and the center has blanked the name.
		TestSupport.waitFor(() -> setting.isFinishing() && text(center, R.id.name).isEmpty());
		assertEquals("", text(center, R.id.jifen));
		assertEquals("未认证", text(center, R.id.renzheng_status));
		assertNull(LogisticsDBHelper.getInstance(center).selectUserInfo());
		// After logout the favourites entry redirects to login, while system notifications still
		// open without a user.
		center.findViewById(R.id.fav_mine).performClick();
		TestSupport.started(center, LoginActivity.class);
		center.findViewById(R.id.sys_notification).performClick();
		TestSupport.started(center, SystemNotificationActivity.class);
	}

	/**
	 * Clicks the entry on the settings screen, asserts it started the given screen and builds that
	 * screen from the same intent.
	 */
	private <T extends BaseActivity> T open(int entry, Class<T> screen) {
		setting.findViewById(entry).performClick();
		return Robolectric.buildActivity(screen, TestSupport.started(setting, screen)).setup().get();
	}
}
