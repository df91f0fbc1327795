/*
 * Shows a points mall screen with two tabs: a paged list of goods that can be bought with points,
 * and a paged log of the user's point changes. loadMallList and pointLog both report through
 * mallListCallback, which passes the raw body to IntegralMallHandler on the main thread. The
 * handler reads the shared type field to decide which bean to parse and which list to fill. page
 * and page2 track each tab's current page: page 1 replaces the list and later pages append to it.
 * onResume fetches the user profile and stores name and points in the local database, after which
 * the handler reloads the balance shown from there.
 */
package com.drabebex.logistics.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drabebex.logistics.R;
import com.drabebex.logistics.asyncjob.BaseJob;
import com.drabebex.logistics.asyncjob.JobCallback;
import com.drabebex.logistics.bean.GoodsInfoBean2;
import com.drabebex.logistics.bean.PointLogBean;
import com.drabebex.logistics.bean.RegisterBean;
import com.drabebex.logistics.bean.UserInfo;
import com.drabebex.logistics.db.LogisticsDBHelper;
import com.drabebex.logistics.http.HttpClient;
import com.drabebex.logistics.myview.DragListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class IntegralMallActivity extends BaseActivity {
    private TextView point;
    private RadioGroup mRadioGroup;
    private ListAdapter mListAdapter;
    private PointListAdapter mPointListAdapter;
    /**
     * 0 means the goods tab and 1 the point log tab; the handler and ListAdapter both read it when
     * they run, not when the request was made.
     */
    private int type;
    /**
     * Page counters for the goods list (page) and the point log (page2), starting at 1 and reset
     * to 1 on refresh or tab switch.
     */
    private int page = 1;
    private int page2 = 1;
    /**
     * Kept apart from the -1 and 1 codes of the list callbacks so the handler can tell a profile
     * result from a list result.
     */
    private static final int UPDATE_SUCCESS = 3;
    private DragListView mListView, mListView2;
    /**
     * Built during construction on the main thread, so callbacks running on job threads can post
     * to it and have their results handled on the UI thread.
     */
    private IntegralMallHandler mHandler = new IntegralMallHandler();
    /**
     * Both lists start empty and are replaced (page 1) or appended to (later pages) by the
     * handler; each adapter holds its own reference and must be updated when a list is replaced.
     */
    private ArrayList<GoodsInfoBean2.GoodsInfo2> mAllGoodsList = new ArrayList<GoodsInfoBean2.GoodsInfo2>();
    private ArrayList<PointLogBean.PointLog> mPointLogList = new ArrayList<PointLogBean.PointLog>();
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_mall);

        findViewById();
        // The wait dialog is dismissed by the handler on whatever message arrives next.
        show(this, "请稍等...");

        // The request goes out before the adapters are set, but the result reaches the handler
        // through the main thread's queue, so it is handled only after onCreate has finished.
        loadMallList();
        mListAdapter = new ListAdapter(IntegralMallActivity.this, mAllGoodsList);
        mListView.setAdapter(mListAdapter);

        mPointListAdapter = new PointListAdapter(IntegralMallActivity.this, mPointLogList);
        mListView2.setAdapter(mPointListAdapter);

        // Pull-down refresh resets page to 1 so the response replaces the list; load-more advances
        // page so the response is appended, e.g. after page 1, pulling up requests page 2 and the
        // handler adds its items.
        mListView.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                page = 1;
                if (type == 0) {
                    loadMallList();
                } else {
                    pointLog();
                }
            }

            @Override
            public void onLoadMore() {
                page++;
                if (type == 0) {
                    loadMallList();
                } else {
                    pointLog();
                }
            }
        });

        // The point log list pages on its own counter, page2, and does not touch page.
        mListView2.setOnRefreshListener(new DragListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {
                page2 = 1;
                pointLog();
            }

            @Override
            public void onLoadMore() {
                page2++;
                pointLog();
            }
        });

        // Each branch sets type and resets that tab's page before requesting, because the handler
        // uses both when the response arrives to choose the parser and to choose between replace
        // and append.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch (arg1) {
                    case R.id.radio_button1:
                        type = 0;
                        page = 1;
                        mListView2.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        loadMallList();
                        break;
                    case R.id.radio_button2:
                        type = 1;
                        page2 = 1;
                        // mListView2 is not made visible here; the handler shows it only after a
                        // successful point log response.
                        mListView.setVisibility(View.GONE);
                        pointLog();
                        break;
                }
            }
        });
    }


    /**
     * Shared by both list requests; it only wraps the body in a message: an empty body becomes -1,
     * anything else becomes 1 with the body as obj.
     */
    private JobCallback mallListCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (TextUtils.isEmpty(job.jsonString)) {
                // 失败
                msg.what = -1;
            } else {
                // 成功
                msg.what = 1;
                msg.obj = job.jsonString;
            }
            mHandler.sendMessage(msg);
        }
    };

    private void loadMallList() {
        HttpClient httpClient = new HttpClient();
        httpClient.mallList(mallListCallback, page, "http://www.logistics.example:8888/mall/list");
    }

    private void pointLog() {
        // The point log needs a stored user; with none, the login screen opens and no request is
        // sent.
        RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this).selectUserInfo();
        if (registerBean == null) {
            Intent intent = new Intent();
            intent.setClass(IntegralMallActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            HttpClient httpClient = new HttpClient();
            // The point log request also reports through mallListCallback, so its body reaches the
            // same handler branch and is parsed as a point log because type is 1.
            httpClient.pointLog(mallListCallback, registerBean.getUserId(), page2,
                    "http://www.logistics.example:8888/user/memPoint/mine");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.top_right:
                intent = new Intent();
                intent.setClass(IntegralMallActivity.this, RulesActivity.class);
                startActivity(intent);
                break;
            case R.id.exchange_log:
                // Opening the exchange log also requires a stored user, otherwise the login screen
                // opens instead.
                RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this).selectUserInfo();
                intent = new Intent();
                if (registerBean == null) {
                    intent.setClass(IntegralMallActivity.this, LoginActivity.class);
                } else {
                    intent.setClass(IntegralMallActivity.this, ExchangeLogActivity.class);
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void findViewById() {
        super.findViewById();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("积分商城");
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setImageResource(R.drawable.back);
        TextView right = (TextView) findViewById(R.id.top_right);
        right.setText("规则");

        mListView = (DragListView) findViewById(R.id.listView1);
        mListView2 = (DragListView) findViewById(R.id.listView2);
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        TextView exchangeLog = (TextView) findViewById(R.id.exchange_log);
        point = (TextView) findViewById(R.id.point);

        // Shows the stored balance at once; the text stays empty when no user is stored and is
        // refreshed after onResume's profile fetch.
        RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this).selectUserInfo();
        if (registerBean != null) {
            point.setText("" + registerBean.getPoint());
        }

        // Goods images show the same placeholder while loading, for an empty path and on failure,
        // are cached on disk only and are drawn with rounded corners of radius 20.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.jifen_default)
                .showImageForEmptyUri(R.drawable.jifen_default).showImageOnFail(R.drawable.jifen_default)
                .cacheInMemory(false).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20))
                .considerExifParams(true).build();

        back.setOnClickListener(this);
        right.setOnClickListener(this);
        exchangeLog.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();

        // The profile is fetched on every resume so the balance reflects points spent elsewhere;
        // the result goes through jobCallback.
        RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this).selectUserInfo();
        HttpClient httpClient = new HttpClient();
        if (null != registerBean) {
            httpClient.getUserInfo(jobCallback, registerBean.getUserId() + "",
                    "http://www.logistics.example:8888/user/userInfo");
        }
    }

    private class IntegralMallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, whatever its source, dismisses the wait dialog and ends the refresh
            // indicators of both lists.
            cancle(IntegralMallActivity.this);
            mListView.onRefreshComplete();
            mListView2.onRefreshComplete();
            switch (msg.what) {
                case -1:
                    Toast.makeText(IntegralMallActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (type == 0) {
                        GoodsInfoBean2 goodsInfoBean2 = null;
                        // A body that is not valid JSON leaves the bean null, and the response is
                        // then ignored without a message.
                        try {
                            goodsInfoBean2 = new Gson().fromJson((String) msg.obj, GoodsInfoBean2.class);
                        } catch (JsonSyntaxException e) {
                        }
                        if (goodsInfoBean2 != null && goodsInfoBean2.getContent() != null) {
                            mListView.setVisibility(View.VISIBLE);
                            if (page == 1) {
                                // Replacing the field does not reach the adapter, which keeps its
                                // own reference; that is why the list is handed to it again before
                                // notifying.
                                mAllGoodsList = goodsInfoBean2.getContent();
                            } else {
                                mAllGoodsList.addAll(goodsInfoBean2.getContent());
                            }
                            mListAdapter.vector = mAllGoodsList;

                            // isLast tells the list whether further pages exist, so load-more
                            // stops after the final page.
                            mListView.onLoadMoreComplete(goodsInfoBean2.isLast());
                            mListAdapter.notifyDataSetChanged();

                        }
                    } else {
                        PointLogBean pointLogBean = null;
                        try {
                            pointLogBean = new Gson().fromJson((String) msg.obj, PointLogBean.class);
                        } catch (JsonSyntaxException e) {
                        }
                        // The log is used only when suc is "1" and the page has content; any other
                        // response leaves the list as it was.
                        if (pointLogBean != null && pointLogBean.getSuc() != null
                                && pointLogBean.getSuc().equals("1") && pointLogBean.getPage().getContent() != null) {
                            mListView2.setVisibility(View.VISIBLE);

                            if (page2 == 1) {
                                mPointLogList = pointLogBean.getPage().getContent();
                                // PointListAdapter returns cached rows by position, so the cache
                                // must be cleared on a fresh first page, or old entries would
                                // appear at their former positions.
                                mPointListAdapter.getHashMap().clear();
                            } else {
                                mPointLogList.addAll(pointLogBean.getPage().getContent());
                            }
                            mListView2.onLoadMoreComplete(pointLogBean.getPage().isLast());
                            mPointListAdapter.vector = mPointLogList;
                            mPointListAdapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case UPDATE_SUCCESS:
                    // jobCallback has already written name and points to the database before
                    // sending this message, so reading back here shows the new balance.
                    RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this).selectUserInfo();
                    point.setText("" + registerBean.getPoint());
                    break;
            }
        }
    }

    /**
     * Builds goods rows when type is 0; it also has a layout for point rows, chosen by type when a
     * row is first inflated.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater listContainer;
        private ArrayList<GoodsInfoBean2.GoodsInfo2> vector;
        private Context context;

        /**
         * Holds the first view produced for each position.
         */
        HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        public ListAdapter(Context context, ArrayList<GoodsInfoBean2.GoodsInfo2> vector) {

            this.context = context;
            this.vector = vector;

            listContainer = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return vector.size();
        }

        @Override
        public GoodsInfoBean2.GoodsInfo2 getItem(int arg0) {
            return vector.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh holder is made each call; for a recycled view it is replaced by the one
            // stored in the view's tag.
            ListItemView listItemView = new ListItemView();

            if (convertView == null) {
                if (type == 0) {
                    convertView = listContainer.inflate(R.layout.goods_item, null);

                    listItemView.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
                    listItemView.goodsName = (TextView) convertView.findViewById(R.id.goods_name);
                    listItemView.goodsPrice = (TextView) convertView.findViewById(R.id.goods_price);
                    listItemView.goodsDec = (TextView) convertView.findViewById(R.id.goods_dec);
                    listItemView.duihuan = (Button) convertView.findViewById(R.id.duihuan);
                } else {
                    convertView = listContainer.inflate(R.layout.integral_item, null);

                    listItemView.rewardType = (TextView) convertView.findViewById(R.id.reward_type);
                    listItemView.rewardTime = (TextView) convertView.findViewById(R.id.reward_time);
                    listItemView.rewardValue = (TextView) convertView.findViewById(R.id.reward_value);
                }

                convertView.setTag(listItemView);
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            // The row is always bound from the goods list, whatever layout was inflated.
            final GoodsInfoBean2.GoodsInfo2 goodsInfo2 = vector.get(position);

            if (type == 0) {
                // Image paths from the server are relative, so they are appended to the server
                // root before loading.
                imageLoader.displayImage("http://www.logistics.example:8888" + goodsInfo2.getGoods_img(),
                        listItemView.goods_img, options);
                listItemView.goodsName.setText(goodsInfo2.getGoods_name());
                listItemView.goodsPrice.setText(goodsInfo2.getPoint() + "");
                listItemView.goodsDec.setText(goodsInfo2.getRemark());
                // The exchange button passes the goods item as the "obj" extra either to the login
                // screen (no stored user) or to the exchange screen.
                listItemView.duihuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        RegisterBean registerBean = LogisticsDBHelper.getInstance(IntegralMallActivity.this)
                                .selectUserInfo();
                        Intent intent = new Intent();
                        if (registerBean == null) {
                            intent.setClass(IntegralMallActivity.this, LoginActivity.class);
                        } else {
                            intent.setClass(IntegralMallActivity.this, DoexchangeActivity.class);
                        }

                        intent.putExtra("obj", goodsInfo2);

                        startActivity(intent);
                    }
                });
            }

            // Clicking the row opens goods details only in goods mode; in point mode the click
            // does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (type == 0) {
                        Intent intent = new Intent();
                        intent.putExtra("obj", goodsInfo2);
                        intent.setClass(IntegralMallActivity.this, GoodsInfoActivity2.class);
                        startActivity(intent);
                    }
                }
            });

            // 缓存当前item
            if (!hashMap.containsKey(position)) {
                hashMap.put(position, convertView);
            }
            return convertView;
        }

        public final class ListItemView {
            private ImageView goods_img;
            private TextView goodsName;
            private TextView goodsDec;
            private TextView goodsPrice;
            private Button duihuan;
            private TextView rewardType, rewardTime, rewardValue;
        }
    }

    /**
     * Builds point log rows and keeps each built row by position, handing the same view back
     * whenever that position is shown again.
     */
    private class PointListAdapter extends BaseAdapter {

        HashMap<Integer, View> hashMap = new HashMap<Integer, View>();

        public HashMap<Integer, View> getHashMap() {
            return hashMap;
        }

        public void setHashMap(HashMap<Integer, View> hashMap) {
            this.hashMap = hashMap;
        }

        private Context context;
        private LayoutInflater listContainer;
        private ArrayList<PointLogBean.PointLog> vector;

        public PointListAdapter(Context context, ArrayList<PointLogBean.PointLog> vector) {
            this.context = context;
            this.vector = vector;

            listContainer = LayoutInflater.from(context);
        }

        public int getCount() {
            return vector.size();
        }

        public PointLogBean.PointLog getItem(int arg0) {
            return vector.get(arg0);
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // The recycled convertView is ignored; the row cached for this position is used if
            // there is one, so each position is inflated and bound only once until the cache is
            // cleared.
            convertView = hashMap.get(position);

            ListItemView listItemView = new ListItemView();

            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.integral_item2, null);

                listItemView.rewardType = (TextView) convertView.findViewById(R.id.reward_type);
                listItemView.rewardTime = (TextView) convertView.findViewById(R.id.reward_time);
                listItemView.rewardValue = (TextView) convertView.findViewById(R.id.reward_value);

                convertView.setTag(listItemView);

                PointLogBean.PointLog item = vector.get(position);

                // Creation times are shown to the minute in the pattern year-month-day
                // hour:minute.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                listItemView.rewardType.setText(item.getType());
                listItemView.rewardTime.setText(df.format(item.getCreateDate()));

                // Gains get a plus sign, e.g. 50 becomes "+50"; zero and losses show as they are,
                // e.g. 0 is "0" and -20 is "-20".
                if (item.getPoint() > 0) {
                    listItemView.rewardValue.setText("+" + item.getPoint());
                } else {
                    listItemView.rewardValue.setText("" + item.getPoint());
                }

                if (!hashMap.containsKey(position)) {
                    hashMap.put(position, convertView);
                }
            } else {
                listItemView = (ListItemView) convertView.getTag();
            }

            return convertView;
        }

        public final class ListItemView {
            private ImageView goods_img;
            private TextView goodsName;
            private TextView goodsDec;
            private TextView goodsPrice;
            private Button duihuan;
            private TextView rewardType, rewardTime, rewardValue;
        }
    }

    /**
     * Handles the profile response: it stores name and points, then sends UPDATE_SUCCESS; an empty
     * body sends a message with what 0, which matches no case, so only the dialog and refresh
     * indicators are reset.
     */
    private JobCallback jobCallback = new JobCallback() {
        @Override
        public void asyncJobForResult(BaseJob job) {
            Message msg = new Message();
            if (!TextUtils.isEmpty(job.jsonString)) {
                msg.what = UPDATE_SUCCESS;
                msg.obj = job.jsonString;
                // This runs on the job thread, so a body that is not JSON must not throw out of it.
                try {
                    UserInfo userInfo = new Gson().fromJson(job.jsonString, UserInfo.class);

                    LogisticsDBHelper.getInstance(IntegralMallActivity.this).updateUserName(userInfo.getName());
                    // Stored before the message is sent, so the handler's database read sees the
                    // new value.
                    LogisticsDBHelper.getInstance(IntegralMallActivity.this).updatePoint(userInfo.getMemPoint());
                } catch (JsonSyntaxException e) {
                }
            }
            mHandler.sendMessage(msg);
        }
    };
}
