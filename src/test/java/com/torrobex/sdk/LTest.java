/*
 * Checks through Robolectric's captured log how L reads its strings: a first string with a
 * placeholder, as in "points [%s]", is formatted with the next one under one default tag, while
 * "kill" and "FM" become tags.
 */
package com.torrobex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrobex.sdk.utility.L;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

/** On the common host, so that I2WConfig, loaded here, reads the stand-in's address whichever class runs first. */
public class LTest extends SdkTestBase {

	@Test
	public void aFormatWithOneStringIsNotTakenForATag() {
		I2WConfig.Level level = I2WConfig.LOGGER_LEVEL;
		// V lets the d calls through. The finally block puts back the shared static level for
		// later tests.
		I2WConfig.LOGGER_LEVEL = I2WConfig.Level.V;
		try {
			L.d("points [%s]", "12");
			L.w("fetch failed: %s", "timeout");
			L.d("kill", "bound to %s", "service");
			L.d("FM", "fetch OK");
			List<LogItem> logs = ShadowLog.getLogs();
			// Takes only the last four entries, in call order, since the log also holds earlier
			// lines.
			LogItem[] last = logs.subList(logs.size() - 4, logs.size()).toArray(new LogItem[4]);
			assertTrue(last[0].msg, last[0].msg.endsWith(": points [12]"));
			assertTrue(last[1].msg, last[1].msg.endsWith(": fetch failed: timeout"));
			assertEquals(last[0].tag, last[1].tag);
			assertEquals("kill", last[2].tag);
			assertTrue(last[2].msg, last[2].msg.endsWith(": bound to service"));
			assertEquals("FM", last[3].tag);
			assertTrue(last[3].msg, last[3].msg.endsWith(": fetch OK"));
		} finally {
			I2WConfig.LOGGER_LEVEL = level;
		}
	}
}
