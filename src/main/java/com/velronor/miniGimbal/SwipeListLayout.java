/*
 * Child 0 is the menu and child 1 is the row drawn over it, and both move by translationX only.
 * The row's offset stays between minus the menu width and 0, and the menu keeps its own width to
 * the right of that offset. A touch becomes either a horizontal drag, which moves the offset and
 * on release settles open or closed, or a tap, which is passed on as the enclosing list's item
 * click. status holds the resting state that every layout reapplies.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/** A list row whose top child slides sideways to uncover the delete button under it. */
public class SwipeListLayout extends FrameLayout {

	public enum Status {
		Open, Close
	}

	public interface OnSwipeStatusListener {
		void onStatusChanged(Status status);

		void onStartCloseAnimation();

		void onStartOpenAnimation();

		void onInterceptTouchEvent();
	}

	private final int touchSlop;
	private View menuView;
	private View itemView;
	private Status status = Status.Close;
	private OnSwipeStatusListener listener;
	private float downX, downY, startOffset;
	private boolean dragging;

	public SwipeListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
		this.listener = listener;
	}

	public void setStatus(Status status, boolean smooth) {
		Status old = this.status;
		this.status = status;
		// Open rests the row one menu width to the left. For example, with a 120 px menu, Open
		// puts the row at -120 and the menu at 0, and Close puts them at 0 and 120.
		float offset = status == Status.Open ? -menuWidth() : 0;
		if (smooth) {
			if (listener != null) {
				if (status == Status.Open) {
					listener.onStartOpenAnimation();
				} else {
					listener.onStartCloseAnimation();
				}
			}
			itemView.animate().translationX(offset);
			menuView.animate().translationX(offset + menuView.getWidth());
		} else {
			setOffset(offset);
		}
		// onStatusChanged fires only on a real change, while an animation start is reported even
		// when the state stays the same.
		if (listener != null && old != status) {
			listener.onStatusChanged(status);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menuView = getChildAt(0);
		itemView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The resting offset is reapplied after every layout because the widths it depends on can
		// change.
		setOffset(status == Status.Open ? -menuWidth() : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A running settle animation is stopped so the offset read below is where the finger
			// caught the row; the down event is not taken, so child views still get it.
			itemView.animate().cancel();
			menuView.animate().cancel();
			downX = ev.getX();
			downY = ev.getY();
			startOffset = itemView.getTranslationX();
			dragging = false;
			return false;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				// For example, an open row (start -120) dragged 50 px right sits at -70, and the
				// clamp keeps it within [-120, 0].
				setOffset(Math.max(-menuWidth(), Math.min(0, startOffset + ev.getX() - downX)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				settle();
			} else {
				// This view consumes every touch it receives, so the enclosing list would not see
				// the tap; it is forwarded as an item click instead.
				performRowClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle();
			}
			break;
		}
		return true;
	}

	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		// A drag starts only past the touch slop and only when the movement is more sideways than
		// vertical. With a slop of 8, a move of 12 by 5 drags, while 12 by 15 leaves the list free
		// to scroll.
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			if (listener != null) {
				listener.onInterceptTouchEvent();
			}
		}
		return dragging;
	}

	private void settle() {
		dragging = false;
		// The row opens when dragged past half the menu width: with a 120 px menu, -70 opens and
		// -50 closes.
		setStatus(-itemView.getTranslationX() > menuWidth() / 2f ? Status.Open : Status.Close, true);
	}

	private void performRowClick() {
		View row = this;
		// The loop climbs to the list's direct child, the only view getPositionForView recognises.
		// Outside any AdapterView, nothing happens.
		while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		ViewParent parent = row.getParent();
		if (parent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) parent;
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		}
	}

	private int menuWidth() {
		// A gone menu counts as width 0, so the row cannot open.
		return menuView.getVisibility() == View.GONE ? 0 : menuView.getWidth();
	}

	private void setOffset(float offset) {
		itemView.setTranslationX(offset);
		menuView.setTranslationX(offset + menuView.getWidth());
	}
}
