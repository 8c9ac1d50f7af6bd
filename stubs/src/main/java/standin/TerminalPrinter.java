/*
 * Stand-in for the terminal's printer (status 0x1F02, print 0x1F08, chunked print 0x1F09), a device
 * that is not rebuilt here. It prints onto its paper roll, kept for the test to read: GBK text
 * ('Z') as lines, scripts (0x4A) by their *text and *feedline commands, and bitmaps ('M') as raster
 * rows; the chunks of a chunked bitmap reach the roll when the last one comes. A test sets its
 * status (busy, out of paper); a printer that is not ready answers with that status and prints
 * nothing. Test code only.
 */
package standin;

import com.newland.mtype.common.Const;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.util.ISOUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TerminalPrinter {
	private static final Pattern TEXT = Pattern.compile("\\*text \\S+ ?(.*)");
	private static final Pattern FEED = Pattern.compile("\\*feedline (\\d+)");
	/** Chunk flag: more chunks of this bitmap follow. */
	private static final byte MORE = 1;

	private volatile PrinterStatus status = PrinterStatus.NORMAL;
	private final List<String> lines = new ArrayList<String>();
	private final List<byte[]> raster = new ArrayList<byte[]>();
	/** Rows of a chunked bitmap whose last chunk has not come yet. */
	private final List<byte[]> pending = new ArrayList<byte[]>();

	TerminalPrinter(Terminal terminal) {
		terminal.handle(0x1F02, new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {Terminal.ok(new byte[] {status.getCode()})};
			}
		});
		Terminal.Handler print = new Terminal.Handler() {
			public byte[][] answer(byte[] payload) {
				return new byte[][] {print(payload)};
			}
		};
		terminal.handle(0x1F08, print);
		terminal.handle(0x1F09, print);
	}

	/** Sets what the printer reports: NORMAL, BUSY, OUTOF_PAPER (the paper pulled out) ... */
	public void setStatus(PrinterStatus status) {
		this.status = status;
	}

	/** The text lines on the paper, in order. */
	public synchronized List<String> lines() {
		return new ArrayList<String>(lines);
	}

	/** Rows of dots printed so far. */
	public synchronized int rasterHeight() {
		return raster.size();
	}

	/** Whether the dot at x of raster row y is black. */
	public synchronized boolean dot(int x, int y) {
		return (raster.get(y)[x / 8] >> (7 - x % 8) & 1) == 1;
	}

	/** Mode byte, content with its 2-byte BCD length, then for 0x1F09 an optional chunk flag. */
	private synchronized byte[] print(byte[] payload) {
		if (status != PrinterStatus.NORMAL) {
			return String.format("%02d", status.getCode()).getBytes();
		}
		byte[] data = Terminal.varAt(payload, 1);
		int end = 3 + data.length;
		if (payload[0] == 'M') {
			addRaster(data, payload.length > end ? payload[end] : 0);
		} else if (payload[0] == 'Z') {
			lines.addAll(Arrays.asList(text(data).split("\n")));
		} else if (payload[0] == 0x4A) {
			runScript(text(data));
		} else {
			throw new IllegalArgumentException("print mode " + payload[0]);
		}
		return Terminal.ok();
	}

	private static String text(byte[] data) {
		return new String(data, Charset.forName(Const.DEFAULT_CHARSET));
	}

	/** A 6-byte BCD header (width in dots, rows, density), then each row's dots, high bit first. */
	private void addRaster(byte[] chunk, byte flag) {
		int width = bcd(chunk, 0);
		int rows = bcd(chunk, 2);
		int rowBytes = (width + 7) / 8;
		if (chunk.length != 6 + rows * rowBytes) {
			throw new IllegalArgumentException(chunk.length + " bytes for " + rows + " rows of " + width);
		}
		for (int row = 0; row < rows; row++) {
			pending.add(Arrays.copyOfRange(chunk, 6 + row * rowBytes, 6 + (row + 1) * rowBytes));
		}
		if (flag != MORE) {
			raster.addAll(pending);
			pending.clear();
		}
	}

	private static int bcd(byte[] bytes, int offset) {
		return Integer.parseInt(ISOUtils.hexString(Arrays.copyOfRange(bytes, offset, offset + 2)));
	}

	/** Settings ('!') are taken; *text prints a line, *feedline n feeds n empty lines. */
	private void runScript(String script) {
		for (String command : script.split("\n")) {
			Matcher text = TEXT.matcher(command);
			Matcher feed = FEED.matcher(command);
			if (text.matches()) {
				lines.add(text.group(1));
			} else if (feed.matches()) {
				lines.addAll(Collections.nCopies(Integer.parseInt(feed.group(1)), ""));
			} else if (!command.startsWith("!")) {
				throw new IllegalArgumentException("script command " + command);
			}
		}
	}
}
