package com.newland.mtypex.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtypex.channel.StreamChannel;
import com.newland.mtypex.connection.DeviceConnection;
import com.newland.mtypex.core.ConnectionParams;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * USB连接参数：打开已授权的、带一对bulk端点的USB终端，帧经UsbManager的bulk传输收发
 */
public class UsbV100ConnParams implements ConnectionParams {
	/** 每次bulk传输等待的毫秒数；读超时后再读，直到链路关闭 */
	private static final int TRANSFER_TIMEOUT = 200;
	private final Context context;

	public UsbV100ConnParams(Context context) {
		this.context = context;
	}

	public DeviceConnType getConnectType() {
		return DeviceConnType.USB_V100;
	}

	public DeviceConnection openConnection() {
		UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : manager.getDeviceList().values()) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface usbInterface = device.getInterface(i);
				UsbEndpoint in = endpoint(usbInterface, UsbConstants.USB_DIR_IN);
				UsbEndpoint out = endpoint(usbInterface, UsbConstants.USB_DIR_OUT);
				if (in != null && out != null && manager.hasPermission(device)) {
					UsbDeviceConnection connection = manager.openDevice(device);
					if (connection != null && connection.claimInterface(usbInterface, true)) {
						return open(connection, usbInterface, in, out);
					}
				}
			}
		}
		throw new DeviceOutofLineException("no USB terminal attached");
	}

	private static UsbEndpoint endpoint(UsbInterface usbInterface, int direction) {
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
				return endpoint;
			}
		}
		return null;
	}

	private static DeviceConnection open(final UsbDeviceConnection connection, final UsbInterface usbInterface,
			final UsbEndpoint in, final UsbEndpoint out) {
		final AtomicBoolean open = new AtomicBoolean(true);
		InputStream input = new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				while (open.get()) {
					int n = connection.bulkTransfer(in, b, off, len, TRANSFER_TIMEOUT);
					if (n > 0) {
						return n;
					}
				}
				return -1;
			}
		};
		OutputStream output = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				while (len > 0) {
					int n = connection.bulkTransfer(out, b, off, len, TRANSFER_TIMEOUT * 5);
					if (n < 0) {
						throw new IOException("USB write failed");
					}
					off += n;
					len -= n;
				}
			}
		};
		Closeable link = new Closeable() {
			public void close() {
				open.set(false);
				connection.releaseInterface(usbInterface);
				connection.close();
			}
		};
		// 按整包读入，bulk读不能小于端点的包长
		return new StreamChannel(new BufferedInputStream(input, Math.max(in.getMaxPacketSize(), 512)), output, link);
	}
}
