package com.newland.mtypex.audioport;

import android.content.Context;

import com.lormeza.driver.LormeZaController;
import com.newland.mobjack_me11.MobileMSR;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtypex.channel.StreamChannel;
import com.newland.mtypex.connection.DeviceConnection;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 音频口连接参数：经耳机口的音频调制解调器（{@link MobileMSR}）打开到终端的链路。指令帧原样作为它的数据包发出，
 * 终端的应答帧由onReceivedData带回；分包、确认和重发按调制解调器自己的规则。
 */
public class AudioPortV100ConnParams implements DeviceConnParams {
	/** 调制解调器在10秒内报告上电成功或失败 */
	private static final long POWER_ON_MILLIS = 12000;
	/** 上一次收发未完时，指令最多等这么久 */
	private static final long SEND_WAIT_MILLIS = 5000;

	public DeviceConnType getConnectType() {
		return DeviceConnType.AUDIOV100;
	}

	/** 给耳机口上的终端上电，等它就绪；没有终端或它不应答时抛出DeviceOutofLineException */
	public DeviceConnection openConnection(Context context) {
		return new AudioLink().open(context);
	}

	private static final class AudioLink implements LormeZaController.LormeZaStateChangedListener, Closeable {
		private static final byte[] END = new byte[0];
		private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
		private final CountDownLatch powered = new CountDownLatch(1);
		private volatile boolean ready;
		private MobileMSR reader;

		private final InputStream in = new InputStream() {
			private byte[] data = new byte[0];
			private int pos;

			@Override
			public int read() throws IOException {
				while (pos == data.length) {
					if (data == END) {
						return -1;
					}
					try {
						data = received.take();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
					pos = 0;
				}
				return data[pos++] & 0xFF;
			}
		};

		private final OutputStream out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				byte[] frame = Arrays.copyOfRange(b, off, off + len);
				long end = System.currentTimeMillis() + SEND_WAIT_MILLIS;
				// 调制解调器一次只做一次收发，上一次未完时sendCommand拒绝
				while (!reader.sendCommand(frame)) {
					if (!ready || System.currentTimeMillis() > end) {
						throw new IOException("audio link not ready");
					}
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
			}
		};

		DeviceConnection open(Context context) {
			reader = MobileMSR.newInstance(context, this);
			if (reader.isDevicePresent()) {
				reader.startLormeZa();
				try {
					powered.await(POWER_ON_MILLIS, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			if (!ready) {
				close();
				throw new DeviceOutofLineException("no terminal answers on the audio jack");
			}
			return new StreamChannel(in, out, this);
		}

		/** 链路断了：等上电的和读应答的都结束 */
		private void broken() {
			ready = false;
			powered.countDown();
			received.offer(END);
		}

		public void close() {
			broken();
			reader.deleteLormeZa();
		}

		public void onDeviceReady() {
			ready = true;
			powered.countDown();
		}

		public void onReceivedData(byte[] data, int length) {
			received.offer(data);
		}

		public void onNoDeviceDetected() {
			broken();
		}

		public void onError(int errorCode, String message) {
			broken();
		}

		public void onDeviceUnplugged() {
			broken();
		}

		/** 重发两次仍无确认：终端已听不到 */
		public void onTimeout(int timeout) {
			broken();
		}

		public void onInterrupted() {
		}

		public void onWaitingForDevice() {
		}

		public void onDevicePlugged() {
		}

		public void onDecodeError(LormeZaController.DecodeResult result) {
		}
	}
}
