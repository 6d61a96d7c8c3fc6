package org.cocos2dx.lua.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (a stand-in for the device and the engine): runs {@link Session} under Robolectric,
 * which starts AppActivity and reads one command a line from standard input.
 */
public class Start {
	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		System.setProperty("java.awt.headless", "true");
		Result result = new JUnitCore().run(Request.method(Session.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println("! " + failure.getTrace());
		}
		System.out.flush();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
