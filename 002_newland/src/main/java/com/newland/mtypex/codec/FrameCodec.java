package com.newland.mtypex.codec;

import com.newland.mtype.DeviceException;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.CommandResponse;
import com.newland.mtypex.command.CommandState;
import com.newland.mtypex.command.DeviceCommand;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 帧格式：02 | LEN(2字节BCD) | 指令码(2) | 2F | 状态 | 数据 | 03 | LRC。LEN计指令码、2F、状态和数据，
 * LRC为STX之后到ETX(含)各字节的异或。应答帧带回指令码；状态非0表示终端拒绝了指令，数据以2字节ASCII应答码开头。
 */
public final class FrameCodec {
	public static final byte STX = 0x02;
	public static final byte MARKER = 0x2F;
	public static final byte ETX = 0x03;

	private FrameCodec() {
	}

	public static byte[] pack(byte[] code, int status, byte[] payload) {
		byte[] frame = new byte[payload.length + 9];
		frame[0] = STX;
		System.arraycopy(ISOUtils.intToBCD(payload.length + 4, 4, true), 0, frame, 1, 2);
		frame[3] = code[0];
		frame[4] = code[1];
		frame[5] = MARKER;
		frame[6] = (byte) status;
		System.arraycopy(payload, 0, frame, 7, payload.length);
		frame[frame.length - 2] = ETX;
		byte lrc = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			lrc ^= frame[i];
		}
		frame[frame.length - 1] = lrc;
		return frame;
	}

	/** 读一帧；STX之前的字节被跳过 */
	public static byte[] read(InputStream in) throws IOException {
		int b;
		do {
			b = in.read();
			if (b < 0) {
				throw new EOFException("link closed");
			}
		} while (b != STX);
		byte[] len = readFully(in, 2);
		int length = Integer.parseInt(ISOUtils.hexString(len));
		byte[] rest = readFully(in, length + 2);
		byte[] frame = new byte[length + 5];
		frame[0] = STX;
		System.arraycopy(len, 0, frame, 1, 2);
		System.arraycopy(rest, 0, frame, 3, rest.length);
		byte lrc = 0;
		for (int i = 1; i < frame.length - 1; i++) {
			lrc ^= frame[i];
		}
		if (frame[frame.length - 2] != ETX || lrc != frame[frame.length - 1]) {
			throw new IOException("bad frame: " + ISOUtils.hexString(frame));
		}
		return frame;
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] out = new byte[n];
		for (int off = 0; off < n;) {
			int got = in.read(out, off, n - off);
			if (got < 0) {
				throw new EOFException("link closed");
			}
			off += got;
		}
		return out;
	}

	public static boolean isCode(byte[] frame, byte[] code) {
		return frame[3] == code[0] && frame[4] == code[1];
	}

	public static byte[] payload(byte[] frame) {
		byte[] payload = new byte[frame.length - 9];
		System.arraycopy(frame, 7, payload, 0, payload.length);
		return payload;
	}

	/** 数据以"08"开头的是中间通知（如密码键盘按键），其后还有应答 */
	public static boolean isNotice(byte[] frame) {
		return frame.length >= 11 && frame[7] == '0' && frame[8] == '8';
	}

	/** 状态为0时按指令的应答类解码，否则为FAILED，异常带状态码和应答码 */
	public static CommandResponse toResponse(DeviceCommand<?> command, byte[] frame) {
		byte[] payload = payload(frame);
		if (frame[6] == 0) {
			return command.decode(payload);
		}
		return new CommandResponse(CommandState.FAILED, new DeviceException(frame[6] & 0xFF,
				"device refused the command, answer code " + new String(payload, 0, Math.min(2, payload.length))));
	}
}
