/*
 * Covers the user center with the owner logged in: its profile figures and entries, a head image
 * picked from the album, and certification through row editing. setUp waits until the profile
 * reply fills the name, so every test starts from a loaded center. The controller is kept so the
 * certification test can pause and resume the center to make it reload. Sub-screens are built from
 * the intents the center or certification screen recorded, and their results are passed back with
 * receiveResult; text is shared with other tests in this package.
 */
package com.drabebex.logistics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;
import com.drabebex.logistics.bean.UserInfo;
import com.drabebex.logistics.myview.DragListView;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user center, the user info with a new head image, and certification. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	/**
	 * Base64 image bytes served as the picked photo in the head image test.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=";
	/**
	 * Kept so a test can pause and resume the center to make it reload.
	 */
	private ActivityController<UserCenterActivity> controller;
	private UserCenterActivity center;

	@Before
	public void setUp() throws Exception {
		TestSupport.backend();
		TestSupport.loginOwner();
		controller = Robolectric.buildActivity(UserCenterActivity.class).setup();
		center = controller.get();
		// Waits for the profile reply, shown by the expected name in the name field.
		TestSupport.waitFor(() -> text(center, R.id.name).equals("张先生"));
	}

	@Test
	public void userCenterShowsTheOwnerAndOpensItsEntries() {
		// Phone, finished orders, praise rate, points and certification status all come from the
		// backend profile.
		assertEquals(TestSupport.OWNER_PHONE, text(center, R.id.phone_num));
		assertEquals("3", text(center, R.id.finish_order));
		assertEquals("100.00%", text(center, R.id.haoping));
		assertEquals("500", text(center, R.id.jifen));
		assertEquals("未认证", text(center, R.id.renzheng_status));
		assertEquals(3, ((RatingBar) center.findViewById(R.id.ratingBar1)).getNumStars());
		int[] entries = { R.id.user_info_layout, R.id.cert_layout, R.id.fav_mine, R.id.my_message, R.id.sys_notification,
				R.id.invitation_friend, R.id.setting };
		Class<?>[] screens = { UserInfoActivity.class, CertificationActivity.class, FavMineActivity.class, MyMessageActivity.class,
				SystemNotificationActivity.class, InvitationFriendActivity.class, SettingActivity.class };
		// entries and screens are paired by index, so both arrays must keep the same order and
		// length.
		for (int i = 0; i < entries.length; i++) {
			center.findViewById(entries[i]).performClick();
			TestSupport.started(center, screens[i]);
		}
		center.findViewById(R.id.service_phone).performClick();
		assertEquals(Intent.ACTION_DIAL, shadowOf(center).getNextStartedActivity().getAction());
		// A key other than back is not consumed.
		assertFalse(center.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aHeadImageFromTheAlbumIsUploadedAndShown() {
		center.findViewById(R.id.user_info_layout).performClick();
		Intent intent = TestSupport.started(center, UserInfoActivity.class);
		// The center passes the loaded user info to the info screen as the info extra.
		assertEquals("张先生", ((UserInfo) intent.getSerializableExtra("info")).getName());
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		assertEquals("手机号：" + TestSupport.OWNER_PHONE, text(info, R.id.phone));

		info.findViewById(R.id.photo_layout).performClick();
		// The photo dialog's album option starts an ACTION_PICK intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.xiangce).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Registers the bytes for the picked URI, so reading it from the content resolver returns
		// the image.
		shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Base64.decode(PNG, 0)));
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The upload reply comes asynchronously, then the head view is updated.
		TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		ImageView head = (ImageView) info.findViewById(R.id.head_img);
		// Polls until the head view holds a decoded bitmap 2 pixels wide.
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 2);
	}

	@Test
	public void certificationLetsTheOwnerCallDrivers() {
		center.findViewById(R.id.cert_layout).performClick();
		CertificationActivity cert = Robolectric
				.buildActivity(CertificationActivity.class, TestSupport.started(center, CertificationActivity.class)).setup().get();
		// Both certification kinds start uncertified.
		TestSupport.waitFor(() -> text(cert, R.id.status).equals("个人认证：未认证    公司认证：未认证"));
		edit(cert, R.id.name_layout, "张三");
		edit(cert, R.id.card_num_layout, "11010519491231002X");
		edit(cert, R.id.org_name_layout, "顺达物流有限公司");
		// The card number row shows the edited value after the result is handed back.
		assertEquals("11010519491231002X", text(cert, R.id.card_num));
		cert.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(cert::isFinishing);
		assertEquals("认证成功", ShadowToast.getTextOfLatestToast());

		// Pausing and resuming the center makes it reload the profile, which now shows certified
		// with its badge visible.
		controller.pause().resume();
		TestSupport.waitFor(() -> text(center, R.id.renzheng_status).equals("已认证"));
		assertEquals(View.VISIBLE, center.findViewById(R.id.shi).getVisibility());

		LookingCarActivity looking = Robolectric.buildActivity(LookingCarActivity.class).setup().get();
		DragListView list = (DragListView) looking.findViewById(R.id.listView1);
		// Waits for more than the header and footer, so at least one truck row exists.
		TestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
		ListAdapter rows = list.getAdapter();
		// The call on the first truck now dials, since the owner is certified.
		rows.getView(1, null, list).findViewById(R.id.call).performClick();
		Intent dial = shadowOf(looking).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertTrue(dial.getData().toString().startsWith("tel:139"));
	}

	/** Edits one certification row in EditMessageActivity and hands its result back. */
	private static void edit(CertificationActivity cert, int row, String text) {
		cert.findViewById(row).performClick();
		// Rows are started for a result, so the intent is read from the for-result record and
		// reused as the request.
		Intent intent = shadowOf(cert).getNextStartedActivityForResult().intent;
		EditMessageActivity edit = Robolectric.buildActivity(EditMessageActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.editText1)).setText(text);
		// Masking keeps only the input class, so flags do not affect the check.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) edit.findViewById(R.id.editText1)).getInputType() & InputType.TYPE_MASK_CLASS);
		edit.findViewById(R.id.top_right).performClick();
		assertTrue(edit.isFinishing());
		// Passes the edit screen's result back, as the framework would on return.
		shadowOf(cert).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
	}

	/**
	 * Package-visible so other tests in this package can reuse it.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
