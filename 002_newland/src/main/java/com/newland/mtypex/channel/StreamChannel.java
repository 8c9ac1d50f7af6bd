package com.newland.mtypex.channel;

import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.codec.FrameCodec;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;
import com.newland.mtypex.command.DeviceCommand;
import com.newland.mtypex.connection.DeviceConnection;
import com.newland.mtypex.executor.ResponseEvent;
import com.newland.mtypex.request.PendingRequest;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 在一对输入输出流上收发 {@link FrameCodec} 帧的链路（蓝牙、USB等）。一个线程读帧；指令只收与其指令码相同的应答，
 * "08"通知帧交给异步指令的listener，同步指令跳过。
 */
public class StreamChannel implements DeviceConnection {
	private static final long DEFAULT_TIMEOUT_MILLIS = 10000;
	private static final byte[] WAKE = new byte[0];

	private final InputStream in;
	private final OutputStream out;
	private final Closeable link;
	private final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
	private volatile boolean alive = true;
	private volatile boolean cancelled;

	public StreamChannel(InputStream in, OutputStream out, Closeable link) {
		this.in = in;
		this.out = out;
		this.link = link;
		Thread reader = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, "StreamChannel");
		reader.setDaemon(true);
		reader.start();
	}

	private void readLoop() {
		try {
			while (alive) {
				frames.offer(FrameCodec.read(in));
			}
		} catch (IOException e) {
			alive = false;
			frames.offer(WAKE);
		}
	}

	public void attach(AbstractDevice device) {
	}

	public boolean isAlive() {
		return alive;
	}

	public void destroy() {
		alive = false;
		frames.offer(WAKE);
		try {
			link.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void cancel() {
		cancelled = true;
		frames.offer(WAKE);
	}

	public void send(DeviceCommand<?> command) {
		try {
			write(command);
		} catch (IOException e) {
			alive = false;
		}
	}

	private void write(DeviceCommand<?> command) throws IOException {
		synchronized (out) {
			out.write(FrameCodec.pack(command.getCode(), 0, command.encode()));
			out.flush();
		}
	}

	public CommandResponse execute(DeviceCommand<?> command) {
		return run(command, DEFAULT_TIMEOUT_MILLIS, null);
	}

	public CommandResponse executeWithTimeout(DeviceCommand<?> command, long timeout, TimeUnit unit) {
		return run(command, unit.toMillis(timeout), null);
	}

	@SuppressWarnings("rawtypes")
	public void executeAsync(DeviceCommand<?> command, DeviceEventListener listener) {
		executeAsyncWithTimeout(command, DEFAULT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS, listener);
	}

	@SuppressWarnings("rawtypes")
	public void executeAsyncWithTimeout(final DeviceCommand<?> command, final long timeout, final TimeUnit unit,
			final DeviceEventListener listener) {
		new Thread(new Runnable() {
			public void run() {
				ResponseEvent.post(listener, StreamChannel.this.run(command, unit.toMillis(timeout), listener));
			}
		}, "StreamChannel-async").start();
	}

	@SuppressWarnings("rawtypes")
	private synchronized CommandResponse run(DeviceCommand<?> command, long timeoutMillis,
			DeviceEventListener noticeListener) {
		if (!alive) {
			return new CommandResponse(CommandState.FAILED, new DeviceOutofLineException("link closed"));
		}
		cancelled = false;
		frames.clear();
		if (command instanceof PendingRequest) {
			((PendingRequest<?>) command).bind(this);
		}
		try {
			write(command);
			long end = System.currentTimeMillis() + timeoutMillis;
			while (true) {
				byte[] frame = frames.poll(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
				if (cancelled) {
					return new CommandResponse(CommandState.USER_CANCELED, null);
				}
				if (!alive) {
					return new CommandResponse(CommandState.FAILED, new DeviceOutofLineException("link closed"));
				}
				if (frame == null) {
					return new CommandResponse(CommandState.FAILED, new ProcessTimeoutException("no answer in "
							+ timeoutMillis + " ms"));
				}
				if (frame == WAKE || !FrameCodec.isCode(frame, command.getCode())) {
					continue;
				}
				if (FrameCodec.isNotice(frame)) {
					if (noticeListener != null) {
						ResponseEvent.post(noticeListener, FrameCodec.toResponse(command, frame));
					}
					continue;
				}
				return FrameCodec.toResponse(command, frame);
			}
		} catch (IOException e) {
			alive = false;
			return new CommandResponse(CommandState.FAILED, new DeviceOutofLineException("link broken", e));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new CommandResponse(CommandState.USER_CANCELED, e);
		} catch (RuntimeException e) {
			return new CommandResponse(CommandState.FAILED, e);
		}
	}
}
