/*
 * Feeds events from the controller library's Controller into the running activity and checks the
 * engine lines they cause. send() sets state 4 to the product kind and delivers the events in
 * order. It then runs the main looper so that queued work reaches the engine, and returns and
 * clears the log.
 */
package com.belnevik.ttrbase;

import static com.bda.controller.KeyEvent.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bda.controller.Controller;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;
import com.belnevik.ttge.TTRAndroidTV;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MogaPadTest {
	private Controller pad;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(TTRAndroidTV.class).setup();
		// Controller.latest() is the controller that the activity created during setup.
		pad = Controller.latest();
		EngineLog.clear();
	}

	private List<String> send(int product, Object... events) throws Exception {
		pad.setState(4, product);
		for (Object e : events) {
			if (e instanceof KeyEvent) pad.deliver((KeyEvent) e);
			else if (e instanceof MotionEvent) pad.deliver((MotionEvent) e);
			else pad.deliver((StateEvent) e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		List<String> lines = EngineLog.lines();
		EngineLog.clear();
		return lines;
	}

	// A Pro pad's connect, keys and stick reach the engine with MogaListener's codes
	@Test
	public void proPadReachesEngine() throws Exception {
		// A press and release give 65 true and 1 false, and B and X releases both give 2. D-pad up
		// gives 1024, and the motion event is reported as stick 0.5 -0.25.
		assertEquals(asList("PadConnected true", "PadButton 65 true", "PadButton 1 false", "PadButton 2 false",
				"PadButton 2 false", "PadButton 1024 true", "PadStick 0.5 -0.25"),
				send(1, new StateEvent(1), new KeyEvent(ACTION_DOWN, KEYCODE_BUTTON_A),
						new KeyEvent(ACTION_UP, KEYCODE_BUTTON_A), new KeyEvent(ACTION_UP, KEYCODE_BUTTON_B),
						new KeyEvent(ACTION_UP, KEYCODE_BUTTON_X), new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_UP),
						new MotionEvent(0.5f, 0.75f, 0.1f, 0.25f)));
	}

	// A plain pad releases 16400/16416 before connecting and has no D-pad; an unsupported one reports nothing
	@Test
	public void padKindsAndDisconnect() throws Exception {
		assertEquals(asList("PadButton 16400 false", "PadButton 16416 false", "PadConnected true"),
				send(0, new StateEvent(1), new KeyEvent(ACTION_DOWN, KEYCODE_DPAD_UP),
						new KeyEvent(ACTION_UP, KEYCODE_DPAD_UP)));
		// Product 2 gives no connect line, but a disconnect is still reported.
		assertEquals(asList(), send(2, new StateEvent(1)));
		assertEquals(asList("PadConnected false"), send(2, new StateEvent(0)));
	}
}
