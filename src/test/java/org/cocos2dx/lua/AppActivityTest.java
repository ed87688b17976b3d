/*
 * Checks AppActivity under Robolectric: its launch setup, battery broadcasts reaching Lua, and
 * microphone recording to WAV through startRecord and stopRecord. Lua calls are read back from the
 * stub bridge's log. Microphone input comes from a ShadowAudioRecord source the test supplies. The
 * WAV header is read little-endian at fixed offsets.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.priralix.xqph.R;
import com.syvotor.lua.AudioSourceMic;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	private AppActivity activity;
	/**
	 * The test thread polls this count while the recorder's reads advance it, hence volatile.
	 */
	private volatile int fedBytes;

	/** The last call that reached the Lua bridge, or null. */
	public static String lastLuaCall() {
		// Each stub bridge call logs one line under this tag. The latest line is returned, and an
		// empty log gives null; WXEntryActivityTest reads answers this way too.
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
		return calls.isEmpty() ? null : calls.get(calls.size() - 1).msg;
	}

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	@Test
	public void startsAsLauncherWithAppResources() {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.priralix.xqph");
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(activity, AppActivity.sActivity);
		assertEquals("xqph", activity.getString(R.string.app_name));
		assertEquals(48, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon).getWidth());
	}

	@Test
	public void batteryLevelReachesLua() {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		// The broadcast is delivered on the main looper, which must be idled before the Lua call
		// is logged. An intent with no level extra reaches Lua as 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onBatteryLevel(57)", lastLuaCall());
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("onBatteryLevel(0)", lastLuaCall());
	}

	@Test
	public void recordsMicrophoneToWav() throws Exception {
		final byte[] fed = new byte[20000];
		new Random(7).nextBytes(fed);
		final ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// Seed 7 makes the 20000 fed bytes the same on every run. Each read waits 5 ms,
				// hands over at most size bytes, and answers 0 once every fed byte is used.
				LockSupport.parkNanos(5_000_000);
				int count = Math.min(size, fed.length - fedBytes);
				System.arraycopy(fed, fedBytes, data, offset, count);
				fedBytes += count;
				return count;
			}
		};
		ShadowAudioRecord.setSourceProvider(record -> microphone);
		File wav = new File(activity.getCacheDir(), "voice.wav");

		assertEquals(0, AppActivity.startRecord(wav.getPath(), 16000, false));
		// Waits at most 1000 × 5 ms, about 5 s, for the recorder to consume all fed bytes.
		for (int i = 0; i < 1000 && fedBytes < fed.length; i++) {
			Thread.sleep(5);
		}
		AppActivity.stopRecord();

		byte[] bytes = Files.readAllBytes(wav.toPath());
		ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
		// For 20000 data bytes the RIFF size is 20036: the 36 header bytes after this field plus
		// the data.
		assertEquals(fed.length + 36, header.getInt(4));
		assertEquals("WAVEfmt ", new String(bytes, 8, 8, "US-ASCII"));
		assertEquals(16, header.getInt(16));
		assertEquals(1, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(16000, header.getInt(24));
		// For 16-bit mono at 16000 Hz, the byte rate is 16000 × 1 × 2 = 32000 and the block align
		// is 2.
		assertEquals(32000, header.getInt(28));
		assertEquals(2, header.getShort(32));
		assertEquals(16, header.getShort(34));
		assertEquals("data", new String(bytes, 36, 4, "US-ASCII"));
		assertEquals(fed.length, header.getInt(40));
		assertArrayEquals(fed, Arrays.copyOfRange(bytes, 44, bytes.length));
	}

	@Test
	public void wavHeaderFollowsQualityAndTheLimitClosesAtOnce() throws Exception {
		File wav = new File(activity.getCacheDir(), "voice.wav");
		// Low quality at 8000 Hz gives 8-bit samples, so the byte rate is 8000 and the block align
		// is 1.
		AppActivity.startRecord(wav.getPath(), 8000, true);
		AppActivity.stopRecord();
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(8000, header.getInt(28));
		assertEquals(1, header.getShort(32));
		assertEquals(8, header.getShort(34));

		Field maxMillis = AudioSourceMic.class.getDeclaredField("MAX_MILLIS");
		maxMillis.setAccessible(true);
		// MAX_MILLIS is set to 0 so the recorder hits its limit at once. The finally block sets it
		// to 20000 again, even after a failed assertion, so later tests keep a normal limit.
		maxMillis.setLong(null, 0);
		try {
			assertEquals(0, AppActivity.startRecord(wav.getPath(), 16000, false));
			// Rereads the file for up to 300 × 10 ms until the RIFF size at offset 4 is nonzero,
			// meaning the recording closed without stopRecord. That size must then equal the file
			// length minus 8.
			for (int i = 0; i < 300 && (header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath()))
					.order(ByteOrder.LITTLE_ENDIAN)).getInt(4) == 0; i++) {
				Thread.sleep(10);
			}
			assertEquals(wav.length() - 8, header.getInt(4));
		} finally {
			maxMillis.setLong(null, 20 * 1000);
		}
	}

	@Test
	public void refusedSampleRateAnswersMinusOne() {
		assertEquals(-1, AppActivity.startRecord("", 1, false));
	}
}
