package com.newland.mtypex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Handler;

import com.newland.me.command.device.SetEnergySavingCommand;
import com.newland.me.command.security.LoadAesCommand;
import com.newland.me.protocol.command.DeviceInfoResponse;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.DeviceState;
import com.newland.mtype.DeviceType;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.UpdateAppListener;
import com.newland.mtype.event.AbstractProcessDeviceEvent.ProcessState;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.channel.StreamChannel;
import com.newland.mtypex.codec.FrameCodec;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommandFrameworkTest {
	private static final String AES = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";

	@Test
	public void fieldsEncodeInIndexOrderAndReplyDecodes() {
		SetEnergySavingCommand energy = new SetEnergySavingCommand(300, 60, 7);
		assertEquals("0200101D262F00012C003C00070311",
				ISOUtils.hexString(FrameCodec.pack(energy.getCode(), 0, energy.encode())));
		// the serial number is variable (BCD length first) and left out when absent
		assertEquals(AES + "A1B2C3D4", ISOUtils.hexString(new LoadAesCommand(AES, "A1B2C3D4").encode()));
		assertEquals(AES + "A1B2C3D4" + "00020102",
				ISOUtils.hexString(new LoadAesCommand(AES, "A1B2C3D4", "0102").encode()));

		byte[] reply = FrameCodec.pack(new byte[] {0x11, 0x01}, 0,
				ISOUtils.hex2byte("0112FF" + "0006" + ISOUtils.hexString("CSN123".getBytes()) + "0000" + "0030"));
		DeviceInfoResponse command = new DeviceInfoResponse(new byte[] {0});
		DeviceInfo info = ((DeviceInfoResponse.DeviceInfoData) FrameCodec.toResponse(command, reply)).getDeviceInfo();
		assertEquals("CSN123", info.getCSN());
		assertEquals("", info.getKSN());
		assertEquals("12", info.getAppVer());
		assertTrue(info.isMainkeyLoaded());
		assertFalse(info.isDUKPTkeyLoaded());
		assertEquals(DeviceType.ME30, info.getPID());
		assertTrue(info.isSupportAudio());
	}

	@Test
	public void failedReplyThrowsWithItsCodeAndCancelGivesNull() throws Exception {
		final Link link = new Link();
		link.answer(0x33, "99");
		try {
			link.device.send(new LoadAesCommand(AES, "A1B2C3D4"));
			fail();
		} catch (DeviceRTException e) {
			assertEquals(0x33, e.getCode());
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					return;
				}
				link.channel.cancel();
			}
		}).start();
		assertNull(link.device.send(new LoadAesCommand(AES, "A1B2C3D4")));
	}

	@Test
	public void asyncRepliesReachTheListenerThroughTheConverter() throws Exception {
		Link link = new Link();
		link.answer(0, "08", 0, "00");
		final LinkedBlockingQueue<ConnectionCloseEvent> events = new LinkedBlockingQueue<ConnectionCloseEvent>();
		link.device.sendAsync(new LoadAesCommand(AES, "A1B2C3D4"), new DeviceEventListener<ConnectionCloseEvent>() {
			public void onEvent(ConnectionCloseEvent event, Handler handler) {
				events.add(event);
			}

			public Handler getUIHandler() {
				return null;
			}
		}, new AbstractDeviceCommand.EventConverter<ConnectionCloseEvent>() {
			public ConnectionCloseEvent convert(CommandResponse response) {
				boolean done = ((LoadAesCommand.LoadAesResponse) response).isSuccess();
				return new ConnectionCloseEvent(done ? ProcessState.SUCCESS : ProcessState.PROCESSING, null);
			}
		});
		assertTrue(events.poll(5, TimeUnit.SECONDS).isProcessing());
		assertTrue(events.poll(5, TimeUnit.SECONDS).isSuccess());
	}

	@Test
	public void deadLinkThrowsBeforeAnythingIsSent() throws Exception {
		Link link = new Link();
		link.channel.destroy();
		try {
			link.device.send(new LoadAesCommand(AES, "A1B2C3D4"));
			fail();
		} catch (DeviceOutofLineException e) {
			assertEquals(0, link.fromHost.available());
		}
	}

	/** A device on one end of a loopback socket; the test scripts the terminal's replies on the other. */
	private static final class Link {
		final StreamChannel channel;
		final PlainDevice device;
		final InputStream fromHost;
		private final LinkedBlockingQueue<byte[][]> scripts = new LinkedBlockingQueue<byte[][]>();

		Link() throws Exception {
			ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			Socket host = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			final Socket terminal = server.accept();
			server.close();
			fromHost = terminal.getInputStream();
			channel = new StreamChannel(host.getInputStream(), host.getOutputStream(), host);
			device = new PlainDevice(channel);
			Thread peer = new Thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							byte[] command = FrameCodec.read(fromHost);
							for (byte[] reply : scripts.take()) {
								terminal.getOutputStream().write(FrameCodec.pack(new byte[] {command[3], command[4]},
										reply[6], FrameCodec.payload(reply)));
							}
						}
					} catch (Exception e) {
						// the link was closed
					}
				}
			});
			peer.setDaemon(true);
			peer.start();
		}

		/** The replies, each a status and an answer code, that the next command gets. */
		void answer(Object... statusAndCodes) {
			byte[][] replies = new byte[statusAndCodes.length / 2][];
			for (int i = 0; i < replies.length; i++) {
				replies[i] = FrameCodec.pack(new byte[2], (Integer) statusAndCodes[2 * i],
						((String) statusAndCodes[2 * i + 1]).getBytes());
			}
			scripts.add(replies);
		}
	}

	private static final class PlainDevice extends AbstractDevice {
		PlainDevice(StreamChannel channel) {
			super(channel);
		}

		public DeviceInfo getDeviceInfo() { throw new UnsupportedOperationException(); }
		public DeviceState getDeviceState() { throw new UnsupportedOperationException(); }
		public Date getDeviceDate() { throw new UnsupportedOperationException(); }
		public void setDeviceDate(Date date) { throw new UnsupportedOperationException(); }
		public void setDeviceParams(TLVPackage tlvPackage) { throw new UnsupportedOperationException(); }
		public TLVPackage getDeviceParams(int... paramIds) { throw new UnsupportedOperationException(); }
		public ModuleType[] getSupportStandardModule() { throw new UnsupportedOperationException(); }
		public Module getStandardModule(ModuleType moduleType) { throw new UnsupportedOperationException(); }
		public String[] getSupportExModule() { throw new UnsupportedOperationException(); }
		public Module getExModule(String moduleName) { throw new UnsupportedOperationException(); }
		public void cancelCurrentExecute() { throw new UnsupportedOperationException(); }
		public void sleep() { throw new UnsupportedOperationException(); }
		public void shutdown() { throw new UnsupportedOperationException(); }
		public void reboot() { throw new UnsupportedOperationException(); }
		public void updateApp(InputStream stream) { throw new UnsupportedOperationException(); }
		public void updateApp(File file, UpdateAppListener listener) { throw new UnsupportedOperationException(); }
		public void updateFirmware(InputStream stream) { throw new UnsupportedOperationException(); }
		public void updateApp(Context context, String appUrl, UpdateAppListener l) { throw new UnsupportedOperationException(); }
		public void updateAppforzip(Context context, String url, UpdateAppListener l) { throw new UnsupportedOperationException(); }
		public boolean echo(byte[] data) { throw new UnsupportedOperationException(); }
		public void setCSN(String csn) { throw new UnsupportedOperationException(); }
		public BatteryInfoResult getBatteryInfo() { throw new UnsupportedOperationException(); }
		public void setDeviceEnergySavingTime(int idle, int sleep, int off) { throw new UnsupportedOperationException(); }
	}
}
