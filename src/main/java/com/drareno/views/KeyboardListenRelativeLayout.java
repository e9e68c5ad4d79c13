/*
 * A RelativeLayout that turns its own height changes into keyboard-shown or keyboard-hidden events
 * for a single listener. onSizeChanged works out the state from the old and new sizes and posts
 * the notification to the view's message queue. The listener is read only when the posted task
 * runs, so a listener set or cleared in between is the one used.
 */
package com.drareno.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of screens with a search box. With adjustResize the window shrinks when the soft
 * keyboard opens and grows back when it closes, so a height change at an unchanged width is
 * reported as keyboard shown (-3) or hidden (-2). The first layout and rotations report nothing.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

	private static final int KEYBOARD_STATE_HIDE = -2;
	private static final int KEYBOARD_STATE_SHOW = -3;

	private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
		this.onKeyboardStateChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh 0 means the first layout, a width change means a rotation or resize, and an equal
		// height leaves nothing to report.
		if (oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		// Shrinking from 1200 to 700 px reports -3; growing back to 1200 reports -2.
		final int state = h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE;
		// Posted, so the listener runs after the layout pass rather than inside it.
		post(new Runnable() {
			@Override
			public void run() {
				if (onKeyboardStateChangedListener != null) {
					onKeyboardStateChangedListener.onKeyboardStateChanged(state);
				}
			}
		});
	}

	public static interface IOnKeyboardStateChangedListener {
		/**
		 * state: -3 keyboard shown, -2 keyboard hidden.
		 */
		public void onKeyboardStateChanged(int state);
	}
}
