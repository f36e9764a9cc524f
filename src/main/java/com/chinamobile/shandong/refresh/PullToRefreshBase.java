package com.chinamobile.shandong.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.R;

/**
 * A vertical layout around a scrolling view that starts a refresh when the view is pulled past its top or its end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** How far, in dp, a pull must go before releasing it refreshes. */
	private static final int PULL_THRESHOLD_DP = 60;

	/**
	 * Which edges of the refreshable view can be pulled.
	 */
	public static enum Mode {
		/** No pulling at all. */
		DISABLED,
		/** Pulling down at the top (refresh). */
		PULL_FROM_START,
		/** Pulling up at the end (load more). */
		PULL_FROM_END,
		/** Both edges. */
		BOTH;

		boolean allowsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * Where the pull is: idle, being pulled (short of or past the threshold), or refreshing.
	 */
	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/**
	 * Called for a released pull at either edge the mode allows.
	 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called for a released pull, told apart by edge.
	 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Sets the texts of the pull indicators.
	 */
	public class LoadingLayoutProxy {
		/**
		 * Shows "最后更新：label" under the top indicator's text; null or empty hides it.
		 */
		public void setLastUpdatedLabel(CharSequence label) {
			if (label == null || label.length() == 0) {
				mHeaderSubText.setVisibility(View.GONE);
			} else {
				mHeaderSubText.setText(getContext().getString(
						R.string.pull_to_refresh_indicator_last_updated, label));
				mHeaderSubText.setVisibility(View.VISIBLE);
			}
		}
	}

	private final T mRefreshableView;
	private final View mHeaderIndicator;
	private final TextView mHeaderText;
	private final TextView mHeaderSubText;
	private final View mFooterIndicator;
	private final TextView mFooterText;
	private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();
	private final int mTouchSlop;
	private final int mThreshold;

	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	/** Whether the current pull or refresh is at the top (else at the end). */
	private boolean mPullFromStart;
	private boolean mIsBeingDragged;
	private float mInitialX;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density + 0.5f);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderIndicator = inflater.inflate(R.layout.pull_to_refresh_indicator, this, false);
		mHeaderText = (TextView) mHeaderIndicator.findViewById(R.id.pull_to_refresh_text);
		mHeaderSubText = (TextView) mHeaderIndicator.findViewById(R.id.pull_to_refresh_sub_text);
		mFooterIndicator = inflater.inflate(R.layout.pull_to_refresh_indicator, this, false);
		mFooterText = (TextView) mFooterIndicator.findViewById(R.id.pull_to_refresh_text);

		// The view is built from this tag's attributes, so list attributes written on the tag
		// (android:divider, android:numColumns...) reach it. Id and visibility stay with this layout.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);

		addView(mHeaderIndicator);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterIndicator);
	}

	/**
	 * Builds the view this layout wraps.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether the refreshable view shows its very top, so a downward drag is a pull.
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * Whether the refreshable view shows its very end, so an upward drag is a pull.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final State getState() {
		return mState;
	}

	/**
	 * Replaces any listener set before (of either kind).
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	/**
	 * Replaces any listener set before (of either kind).
	 */
	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/**
	 * Ends a refresh and hides its indicator. Does nothing when no refresh is running.
	 */
	public final void onRefreshComplete() {
		if (mState == State.REFRESHING) {
			setState(State.RESET);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			mIsBeingDragged = false;
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfPulled(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == State.REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. the list is hidden behind its empty view).
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfPulled(ev);
			}
			if (mIsBeingDragged) {
				State pullState = pullDistance(ev) >= mThreshold ? State.RELEASE_TO_REFRESH
						: State.PULL_TO_REFRESH;
				if (pullState != mState) {
					setState(pullState);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				if (pullDistance(ev) >= mThreshold) {
					startRefreshing();
				} else {
					setState(State.RESET);
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				setState(State.RESET);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Starts a pull when the move since the touch went down is mostly vertical, past the touch
	 * slop, toward an edge the mode allows and the view shows. The pull is measured from here.
	 */
	private void startDragIfPulled(MotionEvent ev) {
		float dx = ev.getX() - mInitialX;
		float dy = ev.getY() - mInitialY;
		if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && mMode.allowsPullFromStart() && isReadyForPullStart()) {
			mPullFromStart = true;
		} else if (dy < 0 && mMode.allowsPullFromEnd() && isReadyForPullEnd()) {
			mPullFromStart = false;
		} else {
			return;
		}
		mIsBeingDragged = true;
		mInitialY = ev.getY();
		setState(State.PULL_TO_REFRESH);
	}

	private float pullDistance(MotionEvent ev) {
		return mPullFromStart ? ev.getY() - mInitialY : mInitialY - ev.getY();
	}

	/**
	 * Enters the refreshing state, then calls the listener. With no listener there is nothing to
	 * wait for, so the indicator goes away at once.
	 */
	private void startRefreshing() {
		setState(State.REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mPullFromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		} else {
			setState(State.RESET);
		}
	}

	/**
	 * Shows the indicator of the current edge with the text of the state; RESET hides both.
	 */
	private void setState(State state) {
		mState = state;
		if (state == State.RESET) {
			mHeaderIndicator.setVisibility(View.GONE);
			mFooterIndicator.setVisibility(View.GONE);
			return;
		}
		int text;
		if (state == State.REFRESHING) {
			text = mPullFromStart ? R.string.pull_to_refresh_indicator_refreshing
					: R.string.pull_to_refresh_indicator_loading;
		} else if (state == State.RELEASE_TO_REFRESH) {
			text = mPullFromStart ? R.string.pull_to_refresh_indicator_release_down
					: R.string.pull_to_refresh_indicator_release_up;
		} else {
			text = mPullFromStart ? R.string.pull_to_refresh_indicator_pull_down
					: R.string.pull_to_refresh_indicator_pull_up;
		}
		if (mPullFromStart) {
			mHeaderText.setText(text);
			mHeaderIndicator.setVisibility(View.VISIBLE);
		} else {
			mFooterText.setText(text);
			mFooterIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Whether a list shows its first row at its top edge (or shows no rows).
	 */
	static boolean isFirstItemVisible(AbsListView list) {
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/**
	 * Whether a list shows its last row at its bottom edge (or shows no rows).
	 */
	static boolean isLastItemVisible(AbsListView list) {
		int childCount = list.getChildCount();
		if (childCount == 0) {
			return true;
		}
		return list.getLastVisiblePosition() >= list.getCount() - 1
				&& list.getChildAt(childCount - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
