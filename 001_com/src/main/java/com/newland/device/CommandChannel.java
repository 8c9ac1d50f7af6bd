package com.newland.device;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.newland.device.util.LengthCodec;
import com.newland.mtype.ProcessTimeoutException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 封装与执单模块之间的命令通道，处理与设备之间的直接通讯，包括格式化指令或数据包，接收、解析响应包！
 */
public class CommandChannel {
	final static private String logTag = CommandChannel.class.getSimpleName();
	final static private boolean debugEnable = false;

	private final static long DEFAULT_TIMEOUT_SECONDS = 3;
	private final static int DEFAULT_SESSION_SECONDS = 900; // 默认会话时间
	// 包头
	private static final byte[] STX = new byte[] { 0x02 };
	private static final byte[] MARKER = new byte[] { 0x2F };
	private static final byte[] ETX = new byte[] { 0x03 };
	private static final int STX_LENGTH = STX.length;
	private static final int ONE_BYTE_LENGTH = 1;
	private static final int MARKER_LENGTH = MARKER.length;
	private static final int HEADER_SIZE = 2;
	private static final int TRAILER_SIZE = 2;
	private static final int ONE_BYTE = 0x01;
	private static final int TWO_BYTE_LENGTH = 2;
	private static final int ETX_LENGTH = ETX.length;
	private final static byte[] CONTINUE_STATUS_BYTES = { 0x30, 0x38 };

	private volatile DeviceState2 state = DeviceState2.DIS_CONNECTED;

	private static CommandChannel instance = null;
	private SecurityChannel channel = null;
	private Context context = null;

	private boolean initialized = false;

	private ResponseReceiver worker;

