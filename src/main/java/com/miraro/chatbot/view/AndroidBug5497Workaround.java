/*
 * Installs a global layout listener on the first child of the activity's content frame. On each
 * layout pass it measures the visible window frame. It sets the child's height to that visible
 * height while the keyboard appears to be up, and back to MATCH_PARENT otherwise.
 */
package com.miraro.chatbot.view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize has no effect, so the keyboard covers the page. This shrinks
 * the activity's content view to the part of the window left visible above the keyboard.
 */
public class AndroidBug5497Workaround {

	public static void assistActivity(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		final View child = content.getChildAt(0);
		// With no content child there is nothing to resize, so no listener is added.
		if (child == null) {
			return;
		}
		// A one-element array, so the anonymous listener can update the last height it applied.
		final int[] lastHeight = {0};
		child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				child.getWindowVisibleDisplayFrame(visible);
				int height = visible.bottom - visible.top;
				// Skipping unchanged heights stops requestLayout from setting off another pass
				// that would run the same adjustment again. A zero height is ignored.
				if (height > 0 && height != lastHeight[0]) {
					int full = child.getRootView().getHeight();
					// The keyboard is taken to be showing when it hides more than a quarter of the window.
					child.getLayoutParams().height = full - height > full / 4 ? height : FrameLayout.LayoutParams.MATCH_PARENT;
					child.requestLayout();
					lastHeight[0] = height;
				}
			}
		});
	}
}
