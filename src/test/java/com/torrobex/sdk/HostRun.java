package com.torrobex.sdk;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the SDK in its host (Robolectric) as Android launches a Unity game's launcher, with the back-end
 * stand-in on 127.0.0.1, and prints what happens. `mvn -B -q test-compile exec:java`
 */
public class HostRun {
	public static void main(String[] args) {
		// Only Unity3DStartActivityTest runs; each failure is printed before the summary line.
		Result result = JUnitCore.runClasses(Unity3DStartActivityTest.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.toString());
		}
		// The exit code, 0 or 1, lets a shell or build step see the result.
		System.out.println(result.wasSuccessful() ? "run finished" : "run failed");
		// Robolectric leaves a non-daemon thread behind
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
