/*
 * Lets a logged-in user redeem the goods item passed in the intent extra "obj" for points: the
 * user picks a quantity, fills in contact details and submits an exchange request. The JobCallback
 * turns the finished job's JSON into a Message for DoexchangeHandler. The handler dismisses the
 * progress indicator and either shows the success dialog or a toast. The dialog's confirm button
 * is routed back through onClick, which closes both the dialog and the activity. findViewById
 * reads the item's name and point, so mGoodsInfo must be set before it runs.
 */
package com.drabebex.logistics.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.GoodsInfoBean2;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

public class DoexchangeActivity extends BaseActivity {
	private TextView point, name;
	private ImageView min, add;
	private TextView goodsNum;
	private EditText phone, address, remark;
	/**
	 * A no-argument Handler binds to the Looper of the thread building the activity, which is the
	 * main thread, so handleMessage may touch views.
	 */
	private DoexchangeHandler mHandler = new DoexchangeHandler();
	private SuccessDialog mSuccessDialog;
	private GoodsInfoBean2.GoodsInfo2 mGoodsInfo;
	private JobCallback jobCallback = new JobCallback() {

		// Empty or null JSON becomes what=-1 (connection error); anything else becomes what=1 with
		// the raw JSON in obj, handed to mHandler for the UI work.
		public void asyncJobForResult(BaseJob job) {
			Message msg = new Message();
			if (TextUtils.isEmpty(job.jsonString)) {
				msg.what = -1;
			} else {
				msg.what = 1;
				msg.obj = job.jsonString;
			}
			mHandler.sendMessage(msg);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doexchange);
		// The extra must be present, and this assignment must precede findViewById below, which
		// reads the item's name and point.
		mGoodsInfo = (GoodsInfoBean2.GoodsInfo2) getIntent().getExtras()
				.get("obj");
		findViewById();
		// The name is a TextView filled only here from stored user info, so without a stored name
		// the submit check on name fails.
		RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
				.selectUserInfo();
		if (registerBean != null && !TextUtils.isEmpty(registerBean.getName())) {
			name.setText(registerBean.getName());
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.min:
			// Quantity never drops below 1, and the total is unit point times quantity, e.g. 50
			// points at quantity 3 goes to 2 and shows 100.
			int num2 = Integer.parseInt(goodsNum.getText().toString().trim());
			if (num2 > 1) {
				num2 = num2 - 1;
				goodsNum.setText(num2 + "");
			}
			point.setText((mGoodsInfo.getPoint() * num2) + "");
			break;
		case R.id.add:
			// No upper bound; e.g. 50 points at quantity 2 goes to 3 and shows 150.
			int num = Integer.parseInt(goodsNum.getText().toString().trim());
			num = num + 1;
			goodsNum.setText(num + "");
			point.setText((mGoodsInfo.getPoint() * num) + "");
			break;
		case R.id.submit:
			// User info is read again at submit time; with no stored user, login is opened instead
			// of submitting.
			RegisterBean registerBean = LogisticsDBHelper.getInstance(this)
					.selectUserInfo();

			if (registerBean == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			} else {
				String nameString = name.getText().toString().trim();
				String phoneString = phone.getText().toString().trim();
				String adressString = address.getText().toString().trim();
				String remarkString = remark.getText().toString().trim();
				String pointString = point.getText().toString().trim();
				String numString = goodsNum.getText().toString().trim();
				// Checks stop at the first failure, each with its own toast: name present, phone
				// present, phone format via Tool.isPhoneNumberValid, then address; the remark may
				// be empty.
				if (TextUtils.isEmpty(nameString)) {
					Toast.makeText(this, "请先进行实名认证", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phoneString)) {
					Toast.makeText(this, "请输入联系方式", Toast.LENGTH_SHORT).show();
				} else if (!Tool.isPhoneNumberValid(phoneString)) {
					Toast.makeText(this, "手机号码输入错误", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(adressString)) {
					Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
				} else {
					// The handler's cancle dismisses this indicator on either outcome.
					show(this, "兑换中...");
					HttpClient httpClient = new HttpClient();
					// The total point and quantity are sent as the displayed text, so the server
					// receives exactly what the user saw.
					httpClient.doExchange(jobCallback,
							registerBean.getUserId(), mGoodsInfo.getId(),
							adressString, phoneString, nameString,
							remarkString, pointString, numString,
							"http://www.logistics.example:8888/mall/doExchange");
				}
			}
			break;
		// This id lives in the success dialog layout; its click arrives here because SuccessDialog
		// registers the activity as listener.
		case R.id.pop_sure:
			mSuccessDialog.dismiss();
			DoexchangeActivity.this.finish();
			break;
		default:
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
		title.setText(mGoodsInfo.getGoods_name());
		point = (TextView) findViewById(R.id.point);
		point.setText(mGoodsInfo.getPoint() + "");
		min = (ImageView) findViewById(R.id.min);
		goodsNum = (TextView) findViewById(R.id.goods_num);
		add = (ImageView) findViewById(R.id.add);
		name = (TextView) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		remark = (EditText) findViewById(R.id.remark);
		Button submit = (Button) findViewById(R.id.submit);
		// Only the window size is set here; the dialog's own onCreate, which inflates its layout,
		// runs when it is first shown.
		mSuccessDialog = new SuccessDialog(this, R.style.MyDialog);
		mSuccessDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		min.setOnClickListener(this);
		add.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * 兑换成功对话框
	 * 
	 */
	private class SuccessDialog extends Dialog {
		Context context;

		public SuccessDialog(Context context) {
			super(context);
			this.context = context;
		}

		public SuccessDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.doexchange_success_pop);
			TextView sure = (TextView) findViewById(R.id.pop_sure);
			// Routes the confirm click to the activity's onClick so the dialog can be dismissed
			// and the activity finished together.
			sure.setOnClickListener(DoexchangeActivity.this);
		}

	}

	private class DoexchangeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs before the switch so the progress indicator closes for success, failure and
			// unknown messages alike.
			cancle(DoexchangeActivity.this);
			switch (msg.what) {
			case 1:
				RegisterBean registerBean = (new Gson()).fromJson(
						(String) msg.obj, RegisterBean.class);
				if (registerBean != null) {
					// A suc value of "1" means the exchange went through; any other value shows
					// the server's mes text.
					if (registerBean.getSuc().equals("1")) {
						mSuccessDialog.show();
					} else {
						Toast.makeText(DoexchangeActivity.this,
								registerBean.getMes(), Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					Toast.makeText(DoexchangeActivity.this,
							"兑换失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case -1:
				Toast.makeText(DoexchangeActivity.this, R.string.connect_error,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	}

}
