/*
 * Shows one points mall item passed in the "obj" extra: its image, name, point cost and remark.
 * The exchange button forwards the same item to DoexchangeActivity, or to LoginActivity when no
 * user is stored, and the login screen receives the item too.
 */
package com.drabebex.logistics.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabebex.logistics.R;
import com.drabebex.logistics.bean.GoodsInfoBean2;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/** Details of a points mall item. */
public class GoodsInfoActivity2 extends BaseActivity {
	private GoodsInfoBean2.GoodsInfo2 mGoodsInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info2);
		// The caller must pass the item, because findViewById reads its fields right after this.
		mGoodsInfo = (GoodsInfoBean2.GoodsInfo2) getIntent().getSerializableExtra("obj");
		findViewById();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.duihuan:
			Intent intent = new Intent();
			// The login check runs at tap time rather than on create, so after logging in and
			// coming back, the next tap goes to the exchange screen.
			if (LogisticsDBHelper.getInstance(this).selectUserInfo() == null) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, DoexchangeActivity.class);
			}
			intent.putExtra("obj", mGoodsInfo);
			startActivity(intent);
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
		title.setText("商品详情");
		// One placeholder covers loading, an empty path and a failed load. Disk caching lets the
		// image come back without downloading it again.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.jifen_default)
				.showImageForEmptyUri(R.drawable.jifen_default).showImageOnFail(R.drawable.jifen_default)
				.cacheOnDisk(true).build();
		// The stored image path is appended directly to the server host with no separator, so the
		// path must start with a slash.
		imageLoader.displayImage("http://www.logistics.example:8888" + mGoodsInfo.getGoods_img(),
				(ImageView) findViewById(R.id.goods_img), options);
		((TextView) findViewById(R.id.goodsname)).setText(mGoodsInfo.getGoods_name());
		((TextView) findViewById(R.id.point)).setText(mGoodsInfo.getPoint() + "积分");
		((TextView) findViewById(R.id.content)).setText(mGoodsInfo.getRemark());
		findViewById(R.id.duihuan).setOnClickListener(this);
	}
}
