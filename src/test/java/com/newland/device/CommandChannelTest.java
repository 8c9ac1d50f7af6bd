package com.newland.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.newland.mtypex.codec.FrameCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Terminal;

@RunWith(RobolectricTestRunner.class)
public class CommandChannelTest {
	private static final int CODE = 0x7F01;
	private Terminal terminal;
	private CommandChannel channel;

	@Before
	public void connect() throws Exception {
		terminal = Terminal.start();
		channel = CommandChannel.getInstance(RuntimeEnvironment.getApplication());
		channel.connect();
	}

	@After
	public void close() {
		channel.close();
		terminal.stop();
	}

	private static Request frame(final String payload) {
		return new Request() {
			public byte[] toBytes() {
				return FrameCodec.pack(new byte[] {0x7F, 0x01}, 0, payload.getBytes());
			}
		};
	}

	private static String payload(Response response) {
		return new String(FrameCodec.payload(response.getData()));
	}

	private void swallowCommands() {
		terminal.handle(CODE, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return null;
			}
		});
	}

	private void later(final long millis, final Runnable action) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					return;
				}
				action.run();
			}
		}).start();
	}

	/** Control bytes are written without waiting, so the terminal hears them a little later. */
	private boolean heard(byte control) {
		long end = System.currentTimeMillis() + 2000;
		while (!terminal.controls().contains(control) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		return terminal.controls().contains(control);
	}

	@Test
	public void connectedLinkIsPreparedAndACommandIsAnswered() {
		assertTrue(channel.isConnected());
		assertEquals(DeviceState2.PREPARED, channel.queryState());
		terminal.handle(CODE, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {("00" + new String(payload)).getBytes()};
			}
		});
		Response response = channel.executeCommand(frame("abc"), null);
		assertEquals(ResultCode.SUCCESS, response.getResultCode());
		assertEquals("00abc", payload(response));
	}

	@Test
	public void noticeGoesToTheCallbackAndTheWaitGoesOn() {
		terminal.handle(CODE, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {"080D".getBytes(), "00".getBytes()};
			}
		});
		final List<String> notices = Collections.synchronizedList(new ArrayList<String>());
		Response response = channel.executeCommand(frame("pin"), new ResponseCallback() {
			public void onResponse(Response notice) {
				assertEquals(ResultCode.CONTINUE, notice.getResultCode());
				notices.add(payload(notice));
			}
		});
		assertEquals(ResultCode.SUCCESS, response.getResultCode());
		assertEquals(Collections.singletonList("080D"), notices);
	}

	@Test
	public void finalAnswerArrivingDuringASlowCallbackIsKept() {
		terminal.handle(CODE, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {"080D".getBytes(), "00".getBytes()};
			}
		});
		Response response = channel.executeCommand(frame("pin"), new ResponseCallback() {
			public void onResponse(Response notice) {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		assertEquals(ResultCode.SUCCESS, response.getResultCode());
	}

	@Test(timeout = 20000)
	public void silentTerminalEndsTheWaitForStateAndTransaction() {
		terminal.stop();
		assertNull(channel.queryState());
		try {
			channel.startTransaction(60, TimeUnit.SECONDS, null);
			fail();
		} catch (DeviceException e) {
			assertNull(e.getState());
		}
	}

	@Test
	public void cancelGivesUserCancel() {
		swallowCommands();
		later(300, new Runnable() {
			public void run() {
				channel.cancelCommand();
			}
		});
		assertEquals(ResultCode.USER_CANCEL, channel.executeCommand(frame("x"), null).getResultCode());
	}

	@Test
	public void busyTerminalIsRetried() {
		terminal.handle(CODE, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {"00".getBytes()};
			}
		});
		terminal.setBusy(true);
		later(300, new Runnable() {
			public void run() {
				terminal.setBusy(false);
			}
		});
		assertEquals(ResultCode.SUCCESS, channel.executeCommand(frame("x"), null).getResultCode());
		assertTrue(terminal.frames().size() > 2);
	}

	@Test
	public void unansweredCommandTimesOutSendsCancelAndFails() {
		swallowCommands();
		Response response = channel.executeCommandWithTimeout(frame("x"), 500, TimeUnit.MILLISECONDS, null);
		assertEquals(ResultCode.FAILED, response.getResultCode());
		assertTrue(heard(Command.CANCEL[0]));
	}

	@Test
	public void secondTransactionIsRefusedAsBusy() throws Exception {
		channel.startTransaction(60, TimeUnit.SECONDS, null);
		try {
			channel.startTransaction(60, TimeUnit.SECONDS, null);
			fail();
		} catch (DeviceException e) {
			assertEquals(DeviceState2.BUSY_IN_TRANSACTION, e.getState());
		}
		channel.abortTransaction();
		assertTrue(heard(Command.ABORT_TRANSACTION[0]));
		assertEquals(2, Collections.frequency(terminal.controls(), Command.START_TRANSACTION[0]));
	}
}
