/*
 * Adds pull-to-refresh to a ListView. A head view inflated in init sits as a non-selectable header
 * and is hidden by a negative top padding equal to its measured height. onTouchEvent tracks a drag
 * that begins at the top, moves the head with the finger and switches between PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH; lifting in the latter enters REFRESHING and calls the listener. The owner
 * then calls onRefreshComplete, which returns to DONE, stamps the time and hides the head again.
 * changeHeadViewByState is the one place that maps the state onto the head's widgets and padding.
 */
package com.renrirex.ui.widget;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with a head (layout pulllist_head) hidden above its top. Pulling down at the top
 * shows the head; releasing past the head's height starts a refresh.
 */
public class PullListView extends ListView {

	/**
	 * Called when a pull is released past the head's height.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The head's states. state starts at DONE in init, and only onRefreshComplete moves it out of
	 * REFRESHING.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The head's measured height in pixels; a top padding of -headHeight hides it exactly.
	 */
	private int headHeight;
	private int state;
	// True while a touch that started with the list at its top goes on.
	private boolean recording = false;
	/**
	 * The y of the touch where recording began; the pulled distance is measured from it.
	 */
	private int startY;
	/**
	 * May stay null; a released pull still enters REFRESHING without it.
	 */
	private OnRefreshListener refreshListener;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Every resource is looked up by name in the app's package, so the layout, the four ids and
	 * the three strings must exist under these names.
	 */
	private void init(Context context) {
		String packageName = context.getPackageName();
		headView = LayoutInflater.from(context).inflate(
				getResources().getIdentifier("pulllist_head", "layout", packageName), null);
		arrowImageView = (ImageView) headView.findViewById(getResources()
				.getIdentifier("head_arrowImageView", "id", packageName));
		progressBar = (ProgressBar) headView.findViewById(getResources()
				.getIdentifier("head_progressBar", "id", packageName));
		tipsTextView = (TextView) headView.findViewById(getResources()
				.getIdentifier("head_tipsTextView", "id", packageName));
		lastUpdatedTextView = (TextView) headView.findViewById(getResources()
				.getIdentifier("head_lastUpdatedTextView", "id", packageName));

		// Added with null data and not selectable. The head counts as position 0, so
		// getFirstVisiblePosition() == 0 means the head row is at the top.
		addHeaderView(headView, null, false);

		// DONE is set before the first changeHeadViewByState so the tip reads pull_to_refresh.
		// headHeight is still 0 then, so the padding stays 0 until measureHead applies it again.
		state = DONE;
		// Sets the tip first: the head's height depends on its texts.
		changeHeadViewByState();
		measureHead();
	}

	/**
	 * Measures the head's height with its texts as they are now, then places it for the state.
	 */
	private void measureHead() {
		// The padding is reset to 0 first so the measured height is the content alone, not reduced
		// by an earlier negative padding.
		headView.setPadding(0, 0, 0, 0);
		// UNSPECIFIED in both directions lets the head report its natural size, whatever the
		// list's bounds.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Applies the state again, which for DONE moves the head to -headHeight using the new
		// height.
		changeHeadViewByState();
	}

	/**
	 * Replaces any earlier listener; null turns the call off.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the head again and shows the time of this refresh.
	 */
	public void onRefreshComplete() {
		// The DONE padding is applied by measureHead below, after the time text is set.
		state = DONE;
		// The label plus the current time, formatted by a new SimpleDateFormat in the default
		// locale and time zone on each call.
		lastUpdatedTextView.setText("最近更新:"
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// The new text can change the head's height.
		measureHead();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that lands with the head row at the top starts recording; any other
			// touch just scrolls the list.
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				// The cast truncates fractional pixels, so pulled distances are whole pixels.
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			// A list scrolled back to its top starts the pull from here.
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			// While refreshing, the head stays at padding 0 and moves are ignored.
			if (recording && state != REFRESHING) {
				// With headHeight 60, a pull of 40 gives PULL_TO_REFRESH and padding -20, and a
				// pull of 90 gives RELEASE_TO_REFRESH and padding 30, so the head slides down past
				// its full height.
				int pulled = y - startY;
				if (pulled > 0) {
					state = (pulled > headHeight) ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeadViewByState();
					// The head follows the finger.
					headView.setPadding(0, pulled - headHeight, 0, 0);
				} else if (state != DONE) {
					// The finger is back at or above startY, so the DONE case hides the head; the
					// state check above keeps this from repeating on every move.
					state = DONE;
					changeHeadViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is handled like a lift, so a pull cut short by a parent can still start a
		// refresh.
		case MotionEvent.ACTION_CANCEL:
			if (state == RELEASE_TO_REFRESH) {
				// REFRESHING is set before the listener runs, so a listener that calls
				// onRefreshComplete at once leaves the state DONE.
				state = REFRESHING;
				changeHeadViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				// A short pull springs back; a head already in DONE or REFRESHING is left as it
				// is.
				state = DONE;
				changeHeadViewByState();
			}
			// Every lift ends recording, so the next pull needs a new down, or a move that finds
			// the list at its top.
			recording = false;
			break;
		default:
			break;
		}
		// Every event also goes to ListView, so scrolling and clicking work as usual alongside the
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * Sets the head's tip, arrow, progress and position for the current state.
	 */
	private void changeHeadViewByState() {
		// Each string is looked up by name, and setText's int overload then loads it by resource
		// id.
		String packageName = getContext().getPackageName();
		switch (state) {
		// The pull states leave the padding alone; onTouchEvent sets it right after this call.
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(getResources().getIdentifier(
					"release_to_refresh", "string", packageName));
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(getResources().getIdentifier(
					"pull_to_refresh", "string", packageName));
			break;
		case REFRESHING:
			// Padding 0 shows the whole head while refreshing, whatever the pull left.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(getResources().getIdentifier(
					"refreshing", "string", packageName));
			break;
		default:
			// DONE, and any other value, hides the head above the top.
			headView.setPadding(0, -headHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(getResources().getIdentifier(
					"pull_to_refresh", "string", packageName));
			break;
		}
	}

}
