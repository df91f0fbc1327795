/*
 * Collects a card holder name and a card number and checks that neither is empty. It then posts
 * both, with the stored user's id, through HttpClient.addBankCard while the shared waiting dialog
 * shows. The job callback only packs the reply into a Message. AddCardHandler then closes the
 * dialog, shows the server message and finishes the screen on success.
 */
package com.drabebex.logistics.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

/** Adds a bank card. */
public class AddCardActivity extends BaseActivity {
	private EditText name, cardNum;
	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	private AddCardHandler mHandler = new AddCardHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_card);
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			String nameString = name.getText().toString().trim();
			String cardString = cardNum.getText().toString().trim();
			// The checks run in order, so only the first missing field is reported. Both values
			// are trimmed first, so input of only spaces counts as empty.
			if (TextUtils.isEmpty(nameString)) {
				Toast.makeText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(cardString)) {
				Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
			} else {
				// The user id comes from the locally stored login record.
				RegisterBean registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
				show(this, "请稍等...");
				new HttpClient().addBankCard(jobCallback, registerBean.getUserId(), nameString, cardString,
						"http://www.logistics.example:8888/user/bankcard/add");
			}
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("添加银行卡");
		name = (EditText) findViewById(R.id.name);
		cardNum = (EditText) findViewById(R.id.card_num);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			// TextUtils.isEmpty covers both a null and an empty body; either becomes what -1, a
			// connection error, and anything else becomes what 1 with the JSON.
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);
		}
	};

	private class AddCardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is closed before any branch runs, so it never stays up after a reply of
			// either kind.
			cancle(AddCardActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(AddCardActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				RegisterBean registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				Toast.makeText(AddCardActivity.this, registerBean.getMes(), Toast.LENGTH_SHORT).show();
				// Comparing from the literal keeps a missing suc field from throwing. Any value
				// other than "1" leaves the screen open so the user can change the input.
				if ("1".equals(registerBean.getSuc())) {
					finish();
				}
				break;
			}
		}
	}
}
