package com.newland.mtypex.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.conn.DeviceConnType;
import com.newland.mtypex.channel.StreamChannel;
import com.newland.mtypex.connection.DeviceConnection;
import com.newland.mtypex.core.ConnectionParams;

import java.io.IOException;
import java.util.UUID;

/**
 * 蓝牙连接参数：按地址打开到终端的RFCOMM（串口服务）链路
 */
public class BlueToothV100ConnParams implements ConnectionParams {
	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final String address;

	public BlueToothV100ConnParams(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public DeviceConnType getConnectType() {
		return DeviceConnType.BLUETOOTH_V100;
	}

	public DeviceConnection openConnection() {
		try {
			BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
					.createRfcommSocketToServiceRecord(SERIAL_PORT);
			socket.connect();
			return new StreamChannel(socket.getInputStream(), socket.getOutputStream(), socket);
		} catch (IOException e) {
			throw new DeviceOutofLineException("bluetooth connect to " + address + " failed", e);
		}
	}
}