	/**
	 * A null context yields null rather than an instance; the first non-null context is kept for
	 * the life of the singleton.
	 */
	public static synchronized CommandChannel getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new CommandChannel(context);
		}
		return instance;
	}

	private CommandChannel(Context context) {
		this.context = context;

		channel = new LocalSocketConnection();
	}

	/**
	 * A null state, set while waiting for a device reply, counts as connected.
	 */
	public boolean isConnected() {
		if (state == DeviceState2.DIS_CONNECTED
				|| state == DeviceState2.SECURITY_ATTACK
				|| state == DeviceState2.CONNECT_FAILED) {
			return false;
		}
		return true;
	}

	public synchronized void connect() throws DeviceException {
		if (!isConnected()) {
			try {
				int result = channel.connect(context);
				// Return codes -2 and -1 map to distinct failure states; the state is stored
				// before throwing so isConnected reports it.
				if (result == -2) {
					state = DeviceState2.SECURITY_ATTACK;
					throw new DeviceException(state,
							"Device security attack! Need clear security！");
				}

				if (result == -1) {
					state = DeviceState2.CONNECT_FAILED;
					throw new DeviceException(state,
							"Device connect abnoramlity!Try to reboot device!");
				}
				// 初始化成功
				state = DeviceState2.PREPARED;
				// The receiver thread starts only after a successful connect; it is the sole
				// writer of state and pendingResponse from device data.
				worker = new ResponseReceiver();
				worker.setRunning(true);
				worker.start();
			} catch (IOException e) {
				e.printStackTrace();
				state = DeviceState2.CONNECT_FAILED;
				throw new DeviceException(state,
						"Device connect abnoramlity!Try to reboot device!");
			}
		}

	}

	public synchronized void close() {
		if (isConnected()) {
			try {
				Log.e(logTag, "close start");

				// The receiver is stopped, and waited for, before the disconnect command so it does
				// not consume the device's reply.
				worker.setRunning(false);
				try {
					worker.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				worker = null;

				cancelCommand();
				channel.write(Command.DISCONNECT);
				clearBuffer();
				SystemClock.sleep(100);
				channel.close();
				state = DeviceState2.DIS_CONNECTED;
				transactionActive = false;
				commandInProgress = false;
				SystemClock.sleep(100);
			} catch (IOException e) {
				e.printStackTrace();
				state = DeviceState2.CONNECT_FAILED;
			} finally {
				// The finally block overrides the CONNECT_FAILED set in the catch, so close always
				// ends in DIS_CONNECTED.
				state = DeviceState2.DIS_CONNECTED;
				transactionActive = false;
				commandInProgress = false;
				Log.e(logTag, "close end");
			}
		}
	}

	public void clearBuffer() {
		if (isConnected()) {
			try {
				channel.clearBuffer();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized DeviceState2 queryState() {

		if (isConnected()) {
			try {
				if (commandInProgress) {
					return DeviceState2.CMD_INVOKE;
				}
				// State is nulled so that the wait below ends when the receiver thread stores the
				// device's answer; with no answer in time the state stays null.
				state = null;
				channel.write(Command.QUERY_STATE);
				// the receiver thread sets the state once the device answers
				awaitState();
			} catch (IOException e) {
				e.printStackTrace();
				state = DeviceState2.CONNECT_FAILED;
			}
		}
		return state;
	}

	/** Waits until the receiver stores the device's answer, at most DEFAULT_TIMEOUT_SECONDS. */
	private void awaitState() {
		long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(DEFAULT_TIMEOUT_SECONDS);
		while (state == null && System.currentTimeMillis() < deadline) {
			SystemClock.sleep(1);
		}
	}

	private boolean transactionActive = false;

	private TimeoutListener timeoutCallback = null;

	public void startTransaction(long timeOut, TimeUnit unit,
			TimeoutListener listener) throws DeviceException {
		if (!isConnected()) {
			throw new DeviceException(state,
					"Device is not connected ,pleasy check device status！");
		}

		if (commandInProgress) {
			throw new DeviceException(DeviceState2.CMD_INVOKE, "K21 is busy!");
		}

		try {
			timeoutCallback = listener;
			int timeOutSeconds = (int) unit.toSeconds(timeOut);
			Log.e(logTag, "{timeOut}" + timeOutSeconds);
			// Out-of-range values fall back to 900 seconds; for example 10 minutes gives 600, sent
			// big-endian as 0x02 0x58.
			if (timeOutSeconds < 1 || timeOutSeconds > 3600) {
				timeOutSeconds = DEFAULT_SESSION_SECONDS;
			}
			byte[] timeoutBytes = new byte[2];
			timeoutBytes[0] = (byte) ((timeOutSeconds & 0xFF00) >> 8);
			timeoutBytes[1] = (byte) (timeOutSeconds & 0xFF);
			byte[] cmd_t = new byte[3];
			cmd_t[0] = Command.START_TRANSACTION[0];
			cmd_t[1] = timeoutBytes[0];
			cmd_t[2] = timeoutBytes[1];
			state = null;
			channel.write(cmd_t);
			// Waits until the receiver sets a state, or fails when the device gives no answer in time.
			awaitState();
			if (state == null) {
				throw new DeviceException(state, "K21 gives no answer!");
			}
			if (state == DeviceState2.BUSY
					|| state == DeviceState2.BUSY_IN_TRANSACTION
					|| transactionActive) {
				// Fails also when a transaction was already active before this call.
				throw new DeviceException(state, "K21 is busy, try latter！");
			} else {
				transactionActive = true;
			}

		} catch (IOException e) {
			e.printStackTrace();
			state = DeviceState2.CONNECT_FAILED;
			throw new DeviceException(state, e.getMessage());
		}
	}

	public void abortTransaction() throws DeviceException {
		if (!isConnected()) {
			return;
		}

		if (!transactionActive) {
			return;
		}

		try {
			channel.write(Command.ABORT_TRANSACTION);
		} catch (Exception e) {
			e.printStackTrace();
			state = DeviceState2.CONNECT_FAILED;
		}
	}

	private boolean commandInProgress = false;
	private boolean cancelRequested = false;

	public synchronized void cancelCommand() {

		try {
			if (!isConnected()) {
				return;
			}
			// The flag makes a waiting executeCommand return USER_CANCEL, and is reset in finally
			// after the cancel command is written.
			cancelRequested = true;
			if (commandInProgress) {
				Log.d(logTag, "cancel... wait sendCmd");
				SystemClock.sleep(10);
			}
			channel.write(Command.CANCEL);
			SystemClock.sleep(50);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			cancelRequested = false;
		}
	}

	private Response pendingResponse = null;

	public Response executeCommand(Request request, ResponseCallback callback) {

		return executeCommandWithTimeout(request, DEFAULT_TIMEOUT_SECONDS,
				TimeUnit.SECONDS, callback);

	}

	public Response executeCommandWithTimeout(Request request, long timeOut,
			TimeUnit unit, ResponseCallback callback) {
		if (request == null || unit == null || unit.toMillis(timeOut) < 1) {
			return new Response(state, ResultCode.FAILED, null, new Throwable(
					"Parameter is not currect!"));
		}
		if (!isConnected()) {
			return new Response(state, ResultCode.FAILED, null, new Throwable(
					"Device not connected to service!"));
		}
		final long startTime = new Date().getTime();
		long intervalMilseconds = unit.toMillis(timeOut);
		Response result = null;
		synchronized (this) {
			// Waits up to about 200 ms (20 x 10 ms) for a running command or cancel to finish
			// before the timed wait below.
			int loop = 20;
			while (commandInProgress || cancelRequested) {
				SystemClock.sleep(10);
				if (--loop <= 0) {
					break;
				}
			}

			loop = 0;
			while (commandInProgress) {
				if (!isConnected()) {
					return new Response(state, ResultCode.USER_CANCEL, null,
							new Throwable("K21 disconnected!"));
				}
				if ((System.currentTimeMillis() - startTime) >= intervalMilseconds) {
					return new Response(DeviceState2.CMD_INVOKE,
							ResultCode.FAILED, null, new Throwable(
									"K21 is busy!"));
				}
				SystemClock.sleep(30);
				if (loop++ % 30 == 0) {
					Log.e(logTag, "cmd_invoke");
				}
			}

			byte[] commandBytes = request.toBytes();
			// A request must start with 0x02 and have 0x03 as its second-to-last byte, the
			// trailing byte being the check byte.
			if (commandBytes == null || commandBytes.length < 2
					|| commandBytes[0] != 0x02
					|| commandBytes[commandBytes.length - 2] != 0x03) {
				commandInProgress = false;
				return new Response(state, ResultCode.PACKAGE_ERROR, null,
						new Throwable("Data is not currect!"));
			}

			while (isConnected()) {
				try {
					pendingResponse = null;
					// State is nulled before writing so the terminal's answer to the frame, a
					// state byte (PREPARED, or BUSY when it cannot take it) or the reply itself,
					// is waited for before the command counts as accepted.
					state = null;
					channel.write(commandBytes);
					while (state == null && pendingResponse == null
							&& (System.currentTimeMillis() - startTime) < intervalMilseconds) {
						SystemClock.sleep(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
					commandInProgress = false;
					return new Response(state, ResultCode.FAILED, null, e);
				}

				if (state == DeviceState2.BUSY
						|| state == DeviceState2.BUSY_IN_TRANSACTION) {
					if ((System.currentTimeMillis() - startTime) >= intervalMilseconds) {
						commandInProgress = false;
						return new Response(state, ResultCode.FAILED, null,
								new Throwable("Device is not prepared!"));
					}
					SystemClock.sleep(30);

					if (loop++ % 30 == 0) {
						Log.e(logTag, "cmd_busy");
					}
					continue;
				}
				commandInProgress = true;
				break;
			}

			// the loop only ends without sending when the device got disconnected
			if (!commandInProgress) {
				return new Response(state, ResultCode.USER_CANCEL, null,
						new Throwable("K21 disconnected!"));
			}
		}

		// Responses marked CONTINUE go to the callback and the wait goes on; the first other
		// response ends the command.
		do {
			if (!isConnected()) {
				commandInProgress = false;
				return new Response(state, ResultCode.USER_CANCEL, null,
						new Throwable("K21 disconnected!"));
			}

			if (cancelRequested) {
				commandInProgress = false;
				return new Response(state, ResultCode.USER_CANCEL, null,
						new Throwable("K21 usercancel!"));
			}

			if (pendingResponse != null) {
				result = pendingResponse;
				if (result.getResultCode() != ResultCode.CONTINUE) {
					pendingResponse = null;
					break;
				}

				// Taken before the callback runs, so a final response stored meanwhile is kept.
				pendingResponse = null;
				if (callback != null) {
					callback.onResponse(result);
				}

				result = null;
			} else {
				SystemClock.sleep(2);
			}
		} while ((System.currentTimeMillis() - startTime) < intervalMilseconds);

		// On timeout a cancel is sent and any late response is dropped so it cannot be taken as
		// the next command's answer.
		if (null == result) {
			result = new Response(DeviceState2.PREPARED, ResultCode.FAILED,
					null, new ProcessTimeoutException("Time out!"));
			cancelCommand();
			SystemClock.sleep(30);
			pendingResponse = null;

		}
		commandInProgress = false;
		return result;
	}

	private class ResponseReceiver extends Thread {
		private volatile boolean running = false;
		private int readTimeout = 10;
		private TimeUnit timeUnit = TimeUnit.MILLISECONDS;
		private Response response;

		@Override
		public void run() {
			super.run();

			// A frame part that does not arrive in time drops that frame only; the receiver goes on.
			while (running)
			try {

				while (running) {
					byte[] bytes = new byte[STX.length];
					// Single bytes are read until one matches the frame start or a known status
					// code; other bytes are skipped.
					while (running
							&& !(Arrays.equals(bytes, STX)
									|| Arrays.equals(bytes, Command.HOLD_TRANSACTION)
									|| Arrays.equals(bytes, Command.TRANSACTION_STARTED)
									|| Arrays.equals(bytes, Command.TRANSACTION_FINISHED)
									|| Arrays.equals(bytes, Command.TRANSACTION_CLOSED)
									|| Arrays.equals(bytes, Command.BUSY_IN_TRANSACTION)
									|| Arrays.equals(bytes, Command.TRANSACTION_TIMEOUT)
									|| Arrays.equals(bytes, Command.BUSY)
									|| Arrays.equals(bytes, Command.USER_CANCELED)
									|| Arrays.equals(bytes, Command.PREPARED)
									|| Arrays.equals(bytes, Command.CONNECT_FAILED) || Arrays
										.equals(bytes, Command.SECURITY_ATTACK))) {
						try {
							channel.readWithTimeout(bytes,
									readTimeout, timeUnit);
						} catch (Exception e) {
						}
					}
					if (Arrays.equals(bytes, Command.HOLD_TRANSACTION)) {
						state = DeviceState2.HOLD_TRANSACTION;
						continue;
					}
					if (Arrays.equals(bytes, Command.TRANSACTION_STARTED)) {
						transactionActive = true;
						state = DeviceState2.HOLD_TRANSACTION;
						continue;
					}
					if (Arrays.equals(bytes, Command.TRANSACTION_FINISHED)
							|| Arrays.equals(bytes, Command.TRANSACTION_CLOSED)) {
						transactionActive = false;
						continue;
					}
					if (Arrays.equals(bytes, Command.BUSY_IN_TRANSACTION)) {
						state = DeviceState2.BUSY_IN_TRANSACTION;
						continue;
					}
					if (Arrays.equals(bytes, Command.TRANSACTION_TIMEOUT)) {
						transactionActive = false;
						if (timeoutCallback != null) {
							timeoutCallback.onTimeout();
						}
						Log.e(logTag,
								"transaction time out ................");
						continue;
					}
					if (Arrays.equals(bytes, Command.PREPARED)) {
						state = DeviceState2.PREPARED;
						continue;
					}
					if (Arrays.equals(bytes, Command.BUSY)) {
						state = DeviceState2.BUSY;
						continue;
					}
					if (Arrays.equals(bytes, Command.CONNECT_FAILED)) {
						state = DeviceState2.CONNECT_FAILED;
						continue;
					}
					if (Arrays.equals(bytes, Command.SECURITY_ATTACK)) {
						state = DeviceState2.SECURITY_ATTACK;
						continue;
					}
					pendingResponse = null;
					response = new Response();
					response.setResultCode(ResultCode.SUCCESS);

					if (Arrays.equals(bytes, Command.USER_CANCELED)) {
						response.setResultCode(ResultCode.USER_CANCEL);
						response.setState(DeviceState2.PREPARED);
						pendingResponse = response;
						continue;
					}

					byte[] bytelen = new byte[TWO_BYTE_LENGTH];
					channel.readWithTimeout(bytelen, readTimeout, timeUnit);
					// Example frame: length field covers RFU, marker, status and payload, so a
					// length of 7 leaves 7 - 2 - 1 - 1 = 3 payload bytes.
					int PackageLength = LengthCodec.decodeLength(bytelen, 4);
					byte[] RFU = new byte[TWO_BYTE_LENGTH];
					channel.readWithTimeout(RFU, readTimeout, timeUnit);
					byte[] Marker = new byte[MARKER.length];
					channel.readWithTimeout(Marker, readTimeout, timeUnit);
					byte[] Status = new byte[ONE_BYTE_LENGTH];
					channel.readWithTimeout(Status, readTimeout, timeUnit);
					int payloadLength = PackageLength - TWO_BYTE_LENGTH
							- MARKER.length - ONE_BYTE_LENGTH;
					byte[] SecondStatus = new byte[2];
					// The first two payload bytes carry the second status, so shorter packets are
					// dropped with the rest of the frame left unread.
					if (payloadLength < SecondStatus.length) {
						Log.e(logTag, "{invalid package length}" + PackageLength);
						continue;
					}
					byte[] Payload = new byte[payloadLength];
					channel.readWithTimeout(Payload, readTimeout, timeUnit);

					System.arraycopy(Payload, 0, SecondStatus, 0,
							SecondStatus.length);
					// Status bytes 0x30 0x38 mark an intermediate response; executeCommand keeps
					// waiting after handing it to the callback.
					if (Arrays.equals(SecondStatus, CONTINUE_STATUS_BYTES)) {
						response.setResultCode(ResultCode.CONTINUE);
					}

					byte[] ETX = new byte[CommandChannel.ETX.length];
					channel.readWithTimeout(ETX, readTimeout, timeUnit);
					byte[] LRC = new byte[ONE_BYTE_LENGTH];
					channel.readWithTimeout(LRC, readTimeout, timeUnit);
					// The stored data rebuilds the whole frame from start byte to check byte, in
					// wire order.
					byte[] responseBytes = new byte[bytes.length
							+ bytelen.length + RFU.length + Marker.length
							+ Status.length + Payload.length + ETX.length
							+ LRC.length];
					int offset = 0;
					System.arraycopy(bytes, 0, responseBytes, offset,
							bytes.length);
					offset += bytes.length;
					System.arraycopy(bytelen, 0, responseBytes, offset,
							bytelen.length);
					offset += bytelen.length;
					System.arraycopy(RFU, 0, responseBytes, offset, RFU.length);
					offset += RFU.length;
					System.arraycopy(Marker, 0, responseBytes, offset,
							Marker.length);
					offset += Marker.length;
					System.arraycopy(Status, 0, responseBytes, offset,
							Status.length);
					offset += Status.length;
					System.arraycopy(Payload, 0, responseBytes, offset,
							Payload.length);
					offset += Payload.length;
					System.arraycopy(ETX, 0, responseBytes, offset, ETX.length);
					offset += ETX.length;
					System.arraycopy(LRC, 0, responseBytes, offset, LRC.length);
					response.setState(DeviceState2.PREPARED);
					response.setData(responseBytes);
					pendingResponse = response;

				}

			} catch (IOException e) {
				e.printStackTrace();
				// The link is lost, so commands fail at once instead of waiting for their timeout.
				state = DeviceState2.CONNECT_FAILED;
				return;
			} catch (TimeoutException e1) {
				e1.printStackTrace();
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}

	}
}
