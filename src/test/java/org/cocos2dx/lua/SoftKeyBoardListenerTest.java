/*
 * Checks that the keyboard listener reports the keyboard opening, changing height and closing.
 * Each step shrinks the shadow display by the keyboard's height and dispatches a global layout.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;

public class SoftKeyBoardListenerTest extends GameTest {
	private final List<String> reports = new ArrayList<>();
	private View decor;

	/** Under Robolectric the window's visible frame is the display: the keyboard takes its bottom. */
	private void keyboard(int height) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
		decor.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	public void reportsOpeningResizingAndClosingOnly() {
		decor = activity.getWindow().getDecorView();
		SoftKeyBoardListener.setListener(activity, (visible, height) -> reports.add(visible + " " + height));
		int root = decor.getHeight();

		keyboard(root / 2);
		keyboard(root / 2 + 10);
		keyboard(root / 10); // under a fifth of the root: counted as closed
		// keyboard(0) adds no report, because the keyboard was already counted as closed.
		keyboard(0);

		// For a root of 800, the reports are true 400, true 410, then false 80.
		assertEquals(List.of("true " + root / 2, "true " + (root / 2 + 10), "false " + root / 10), reports);
	}
}
