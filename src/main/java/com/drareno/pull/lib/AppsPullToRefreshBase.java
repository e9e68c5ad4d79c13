/*
 * Adds pull-to-refresh and load-more to a list or grid that a subclass builds.
 * onInterceptTouchEvent decides when a downward drag takes over from the list. onTouchEvent then
 * tracks the drag and, on release, either starts the refresh or slides the header back. onScroll
 * starts page loads at the end of the list. Header movement runs through the Scroller and
 * scrollRunnable, and the caller ends either kind of load with onRefreshComplete or its delayed
 * form.
 */
package com.drareno.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.drareno.utilities.AppsPxUtil;

/**
 * Vertical LinearLayout holding a header TextView and the list or grid. The layout's top padding
 * is minus the header height, so the header sits just above the visible area. Pulling the list
 * down while it is at its top scrolls the layout down and shows the header; releasing past the
 * header height starts a refresh (onRefresh). Reaching the end of the list starts loading the next
 * page (onRefreshMore) while setPageInfo says there are more pages. No header or footer rows are
 * added to the list, so item positions index the caller's data directly. The listener is called
 * only after a pull or at the end of the list; onRefreshStartAfterDelay only shows the header, the
 * caller sends its own request.
 */
public abstract class AppsPullToRefreshBase<T extends AbsListView> extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * A pull goes NORMAL to PULLING or RELEASE, then REFRESHING and back to NORMAL; a page load
	 * goes NORMAL, LOADING_MORE, NORMAL; only NORMAL lets either begin.
	 */
	private static final int STATE_NORMAL = 0;
	/** Header pulled, but not yet past its height. */
	private static final int STATE_PULLING = 1;
	/** Header pulled past its height; releasing starts the refresh. */
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	private static final int STATE_LOADING_MORE = 4;

	/** The pull moves the header half the finger distance. */
	private static final float FRICTION = 2.0f;
	/**
	 * Milliseconds the header takes to slide to or from its refreshing position.
	 */
	private static final int SCROLL_DURATION = 200;

	private T refreshableView;
	private TextView headerTextView;
	private TextView footerTextView;
	/**
	 * Both the header's height and the pull distance at which releasing refreshes.
	 */
	private int headerHeight;
	/**
	 * A downward move must exceed this many pixels before the drag is taken from the list.
	 */
	private int touchSlop;
	private Scroller scroller;

	private int state = STATE_NORMAL;
	private boolean isBeingDragged = false;
	private float initialX;
	/**
	 * Moved to the finger's position when the drag starts, so the pull is measured from there and
	 * not from ACTION_DOWN.
	 */
	private float initialY;

	private int currentPage = 0;
	private int totalPage = 0;
	private boolean pullToRefreshEnabled = true;
	private boolean disableScrollingWhileRefreshing = true;
	/**
	 * Lets onScroll tell a scroll by the user from a layout pass, which arrives in
	 * SCROLL_STATE_IDLE.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Item count when the last page load started. A layout pass at the end of the list starts
	 * another load only when the count has changed since, so a failed load is not retried in a loop;
	 * a scroll by the user always may.
	 */
	private int loadMoreCount = -1;

	private OnRefreshListener onRefreshListener;
	private AppsPullToRefreshAdapterViewBaseListener refreshViewListener;

	public AppsPullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Builds the list or grid. The XML attributes are passed on, so list and grid attributes
	 * (numColumns, divider, ...) written on this view reach it.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		headerHeight = AppsPxUtil.dip2px(context, 50);

		headerTextView = new TextView(context);
		headerTextView.setGravity(Gravity.CENTER);
		headerTextView.setText("下拉可以刷新");
		// The header is the first child, so the negative top padding places it just above the
		// visible area.
		addView(headerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));

		refreshableView = createRefreshableView(context, attrs);
		// The id, visibility and background from XML belong to this layout, not to the inner view.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.setBackgroundDrawable(null);
		refreshableView.setOnScrollListener(this);
		// Height 0 with weight 1 gives the list all the height the header and footer leave.
		addView(refreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

		footerTextView = new TextView(context);
		footerTextView.setGravity(Gravity.CENTER);
		footerTextView.setText("正在加载...");
		// A GONE footer takes no space until a page load shows it.
		footerTextView.setVisibility(View.GONE);
		addView(footerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(context, 40)));

		// The XML padding went to the inner view; this layout only hides the header.
		setPadding(0, -headerHeight, 0, 0);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	public void setRefreshViewListener(AppsPullToRefreshAdapterViewBaseListener listener) {
		this.refreshViewListener = listener;
	}

	/**
	 * Pages as the server counts them (1-based, 0 = nothing loaded). The next page is loaded at
	 * the end of the list only while currentPage < totalPage.
	 */
	public void setPageInfo(int currentPage, int totalPage) {
		this.currentPage = currentPage;
		this.totalPage = totalPage;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		this.pullToRefreshEnabled = enabled;
	}

	/**
	 * With true, touches on the list are swallowed while a refresh or page load runs.
	 */
	public void setDisableScrollingWhileRefreshing(boolean disable) {
		this.disableScrollingWhileRefreshing = disable;
	}

	public void setHeaderLayoutBackground(int color) {
		headerTextView.setBackgroundColor(color);
	}

	/**
	 * True while a pull refresh or a page load runs.
	 */
	public boolean isRefreshing() {
		return state == STATE_REFRESHING || state == STATE_LOADING_MORE;
	}

	/**
	 * Shows the refreshing header after the delay. The listener is not called: the caller sends
	 * its request itself right after this call. A completion that comes before the delay is over
	 * cancels the header.
	 */
	public void onRefreshStartAfterDelay(int delayMillis) {
		// Pending start and completion runnables are both dropped, so only the last call counts;
		// resetting loadMoreCount lets page loads start again even when the reloaded count is
		// unchanged.
		removeCallbacks(startRefreshRunnable);
		removeCallbacks(completeRunnable);
		loadMoreCount = -1;
		postDelayed(startRefreshRunnable, delayMillis);
	}

	public void onRefreshComplete() {
		removeCallbacks(startRefreshRunnable);
		removeCallbacks(completeRunnable);
		resetRefresh();
	}

	public void onRefreshCompleteAfterDelay(int delayMillis) {
		removeCallbacks(startRefreshRunnable);
		removeCallbacks(completeRunnable);
		postDelayed(completeRunnable, delayMillis);
	}

	/**
	 * Ends a refresh that failed or was cancelled; the list keeps its rows.
	 */
	public void onCancelRefresh() {
		onRefreshComplete();
	}

	private final Runnable startRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			// Skipped when a refresh already shows or a finger drags, since the drag owns the
			// header position.
			if (state != STATE_REFRESHING && !isBeingDragged) {
				showRefreshing();
			}
		}
	};

	private final Runnable completeRunnable = new Runnable() {
		@Override
		public void run() {
			resetRefresh();
		}
	};

	private void showRefreshing() {
		state = STATE_REFRESHING;
		footerTextView.setVisibility(View.GONE);
		headerTextView.setText("正在刷新...");
		// Scrolling to -headerHeight brings the whole header into view, because the padding hides
		// it at scroll 0.
		smoothScrollTo(-headerHeight);
	}

	private void resetRefresh() {
		footerTextView.setVisibility(View.GONE);
		// A pull in progress is left to the finger.
		if (isBeingDragged) {
			return;
		}
		state = STATE_NORMAL;
		headerTextView.setText("下拉可以刷新");
		// No slide starts when the header is already hidden, as after a page load, which never
		// moves it.
		if (getScrollY() != 0) {
			smoothScrollTo(0);
		}
	}

	private void startLoadingMore() {
		state = STATE_LOADING_MORE;
		// Recorded before the load, so onScroll can later tell whether rows were added.
		loadMoreCount = refreshableView.getCount();
		// Posted, because onScroll can come from inside the list's layout pass.
		post(new Runnable() {
			@Override
			public void run() {
				// A completion or refresh that came before this ran has changed the state, and
				// then no load is announced.
				if (state != STATE_LOADING_MORE) {
					return;
				}
				footerTextView.setVisibility(View.VISIBLE);
				if (onRefreshListener != null) {
					onRefreshListener.onRefreshMore();
				}
			}
		});
	}

	/**
	 * The list can be pulled when it is empty or its first row is fully in view.
	 */
	private boolean isReadyForPull() {
		if (refreshableView.getCount() == 0) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() == 0) {
			View first = refreshableView.getChildAt(0);
			// The first row's top must reach the list's top padding; a row partly scrolled out,
			// such as top -5 with padding 0, does not.
			return first != null && first.getTop() >= refreshableView.getPaddingTop();
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true takes every touch from the list while a load runs, which holds the list
		// still.
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		if (!pullToRefreshEnabled || state != STATE_NORMAL) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			initialX = event.getX();
			initialY = event.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			float dx = event.getX() - initialX;
			// Example: with a slop of 16 pixels, dy 20 and dx 10 start a drag, while dy 20 and dx
			// 25 do not, so sideways swipes stay with the list.
			if (dy > touchSlop && dy > Math.abs(dx) && isReadyForPull()) {
				isBeingDragged = true;
				initialY = event.getY();
				// A running slide-back is stopped so that it does not fight the finger.
				scroller.forceFinished(true);
				removeCallbacks(scrollRunnable);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent.
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing() && disableScrollingWhileRefreshing) {
			return true;
		}
		if (!isBeingDragged) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Example: a finger 240 pixels below its start gives a pull of 120, which is
			// STATE_RELEASE for a 100-pixel header; an upward move gives 0, never a negative pull.
			int pull = (int) (Math.max(0, event.getY() - initialY) / FRICTION);
			// A negative scroll moves the content down, so the header comes in from above.
			scrollTo(0, -pull);
			state = pull >= headerHeight ? STATE_RELEASE : STATE_PULLING;
			headerTextView.setText(state == STATE_RELEASE ? "松开即可刷新" : "下拉可以刷新");
			notifyPull();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			if (state == STATE_RELEASE) {
				// Reset so that the reloaded list may start page loads at any count.
				loadMoreCount = -1;
				showRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				// Released before the threshold, the header slides back and no refresh starts.
				resetRefresh();
			}
			break;
		}
		return true;
	}

	private void notifyPull() {
		if (refreshViewListener != null) {
			refreshViewListener.appsPullToRefreshAdapterViewBase(this, getScrollY());
		}
	}

	private void smoothScrollTo(int y) {
		scroller.forceFinished(true);
		// The scroller runs from the current scroll to y; scrollRunnable applies its steps.
		scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), SCROLL_DURATION);
		removeCallbacks(scrollRunnable);
		post(scrollRunnable);
	}

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// Posting stops once computeScrollOffset reports the slide finished.
			if (scroller.computeScrollOffset()) {
				scrollTo(0, scroller.getCurrY());
				notifyPull();
				// About one frame later.
				postDelayed(this, 16);
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (refreshViewListener != null) {
			// How far the list is scrolled from its very top (0 there), estimated from the first
			// visible row.
			View first = view.getChildAt(0);
			int top = 0;
			if (first != null) {
				// Example: first visible item 3, rows 100 high, padding 0 and the row's top at -40
				// give 300 + 0 + 40 = 340; rows of unequal height make this only an estimate.
				top = firstVisibleItem * first.getHeight() + view.getPaddingTop() - first.getTop();
			}
			refreshViewListener.appsPullToRefreshAdapterViewBase(this, top, getScrollY());
		}
		// Example: rows 10 to 19 visible of 20 give 10 + 10 >= 20, the end; an empty list is never
		// at its end.
		boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Example: at currentPage 2 of 3 a load may start, at 3 of 3 none does; a failed load
		// leaving the count equal to loadMoreCount is retried only on a user scroll.
		if (atEnd && state == STATE_NORMAL && !isBeingDragged && currentPage < totalPage
				&& (totalItemCount != loadMoreCount || scrollState != SCROLL_STATE_IDLE)) {
			startLoadingMore();
		}
	}

	public static interface OnRefreshListener {
		/** Pulled down: reload the first page. */
		public void onRefresh();

		/** End of the list reached: load the next page. */
		public void onRefreshMore();
	}

	public static interface AppsPullToRefreshAdapterViewBaseListener {
		/**
		 * The header is being pulled or moves back; scrollY is this layout's scroll, negative while
		 * the header shows.
		 */
		public void appsPullToRefreshAdapterViewBase(View view, int scrollY);

		/**
		 * The list scrolled; top is how far it is from its very top (0 there) and scrollY this
		 * layout's scroll.
		 */
		public void appsPullToRefreshAdapterViewBase(View view, int top, int scrollY);
	}
}
