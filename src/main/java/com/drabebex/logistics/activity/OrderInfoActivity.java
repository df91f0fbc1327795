/*
 * Shows one order's details. On create it reads the stored user, opens a wait dialog and requests
 * the order whose id came in the "orderId" extra. The callback only packs the raw reply into a
 * Message for mHandler. OrderInfoHandler then closes the dialog, parses the reply with Gson and
 * writes each field through setText. mDriverPhone is filled by the handler and read by onClick, so
 * the dial row has a number only after a reply that carries one.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.net.Uri;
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
import com.drabebex.logistics.bean.OrderInfoBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.util.Tool;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Order details (extra orderId). */
public class OrderInfoActivity extends BaseActivity {

	private String mDriverPhone;
	/**
	 * Built at field initialisation, so it is bound to the looper of the thread that constructs
	 * the activity, and its messages run there.
	 */
	private OrderInfoHandler mHandler = new OrderInfoHandler();

	/**
	 * An empty or null reply becomes what -1, which later shows a connection-error toast. Any
	 * other reply becomes what 1, with the JSON string in obj.
	 */
	private JobCallback jobCallback = new JobCallback() {
		@Override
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
		setContentView(R.layout.order_info);
		findViewById();
		// Every reply path in handleMessage calls cancle, which closes this dialog on both error
		// and success.
		show(this, "请稍等...");
		RegisterBean bean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		// If the "orderId" extra is missing, it falls back to 0 and that value is still sent.
		new HttpClient().orderInfo(jobCallback, bean.getUserId(), getIntent().getIntExtra("orderId", 0),
				"http://www.logistics.example:8888/order/info");
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("订单详情");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.call_layout:
			// mDriverPhone stays null until a reply with a driver phone arrives. The call_layout
			// row is written and shown only when that phone is non-empty.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mDriverPhone)));
			break;
		}
	}

	/**
	 * Also forces the view visible. Rows the handler skips, such as an absent receiving code or
	 * GPS fix, keep whatever visibility the layout gives them.
	 */
	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	private class OrderInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(OrderInfoActivity.this);
			switch (msg.what) {
			case -1:
				Toast.makeText(OrderInfoActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				OrderInfoBean bean = new Gson().fromJson((String) msg.obj, OrderInfoBean.class);
				OrderInfoBean.OrderInfo order = bean.getOrder();
				// A reply without an order leaves the screen untouched, apart from the dialog
				// being closed.
				if (order == null) {
					break;
				}
				// "#.##" keeps at most two decimals and drops trailing zeros: 1500.0 prints as
				// "1500" and 1234.567 as "1234.57".
				DecimalFormat df = new DecimalFormat("#.##");
				setText(R.id.ordercode, "订单编号：" + order.getCode());
				// Only status 2 gets the driver-chosen label. Every other status value shows the
				// waiting label.
				setText(R.id.status, "订单状态：" + (order.getStatus() == 2 ? "已选司机" : "等待抢单"));
				setText(R.id.start_addr, "装货地址：" + order.getPickup_fulladdr());
				setText(R.id.end_addr, "卸货地址：" + order.getDelivery_full_addr());
				setText(R.id.goods_type, "货物：" + order.getType() + " " + order.getWeight() + "吨");
				setText(R.id.car_length_type, "车型车长：" + order.getCar_type() + " "
						+ (TextUtils.isEmpty(order.getCar_length()) ? "" : order.getCar_length() + "米"));
				// A price of 0 or below prints the fallback text instead of an amount. The agreed
				// price below follows the same rule.
				setText(R.id.price, "期望运费：" + (order.getHope_price() > 0 ? df.format(order.getHope_price()) + "元" : "面议"));
				setText(R.id.heji, "成交运费：" + (order.getPrice() > 0 ? df.format(order.getPrice()) + "元" : "未定"));
				// start_date is read as epoch milliseconds and formatted in the device's default
				// time zone.
				setText(R.id.start_time, "装货日期：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.getStart_date())));
				mDriverPhone = order.getDriver_phone();
				if (!TextUtils.isEmpty(mDriverPhone)) {
					setText(R.id.call_layout, "司机电话：" + mDriverPhone);
				}
				if (!TextUtils.isEmpty(order.getReceiving_code())) {
					setText(R.id.receiver_code, "收货码：" + order.getReceiving_code());
				}
				if (bean.getGps() != null) {
					// The age of the GPS fix is the current time minus its create_date, in
					// milliseconds, formatted by Tool.formatDuring.
					setText(R.id.car_location, "车辆位置：" + bean.getGps().getPoint_name() + " "
							+ Tool.formatDuring(System.currentTimeMillis() - bean.getGps().getCreate_date()));
				}
				break;
			}
		}
	}
}
