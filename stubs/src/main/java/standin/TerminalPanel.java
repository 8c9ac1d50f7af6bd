/*
 * Stand-in for the terminal's screen, buzzer and indicator lights (show a message 0x2301, clear
 * the screen 0x2302, beep 0x2401, operate a light 0x2501), a device that is not rebuilt here. The
 * screen shows a message until it is cleared or its seconds are over; the beeps heard and each
 * light's state are kept for the test to read. Test code only.
 */
package standin;

import com.newland.mtype.common.Const;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TerminalPanel {
	private static final int DEFAULT_FREQUENCY = 5000;
	private static final String[] LIGHT_STATES = {"off", "on", "flashing"};

	private String screen = "";
	private long screenUntil = Long.MAX_VALUE;
	private final List<String> beeps = new ArrayList<String>();
	private final Map<Integer, String> lights = new ConcurrentHashMap<Integer, String>();

	TerminalPanel(Terminal terminal) {
		terminal.handle(0x2301, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				show(new String(Terminal.varAt(payload, 2), Charset.forName(Const.DEFAULT_CHARSET)), number(payload, 0, 2));
				return new byte[][] {Terminal.ok()};
			}
		});
		terminal.handle(0x2302, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				show("", 0);
				return new byte[][] {Terminal.ok()};
			}
		});
		terminal.handle(0x2401, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				beep(number(payload, 0, 2), number(payload, 2, 2));
				return new byte[][] {Terminal.ok()};
			}
		});
		terminal.handle(0x2501, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				lights.put(payload[0] & 0xFF, LIGHT_STATES[payload[1]]);
				return new byte[][] {Terminal.ok()};
			}
		});
	}

	/** What the screen shows now; "" when it is blank. */
	public synchronized String screen() {
		return System.currentTimeMillis() < screenUntil ? screen : "";
	}

	/** The beeps heard, in order, as "seconds s frequency Hz"; a beep of 0 seconds is none. */
	public synchronized List<String> beeps() {
		return new ArrayList<String>(beeps);
	}

	/** A light's state (0 red, 1 green, 2 blue): "off", "on" or "flashing". */
	public String light(int index) {
		String state = lights.get(index);
		return state == null ? "off" : state;
	}

	private synchronized void show(String text, int seconds) {
		screen = text;
		screenUntil = seconds == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
	}

	private synchronized void beep(int seconds, int frequency) {
		if (seconds > 0) {
			beeps.add(seconds + " s " + (frequency == 0 ? DEFAULT_FREQUENCY : frequency) + " Hz");
		}
	}

	private static int number(byte[] payload, int offset, int length) {
		int value = 0;
		for (int i = offset; i < offset + length; i++) {
			value = value << 8 | (payload[i] & 0xFF);
		}
		return value;
	}
}
