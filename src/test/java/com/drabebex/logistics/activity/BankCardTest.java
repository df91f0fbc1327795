/*
 * Adds a bank card from the owner's card list. The add screen refuses an empty holder name, then
 * an empty card number. It accepts a new card, and the backend refuses the same card when it is
 * added a second time.
 */
package com.drabebex.logistics.activity;

import static com.drabebex.logistics.activity.MallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.drabebex.logistics.R;
import com.drabebex.logistics.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My bank cards and adding one. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

	/**
	 * Builds a fresh add screen from the same intent for each attempt, fills both fields and
	 * submits.
	 */
	private static AddCardActivity fill(Intent intent, String name, String card) {
		AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class, intent).setup().get();
		((EditText) add.findViewById(R.id.name)).setText(name);
		((EditText) add.findViewById(R.id.card_num)).setText(card);
		add.findViewById(R.id.submit).performClick();
		return add;
	}

	@Test
	public void aCardIsAddedOnce() throws Exception {
		TestSupport.backend();
		TestSupport.loginOwner();
		MyBankCardActivity cards = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
		assertEquals("我的银行卡", text(cards, R.id.title));
		cards.findViewById(R.id.add_card).performClick();
		// The card list must start the add screen, and its intent is reused for every attempt
		// below.
		Intent intent = TestSupport.started(cards, AddCardActivity.class);

		fill(intent, "", "6222020200112233445");
		assertEquals("请输入持卡人姓名", ShadowToast.getTextOfLatestToast());
		fill(intent, "张先生", "");
		assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
		AddCardActivity add = fill(intent, "张先生", "6222020200112233445");
		TestSupport.waitFor(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// The duplicate is refused only by the backend, so the toast is awaited and the screen
		// stays open.
		AddCardActivity again = fill(intent, "张先生", "6222020200112233445");
		TestSupport.waitFor(() -> "该银行卡已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}
}
