/*
 * Requires a stored user and sends the screen to LoginActivity when there is none. On start it
 * fetches the certification info and fills the status line and the three value rows. Tapping a row
 * opens EditMessageActivity with that row's type, and a result code of 1 writes the returned
 * message into the row. Submit posts the three current texts. Both requests share one handler,
 * which tells them apart by the message's what: 1 for the info reply, 2 for the submit reply and
 * -1 for an empty reply from either.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.AuthenticateBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.google.gson.Gson;

/** Certification: shows the state, edits real name, ID number and company name, submits them. */
public class CertificationActivity extends BaseActivity {

	/**
	 * Kept in step with mValues and with the request codes: row i sends TYPES[i] and comes back
	 * with request code i.
	 */
	private static final String[] TYPES = { "name", "cardNum", "orgName" };
	private TextView[] mValues = new TextView[3];
	private TextView mStatus;
	/**
	 * Set in onCreate from the stored user and reused by the submit request.
	 */
	private int userId;
	private CertificationHandler mHandler = new CertificationHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_cert);
		findViewById();
		RegisterBean user = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if (user == null) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			// Returning here keeps the code below from reading the id of a user that does not
			// exist.
			return;
		}
		userId = user.getUserId();
		// The info request starts as soon as the screen opens. Its reply sets all three rows, so
		// anything edited before it arrives is replaced.
		show(this, "请稍等...");
		new HttpClient().authenticateInfo(callback(1), userId, "http://www.logistics.example:8888/user/authenticate/info");
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		((TextView) findViewById(R.id.title)).setText("认证");
		mStatus = (TextView) findViewById(R.id.status);
		mValues[0] = (TextView) findViewById(R.id.name);
		mValues[1] = (TextView) findViewById(R.id.card_num);
		mValues[2] = (TextView) findViewById(R.id.org_name);
		back.setOnClickListener(this);
		findViewById(R.id.name_layout).setOnClickListener(this);
		findViewById(R.id.card_num_layout).setOnClickListener(this);
		findViewById(R.id.org_name_layout).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.name_layout:
			edit(0);
			break;
		case R.id.card_num_layout:
			edit(1);
			break;
		case R.id.org_name_layout:
			edit(2);
			break;
		case R.id.submit:
			show(this, "请稍等...");
			// The texts are sent as they stand, including values filled from the info reply; an
			// empty row is sent as an empty string.
			new HttpClient().authenticate(callback(2), userId, mValues[0].getText().toString(), mValues[1].getText().toString(),
					mValues[2].getText().toString(), "http://www.logistics.example:8888/user/authenticate");
			break;
		}
	}

	private void edit(int index) {
		Intent intent = new Intent();
		intent.setClass(this, EditMessageActivity.class);
		intent.putExtra("type", TYPES[index]);
		// The row index doubles as the request code, so onActivityResult can index mValues with it
		// directly.
		startActivityForResult(intent, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 counts; leaving the editor with the back key leaves the row
		// unchanged.
		if (resultCode == 1) {
			mValues[requestCode].setText(data.getStringExtra("message"));
		}
	}

	/**
	 * Builds a fresh callback that carries its own what code, so one handler can route both
	 * requests. For example, callback(2) turns a non-empty submit reply into a message with what
	 * 2.
	 */
	private JobCallback callback(final int what) {
		return new JobCallback() {
			@Override
			public void asyncJobForResult(BaseJob job) {
				Message msg = new Message();
				if (TextUtils.isEmpty(job.jsonString)) {
					msg.what = -1;
				} else {
					msg.what = what;
					msg.obj = job.jsonString;
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	private class CertificationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(CertificationActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(CertificationActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				AuthenticateBean bean = new Gson().fromJson((String) msg.obj, AuthenticateBean.class);
				// Each status shows as certified only when it equals 1; any other number shows as
				// not certified.
				if (bean != null && bean.getInfo() != null) {
					AuthenticateBean.Info info = bean.getInfo();
					mStatus.setText("个人认证：" + (info.getPersonStatus() == 1 ? "已认证" : "未认证") + "    公司认证："
							+ (info.getCompanyStatus() == 1 ? "已认证" : "未认证"));
					mValues[0].setText(info.getName());
					mValues[1].setText(info.getIdNo());
					mValues[2].setText(info.getCompanyName());
				}
				break;
			case 2:
				RegisterBean result = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				if (result != null) {
					Toast.makeText(CertificationActivity.this, result.getMes(), Toast.LENGTH_SHORT).show();
					// On "1" the screen closes. On any other value the toast is all the user gets,
					// and the rows stay editable.
					if (result.getSuc().equals("1")) {
						finish();
					}
				}
				break;
			}
		}
	}
}
