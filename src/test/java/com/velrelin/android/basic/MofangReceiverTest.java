/*
 * Robolectric tests of the statistics SDK's broadcast receiver and its store of open events. The
 * first test sends boot broadcasts and counts the receiver's log lines under the tag "Mofang" to
 * see that it ran. It checks that an alarm aimed at MofangReceiver is scheduled only once a
 * carrier is stored, and that the alarm's own broadcast is received without scheduling another.
 * The second test adds, lists, marks and clears open events through an MFDatabaseManager on the
 * test application.
 */
package com.velrelin.android.basic;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import cn.com.vallavio.common.android.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class MofangReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final ShadowAlarmManager alarms = shadowOf(am);

	/** The SDK has noted no carrier yet (the JVM keeps its store from test to test). */
	@Before
	public void noCarrier() {
		MFStatInfo.putString("carrier", null);
	}

	/**
	 * Counts receipts by the receiver's fixed log message. ShadowLog keeps every log of the test,
	 * so the count only grows: it is 1 after the first boot, and 3 after the second boot and the
	 * alarm's broadcast.
	 */
	private int received() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Mofang")) {
			n += "魔方广播接收器".equals(item.msg) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void bootRestartsTheStatisticsAlarmOnceACarrierIsKnown() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(1, received());
		assertNull("no carrier: no alarm", alarms.peekNextScheduledAlarm());

		MFStatInfo.putString("carrier", "中国移动");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(MofangReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.getIntervalMs() > 0);

		// The alarm is cancelled first, so a null from peekNextScheduledAlarm afterwards shows
		// that the receiver scheduled no new one.
		am.cancel(alarm.operation);
		app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
		ShadowLooper.idleMainLooper();
		assertEquals("the alarm's broadcast reaches the receiver", 3, received());
		assertNull("and starts no new alarm", alarms.peekNextScheduledAlarm());
	}

	@Test
	public void openEventsAreListedByTimeMarkedSentAndClearedOnceSent() {
		MFDatabaseManager db = new MFDatabaseManager(app);
		assertNull("none: null, not an empty list", MFOpenEvent.getEvents(db, false));
		MFOpenEvent.addEvent(db, 2000L);
		MFOpenEvent.addEvent(db, 1000L);
		List<MFOpenEvent> open = MFOpenEvent.getEvents(db, false);
		// Events are listed by time: 2000 was added first but comes second.
		assertEquals(Arrays.asList(1000L, 2000L), Arrays.asList(open.get(0).getTime(), open.get(1).getTime()));
		// Only the earlier event is marked sent. clearHistoryEvents then removes it, which leaves
		// no sent events while the unsent event at 2000 stays.
		MFOpenEvent.signSentEvent(db, Arrays.asList(open.get(0).getId()));
		assertTrue(MFOpenEvent.getEvents(db, true).get(0).isSend());
		MFOpenEvent.clearHistoryEvents(db, 20260101);
		assertNull(MFOpenEvent.getEvents(db, true));
		assertEquals(2000L, MFOpenEvent.getEvents(db, false).get(0).getTime());
	}
}
