/*
 * Exercises the account screens against the backend: logging in, local input checks, server
 * refusals, registering a new phone, and resetting a forgotten password with the SMS code the
 * backend issued. Each test starts with a reseeded backend and a fresh login screen. Local checks
 * show their toast at once, while anything sent to the backend is awaited with waitFor.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.db.LogisticsDBHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Login, register, forgotten password, and the refusals they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String NEW_PHONE = "13700000001";
	private BackendServer backend;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void loginStoresTheUserAndTellsTheApp() {
		logIn(TestSupport.OWNER_PHONE, TestSupport.OWNER_PASSWORD);
		TestSupport.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张先生", LogisticsDBHelper.getInstance(login).selectUserInfo().getName());
		List<String> sent = new ArrayList<>();
		// Collects the receiverString extra of every broadcast the app sent; the result must be
		// exactly these four, in this order, with nothing else broadcast.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent.add(intent.getStringExtra("receiverString"));
		}
		assertEquals(Arrays.asList("updateWaitOrderList", "updateOnpressOrderList", "updateHistoryOrder", "loginSuccess"), sent);
	}

	@Test
	public void loginRefusesBadInputAndAWrongPassword() {
		// A refused attempt leaves the screen open, so the same activity takes each next attempt.
		// The first three are refused before any request, in this order: empty phone, a ten-digit
		// phone, then empty password.
		logIn("", "");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		logIn("1380013800", "");
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		logIn(TestSupport.OWNER_PHONE, "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		// Only a wrong password reaches the backend, so its toast has to be waited for, and no
		// user may be stored afterwards.
		logIn(TestSupport.OWNER_PHONE, "654321");
		TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(LogisticsDBHelper.getInstance(login).selectUserInfo());
	}

	@Test
	public void registerFromLoginThenLogInWithTheNewAccount() {
		RegisterActivity register = openRegister();
		assertEquals("验证码已下发到您的手机，请注意查收", ShadowToast.getTextOfLatestToast());
		// Reads back the SMS code the backend issued to the new phone when the code button was
		// pressed, with 1 as the second argument.
		fill(register, R.id.code, backend.lastCode(NEW_PHONE, 1));
		fill(register, R.id.password, "abc123");
		fill(register, R.id.password_agin, "abc123");
		fill(register, R.id.tuiguang_code, TestSupport.OWNER_PHONE);
		register.findViewById(R.id.register).performClick();
		TestSupport.waitFor(register::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The new account must then log in and become the stored user.
		logIn(NEW_PHONE, "abc123");
		TestSupport.waitFor(login::isFinishing);
		assertEquals(NEW_PHONE, LogisticsDBHelper.getInstance(login).selectUserInfo().getPhone());
	}

	@Test
	public void registerRefusesMismatchedPasswordsAndAWrongCode() {
		RegisterActivity register = openRegister();
		// Appending a digit makes the code wrong, but the mismatched passwords are refused first,
		// locally and without waiting.
		fill(register, R.id.code, backend.lastCode(NEW_PHONE, 1) + "9");
		fill(register, R.id.password, "abc123");
		fill(register, R.id.password_agin, "abc124");
		register.findViewById(R.id.register).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		fill(register, R.id.password_agin, "abc123");
		register.findViewById(R.id.register).performClick();
		// With the passwords matching, the request goes out and only the backend's answer refuses
		// it, which leaves registration open.
		TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() {
		login.findViewById(R.id.forget_password).performClick();
		ForgetPasswordActivity forget = Robolectric
				.buildActivity(ForgetPasswordActivity.class, TestSupport.started(login, ForgetPasswordActivity.class)).setup().get();
		fill(forget, R.id.phone_num, TestSupport.OWNER_PHONE);
		Button getCode = (Button) forget.findViewById(R.id.get_code);
		getCode.performClick();
		// The code button is disabled once its countdown starts, showing 59 seconds at first;
		// sixty simulated seconds later it is enabled again with the retry label.
		TestSupport.waitFor(() -> !getCode.isEnabled());
		assertEquals("59秒后重新获取", getCode.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(getCode.isEnabled());
		assertEquals("重新获取", getCode.getText().toString());

		// Reads the reset code with 2 as the second argument; after the reset, the new password
		// must work for login.
		fill(forget, R.id.code, backend.lastCode(TestSupport.OWNER_PHONE, 2));
		fill(forget, R.id.password, "newpw8");
		forget.findViewById(R.id.sure).performClick();
		TestSupport.waitFor(forget::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		logIn(TestSupport.OWNER_PHONE, "newpw8");
		TestSupport.waitFor(login::isFinishing);
	}

	/** Opens registration from login, fills the new phone and asks for its code. */
	private RegisterActivity openRegister() {
		login.findViewById(R.id.register).performClick();
		RegisterActivity register = Robolectric
				.buildActivity(RegisterActivity.class, TestSupport.started(login, RegisterActivity.class)).setup().get();
		fill(register, R.id.phone_num, NEW_PHONE);
		Button getCode = (Button) register.findViewById(R.id.get_code);
		getCode.performClick();
		// Waiting for the button to disable makes sure the code was requested before the caller
		// reads it from the backend.
		TestSupport.waitFor(() -> !getCode.isEnabled());
		return register;
	}

	private void logIn(String phone, String password) {
		fill(login, R.id.phone_num, phone);
		fill(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
	}

	static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
