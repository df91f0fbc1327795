/*
 * Turns a ListView into a pull-to-refresh and load-more list. The header is measured once and
 * hidden by a negative top padding equal to its height; onTouchEvent tracks finger travel from the
 * top and steps through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and
 * changeHeaderViewByState redraws the header for each. Reaching or tapping the footer calls
 * onLoadMore through loadMore's guards. The owner must call onRefreshComplete and
 * onLoadMoreComplete when its work ends, since nothing else clears REFRESHING or isLoadingMore.
 */
package com.drabebex.logistics.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabebex.logistics.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A ListView whose first row is a pull-to-refresh header and whose last row is a load-more footer. */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0;

	private static final int PULL_TO_REFRESH = 1;

	private static final int RELEASE_TO_REFRESH = 2;

	private static final int REFRESHING = 3;

	/**
	 * Finger travel is divided by this before it moves the header, so dragging 3 px pulls the
	 * header 1 px.
	 */
	private static final int RATIO = 3;

	private View headView;

	private ImageView arrowImageView;

	private ProgressBar headProgressBar;

	private TextView tipsTextView;

	private TextView lastUpdatedTextView;

	private RotateAnimation animation;

	private RotateAnimation reverseAnimation;

	private int headContentHeight;

	private View loadMoreView;

	private ProgressBar loadMoreProgressBar;

	private TextView loadMoreTextView;

	private int state = DONE;

	/**
	 * Whether startY holds a valid start for the current drag; it is set only while the list is at
	 * its first row.
	 */
	private boolean isRecorded;

	/**
	 * Set when a drag falls back from release to pull, so the arrow plays the reverse rotation
	 * once.
	 */
	private boolean isBack;

	private int startY;

	/**
	 * First visible position, taken from onScroll; 0 means the header row is at the top and a pull
	 * may start.
	 */
	private int firstItemIndex;

	private boolean isLoadingMore;

	private boolean isLastPage;

	private OnRefreshLoadingMoreListener refreshListener;

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified sizes gives the header's natural height before layout, which
		// is needed to hide it off the top.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.footer, this, false);
		loadMoreView = footView.findViewById(R.id.load_more_view);
		loadMoreProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar1);
		loadMoreTextView = (TextView) footView.findViewById(R.id.load_more_tv);
		loadMoreProgressBar.setVisibility(View.GONE);
		loadMoreTextView.setText("加载更多");
		loadMoreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footView, null, false);

		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		refreshListener = listener;
	}

	/**
	 * Must be called once onRefresh's work is done; it is the only way out of REFRESHING, which
	 * otherwise blocks further pulls and loads.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

	/**
	 * Ends a load and records whether it reached the last page; after true, loadMore does nothing
	 * until a later call passes false.
	 */
	public void onLoadMoreComplete(boolean isLast) {
		isLoadingMore = false;
		isLastPage = isLast;
		loadMoreProgressBar.setVisibility(View.GONE);
		loadMoreTextView.setText(isLast ? "已全部加载" : "加载更多");
	}

	/**
	 * Hiding the footer row also disables loadMore, which checks this visibility.
	 */
	public void hintFooterView() {
		loadMoreView.setVisibility(View.GONE);
	}

	public void setFooterViewVisible() {
		loadMoreView.setVisibility(View.VISIBLE);
	}

	private void loadMore() {
		// Skipped with no listener, during a load, after the last page, while refreshing, or while
		// the footer is hidden, so onLoadMore never runs twice at once.
		if (refreshListener == null || isLoadingMore || isLastPage || state == REFRESHING
				|| loadMoreView.getVisibility() != View.VISIBLE) {
			return;
		}
		isLoadingMore = true;
		loadMoreProgressBar.setVisibility(View.VISIBLE);
		loadMoreTextView.setText("正在加载...");
		refreshListener.onLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so the last position is the footer row; loading
		// starts when scrolling stops with the footer in view.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The start point is recorded only with the list at its top, so pulls from
				// mid-list never move the header.
				if (firstItemIndex == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released before the threshold, the header snaps back; released past it,
				// refreshing starts and the listener is called once.
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecorded = false;
				isBack = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A drag may reach the top mid-gesture, so the start is recorded here if the down
				// event missed it.
				if (!isRecorded && firstItemIndex == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded && !isLoadingMore) {
					// With a 60 px header, a 90 px drag gives offset 30 and PULL_TO_REFRESH; a 180
					// px drag gives 60, which reaches RELEASE_TO_REFRESH.
					int offset = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to the header while pulling, so the drag moves the
						// header rather than scrolling rows.
						setSelection(0);
						if (offset <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (offset < headContentHeight) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (offset <= 0) {
							state = DONE;
							changeHeaderViewByState();
						} else if (offset >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						}
					} else if (offset > 0) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Top padding runs from minus the height (hidden) to 0 (fully shown) and
						// beyond; offset 30 with a height of 60 gives -30, so half the header
						// shows.
						headView.setPadding(0, offset - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("松开刷新");
			arrowImageView.clearAnimation();
			// setFillAfter keeps the arrow turned after an animation ends, so clearAnimation is
			// needed before each new one.
			arrowImageView.startAnimation(animation);
			break;

		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			arrowImageView.clearAnimation();
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;

		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			break;

		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			break;
		}
	}
}
