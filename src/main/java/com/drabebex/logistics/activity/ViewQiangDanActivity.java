/*
 * Shows the drivers who rushed for one order, named by the "id" extra, as a paged pull-to-refresh
 * list. From the list the user can dial a driver, open a driver's details, select a driver with a
 * price, or revoke a selection. Each network call goes through HttpClient with one of three
 * JobCallbacks, which wrap the job's JSON string in a Message for ViewQiangdanHandler, so parsing
 * and view updates happen in handleMessage. The refresh and load-more listeners move the shared
 * page field before loading, and the handler moves it back when a later page fails or comes back
 * empty. mSelectItem carries the row being acted on from its button to the handler's select or
 * revoke result.
 */
package com.drabebex.logistics.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.ViewQiangdanBean;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.drabebex.logistics.util.Contant;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewQiangDanActivity extends BaseActivity {
	/**
	 * Message.what code for a selectDriver reply; -1 marks any empty reply and 1 a list page, so
	 * this value must stay distinct from both.
	 */
	private static final int SELECT_DRIVER_SUCCESS = 2;
	/**
	 * 1-based page number sent with each list request; at 1 the next result replaces the list, and
	 * above 1 it is appended.
	 */
	private int page = 1;
	private ViewQiangdanHandler mHandler = new ViewQiangdanHandler();
	/**
	 * Rows gathered across pages; the handler replaces it on page 1 and appends to it afterward,
	 * then hands it to the adapter.
	 */
	private ArrayList<ViewQiangdanBean.QiangdanItem> mAllList = new ArrayList<ViewQiangdanBean.QiangdanItem>();
	private DragListView mDragListView;
	private ListAdapter mListAdapter;
	private int orderId;
	private ViewQiangdanBean viewQiangdanBean;
	private RegisterBean registerBean;
	private Dialog mEditPriceDialog;
	private EditText edit_price;
	/**
	 * Row whose select or revoke button was last pressed; the handler changes its status when the
	 * reply arrives.
	 */
	private ViewQiangdanBean.QiangdanItem mSelectItem;
	private DisplayImageOptions options;
	private TextView textView1;
	/**
	 * Message.what code for a revokeSelectDriver reply.
	 */
	private static final int UNSELECT_DRIVER_SUCCESS = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_qiangdan);
		findViewById();
		// The starting Intent must carry extras; if the "id" key is absent, getInt yields 0.
		orderId = this.getIntent().getExtras().getInt("id");
		// Without a stored user nothing is wired up: the list gets no adapter and no request is
		// sent.
		registerBean = LogisticsDBHelper.getInstance(this).selectUserInfo();
		if (registerBean != null) {
			mListAdapter = new ListAdapter(this, new ArrayList<ViewQiangdanBean.QiangdanItem>());
			mDragListView.setAdapter(mListAdapter);
			// This progress dialog is closed by cancle at the top of the handler when any reply
			// arrives.
			show(ViewQiangDanActivity.this, "请稍等...");
			loadData();
			mDragListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {

				@Override
				public void onRefresh() {
					// Refresh restarts from page 1 so that the handler replaces the list instead
					// of appending to it.
					page = 1;
					loadData();
				}

				@Override
				public void onLoadMore() {
					// The page is advanced before the request; the handler steps it back if this
					// page fails or arrives without content.
					page++;
					loadData();
				}
			});
			mDragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					Intent intent = new Intent();
					// The list's click positions run one ahead of the adapter's, so position 1
					// maps to adapter item 0.
					intent.putExtra("driverId", mListAdapter.getItem(position - 1).getDriverId());
					intent.putExtra("phone", mListAdapter.getItem(position - 1).getPhone());
					intent.setClass(ViewQiangDanActivity.this, VanInfoActivity.class);
					startActivity(intent);
				}

			});

		}
	}

	/**
	 * Result of the list request: a non-empty body goes to the handler as what 1 with the raw
	 * JSON, and an empty or null body goes as what -1.
	 */
	private JobCallback jobCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			Message message = new Message();
			if (TextUtils.isEmpty(baseJob.jsonString)) {
				message.what = -1;
				// Marks the failure as the list's own.
				message.arg1 = 1;
			} else {
				message.what = 1;
				message.obj = baseJob.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Same routing for the selectDriver reply, tagged SELECT_DRIVER_SUCCESS; a failure carries no
	 * arg1, so the handler leaves the page counter alone.
	 */
	private JobCallback selectDriverCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			Message message = new Message();
			if (TextUtils.isEmpty(baseJob.jsonString)) {
				message.what = -1;
			} else {
				message.what = SELECT_DRIVER_SUCCESS;
				message.obj = baseJob.jsonString;
			}
			mHandler.sendMessage(message);

		}
	};

	/**
	 * Same routing for the revokeSelectDriver reply, tagged UNSELECT_DRIVER_SUCCESS.
	 */
	private JobCallback unSelectDriverCallback = new JobCallback() {

		@Override
		public void asyncJobForResult(BaseJob baseJob) {
			Message message = new Message();
			if (TextUtils.isEmpty(baseJob.jsonString)) {
				message.what = -1;
			} else {
				message.what = UNSELECT_DRIVER_SUCCESS;
				message.obj = baseJob.jsonString;
			}
			mHandler.sendMessage(message);
		}
	};

	/**
	 * Requests the current page for this user and order; the reply arrives in jobCallback.
	 */
	private void loadData() {
		HttpClient httpClient = new HttpClient();
		httpClient.rushOrderList(jobCallback, registerBean.getUserId() + "", orderId + "", page,
				"http://www.logistics.example:8888/order/rushOrderList");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Clearing the typed price makes the dialog open empty the next time.
		case R.id.cancel_price:
			if (edit_price != null) {
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			break;
		// A blank price keeps the dialog open and shows a prompt. Otherwise the field is cleared,
		// the dialog is closed, and the price is sent for mSelectItem's rush id.
		case R.id.sure_price:
			String price = edit_price.getText().toString().trim();
			if (TextUtils.isEmpty(price)) {
				Toast.makeText(this, "请输入意愿价格", Toast.LENGTH_SHORT).show();
				return;
			}
			if (edit_price != null) {
				edit_price.setText("");
			}
			mEditPriceDialog.dismiss();
			HttpClient httpClient = new HttpClient();
			httpClient.selectDriver(selectDriverCallback, registerBean.getUserId() + "", mSelectItem.getRushId() + "",
					price, "http://www.logistics.example:8888/order/selectDriver");
			break;
		}
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		ImageView back = (ImageView) this.findViewById(R.id.back);
		back.setImageResource(R.drawable.back);
		((TextView) this.findViewById(R.id.title)).setText("抢单列表");
		mDragListView = (DragListView) this.findViewById(R.id.dragListView1);
		// The dialog is built here, but its content view and edit_price are set only in its
		// onCreate, which runs on the first show; until then edit_price is null.
		mEditPriceDialog = new EditPriceDialog(this, R.style.MyDialog);
		mEditPriceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		back.setOnClickListener(this);
		// Row images show the default drawable while loading, for an empty URI and on failure.
		// They are cached on disk only and drawn with corners rounded by 20.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_default_img)
				.showImageForEmptyUri(R.drawable.list_default_img).showImageOnFail(R.drawable.list_default_img)
				.cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).considerExifParams(true)
				.build();
	}

	/**
	 * Adapter over the current rows; the handler swaps its vector field directly and then calls
	 * notifyDataSetChanged.
	 */
	private class ListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ViewQiangdanBean.QiangdanItem> vector;
		private LayoutInflater listContainer; // 视图容器
		/**
		 * Keeps the first view returned for each position.
		 */
		HashMap<Integer, View> hashMap;

		public ListAdapter(Context context, ArrayList<ViewQiangdanBean.QiangdanItem> vector) {
			hashMap = new HashMap<Integer, View>();
			this.context = context;
			this.vector = vector;
			listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		}

		public HashMap<Integer, View> getHashMap() {
			return hashMap;
		}

		public void setHashMap(HashMap<Integer, View> hashMap) {
			this.hashMap = hashMap;
		}

		@Override
		public int getCount() {
			return vector.size();
		}

		@Override
		public ViewQiangdanBean.QiangdanItem getItem(int arg0) {
			return vector.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * Reuses the ListItemView holder stored as the recycled view's tag and rebinds every
		 * field, because a recycled row still shows the previous item's state. Click listeners are
		 * replaced on each call so that they capture this row's item.
		 */
		@Override
		public View getView(int position, View convView, ViewGroup arg2) {
			ListItemView listItemView = new ListItemView();

			if (convView == null) {
				convView = listContainer.inflate(R.layout.view_qiangdan_item, null);

				listItemView.name = (TextView) convView.findViewById(R.id.name);
				listItemView.address = (TextView) convView.findViewById(R.id.address);
				listItemView.car_num = (TextView) convView.findViewById(R.id.car_num);
				listItemView.chechang = (TextView) convView.findViewById(R.id.chechang);
				listItemView.head_img = (ImageView) convView.findViewById(R.id.head_img);
				listItemView.juli = (TextView) convView.findViewById(R.id.juli);

				listItemView.mCallLayout = (LinearLayout) convView.findViewById(R.id.call);
				listItemView.selectLayout = (LinearLayout) convView.findViewById(R.id.select);
				listItemView.unselect = (LinearLayout) convView.findViewById(R.id.unselect);
				listItemView.ratingBar = (RatingBar) convView.findViewById(R.id.ratingBar1);
				listItemView.user_shi = (ImageView) convView.findViewById(R.id.user_shi);
				listItemView.car_shi = (ImageView) convView.findViewById(R.id.car_shi);
				listItemView.price = (TextView) convView.findViewById(R.id.price);

				convView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convView.getTag();
			}

			final ViewQiangdanBean.QiangdanItem qiangdanItem = vector.get(position);

			// Status 1 means this row is already selected, so only revoke is offered; any other
			// status offers select.
			if (qiangdanItem.getStatus() != 1) {// 显示选择
				listItemView.selectLayout.setVisibility(View.VISIBLE);
				listItemView.unselect.setVisibility(View.GONE);
			} else {// 显示撤销
				listItemView.selectLayout.setVisibility(View.GONE);
				listItemView.unselect.setVisibility(View.VISIBLE);
			}

			listItemView.car_num.setText(qiangdanItem.getCar_no());
			listItemView.name.setText(qiangdanItem.getName());
			// The number of stars on the bar is taken from the user level.
			listItemView.ratingBar.setNumStars(qiangdanItem.getUserLevel());

			if (!TextUtils.isEmpty(qiangdanItem.getDriverPrice())) {
				listItemView.price.setText("车主报价：" + qiangdanItem.getDriverPrice() + "元");
			} else {
				listItemView.price.setText("");
			}

			if (!TextUtils.isEmpty(qiangdanItem.getCar_length())) {
				// Shows the type followed by the length and the metre suffix; for example, type
				// "X" and length "9.6" give "X9.6米". With no length the whole label is blank, even
				// if a type exists.
				listItemView.chechang.setText(qiangdanItem.getCar_type() + qiangdanItem.getCar_length() + "米");
			} else {
				listItemView.chechang.setText("");
			}

			if (qiangdanItem.getCar_status() == 1) {
				listItemView.car_shi.setVisibility(View.VISIBLE);
			} else {
				listItemView.car_shi.setVisibility(View.GONE);
			}
			if (qiangdanItem.getUser_status() == 1) {
				listItemView.user_shi.setVisibility(View.VISIBLE);
			} else {
				listItemView.user_shi.setVisibility(View.GONE);
			}
			listItemView.address.setText(qiangdanItem.getPoint_name());

			imageLoader.displayImage(qiangdanItem.getCar_image(), listItemView.head_img, options);

			listItemView.mCallLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + qiangdanItem.getPhone()));
					startActivity(intent);
				}
			});
			listItemView.selectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The item is remembered before the price dialog opens, because the confirm
					// button in onClick sends the request for mSelectItem.
					mSelectItem = qiangdanItem;
					mEditPriceDialog.show();
				}
			});

			listItemView.unselect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectItem = qiangdanItem;
					// The user is read again from the database; the revoke request is keyed by
					// user and order, not by this row's rush id.
					RegisterBean registerBean = LogisticsDBHelper.getInstance(ViewQiangDanActivity.this).selectUserInfo();
					HttpClient httpClient = new HttpClient();
					httpClient.revokeSelectDriver(unSelectDriverCallback, registerBean.getUserId() + "", orderId
							+ "", "http://www.logistics.example:8888/order/revokeSelectDriver");
				}
			});

			// A latitude of 0 on either side is taken as unknown and leaves the distance blank.
			if (!(Contant.lat == 0 || qiangdanItem.getLat() == 0)) {
				double dis = DistanceUtil.getDistance(new LatLng(qiangdanItem.getLat(), qiangdanItem.getLng()), new LatLng(
						Contant.lat, Contant.lng));
				// The distance is treated as metres and divided by 1000; for example, 12345
				// becomes 12.345, which "#.0" formats as "12.3" before the km suffix.
				DecimalFormat df = new DecimalFormat("#.0");
				listItemView.juli.setText("距您" + df.format(dis / 1000) + "km");
			} else {
				listItemView.juli.setText("");
			}
			if (!hashMap.containsKey(position)) {
				hashMap.put(position, convView);
			}
			return convView;
		}

		public class ListItemView { // 自定义控件集合

			private TextView name;
			private TextView address;
			private LinearLayout mCallLayout;
			private LinearLayout selectLayout;
			private ImageView head_img;
			private RatingBar ratingBar;
			private ImageView user_shi;
			private ImageView car_shi;
			private TextView car_num;
			private TextView chechang;
			private TextView price;
			private TextView juli;
			private LinearLayout unselect;
		}
	}

	/**
	 * Handles every network reply: it closes the progress dialog and ends the refresh indicator
	 * before acting on the code.
	 */
	private class ViewQiangdanHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			cancle(ViewQiangDanActivity.this);
			mDragListView.onRefreshComplete();
			switch (msg.what) {
			case -1:
				// A failed load-more of the list ends its loading and asks for the same page next time.
				if (msg.arg1 == 1 && page > 1) {
					page--;
					mDragListView.onLoadMoreComplete(false);
				}
				Toast.makeText(ViewQiangDanActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				try {
					// A body that is not valid JSON is treated like a missing page.
					viewQiangdanBean = new Gson().fromJson((String) msg.obj, ViewQiangdanBean.class);
				} catch (JsonSyntaxException e) {
					viewQiangdanBean = null;
				}
				// If the page or its content is missing, only the hint text is shown and the list
				// stays as it was. A load-more that got nothing asks for the same page next time.
				if (viewQiangdanBean == null || viewQiangdanBean.getPage() == null || viewQiangdanBean.getPage().getContent() == null) {
					textView1.setVisibility(View.VISIBLE);
					if (page > 1) {
						page--;
						mDragListView.onLoadMoreComplete(false);
					}
					break;
				}
				// Page 1 replaces the rows with the parsed list itself; later pages are appended
				// to the existing rows.
				if (page == 1) {
					mAllList = viewQiangdanBean.getPage().getContent();
				} else {
					mAllList.addAll(viewQiangdanBean.getPage().getContent());
				}
				// Passes the page's last-page flag to the list's load-more state.
				mDragListView.onLoadMoreComplete(viewQiangdanBean.getPage().isLastPage());

				// With no rows, the hint keeps its previous text and visibility.
				if (mAllList.size() > 0) {
					textView1.setText("请与抢单司机联系并在48小时内选择一个司机接单");
					textView1.setVisibility(View.VISIBLE);
				}

				mListAdapter.vector = mAllList;
				mListAdapter.notifyDataSetChanged();
				break;
			case SELECT_DRIVER_SUCCESS:
				RegisterBean registerBean = null;
				try {
					registerBean = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				} catch (JsonSyntaxException e) {
				}
				// Success requires a parseable reply whose suc field is the string "1".
				if (registerBean != null && "1".equals(registerBean.getSuc())) {

					// Broadcasts the action with the extra receiverString set to
					// updateWaitOrderList before this screen closes.
					Intent intent = new Intent();
					intent.setAction("com.aifeng.voiceim");
					intent.putExtra("receiverString", "updateWaitOrderList");
					sendBroadcast(intent);

					try {
						// Marks the chosen row as selected in the list; any exception here is
						// ignored, and the activity finishes right after either way.
						ViewQiangdanBean.QiangdanItem qiangdanItem = mSelectItem;
						int index = mAllList.indexOf(mSelectItem);
						qiangdanItem.setStatus(1);
						mAllList.set(index, qiangdanItem);
						mListAdapter.vector = mAllList;
						mListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}

					Toast.makeText(ViewQiangDanActivity.this, "选择成功", Toast.LENGTH_SHORT).show();
					finish();

				} else {
					Toast.makeText(ViewQiangDanActivity.this, "选择失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case UNSELECT_DRIVER_SUCCESS:
				RegisterBean registerBean2 = null;
				try {
					registerBean2 = new Gson().fromJson((String) msg.obj, RegisterBean.class);
				} catch (JsonSyntaxException e) {
				}
				// On success the row goes back to status 0, so its select button shows again.
				if (registerBean2 != null && "1".equals(registerBean2.getSuc())) {
					ViewQiangdanBean.QiangdanItem qiangdanItem = mSelectItem;
					int index = mAllList.indexOf(mSelectItem);
					qiangdanItem.setStatus(0);
					mAllList.set(index, qiangdanItem);
					mListAdapter.vector = mAllList;
					mListAdapter.notifyDataSetChanged();
					Toast.makeText(ViewQiangDanActivity.this, "撤销成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ViewQiangDanActivity.this, "撤销失败", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * Price-entry dialog. Its onCreate binds the activity's edit_price and routes both buttons to
	 * the activity's onClick.
	 */
	private class EditPriceDialog extends Dialog {
		Context context;

		public EditPriceDialog(Context context) {
			super(context);
			this.context = context;
		}

		public EditPriceDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.edit_price_pop);

			edit_price = (EditText) findViewById(R.id.edit_price);
			TextView cancel_price = (TextView) findViewById(R.id.cancel_price);
			TextView sure_price = (TextView) findViewById(R.id.sure_price);

			cancel_price.setOnClickListener(ViewQiangDanActivity.this);
			sure_price.setOnClickListener(ViewQiangDanActivity.this);
		}
	}
}
