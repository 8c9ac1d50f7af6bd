/*
 * Stand-in for the POS terminal's audio jack (ME3x in mode 0), a device that is not rebuilt here.
 * It speaks the ME11 reader's audio modem (Me11Reader: sticky HEADSET_PLUG, replies as microphone
 * PCM through ShadowAudioRecord, the phone's RFSK heard through ShadowAudioTrack): answers the
 * power-on with its KSN, acknowledges each data block, joins the blocks of a command frame and
 * hands the frame to the terminal's handlers, as the K21 and Bluetooth sides do; each reply frame
 * goes back as one data frame. Test code only.
 */
package standin;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class TerminalAudio extends Me11Reader {
	private static final byte[] KSN = {0x20, 0x26, 0x00, 0x00, 0x00, 0x00, 0x00, 0x31};
	private static final int VERSION = 1;

	private final Terminal terminal;
	private final ByteArrayOutputStream command = new ByteArrayOutputStream();
	private Pipe frames;

	TerminalAudio(Terminal terminal) {
		super(KSN, VERSION, true);
		this.terminal = terminal;
	}

	/** Plugs the terminal into the phone's audio jack; Terminal.stop() unplugs it. */
	public void plugIn(Context context) {
		frames = new Pipe();
		terminal.attach(frames.in, new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				reply(Arrays.copyOfRange(b, off, off + len));
			}

			@Override
			public void close() {
				unplug();
			}
		}, false);
		attach(context, this);
	}

	@Override
	public void unplug() {
		super.unplug();
		frames.close();
	}

	@Override
	void received(byte[] payload, boolean last) {
		synchronized (command) {
			command.write(payload, 0, payload.length);
			if (last) {
				try {
					frames.out.write(command.toByteArray());
				} catch (IOException e) {
					// unplugged
				}
				command.reset();
			}
		}
	}
}
