/*
 * Test support for the stand-ins: an in-memory byte pipe whose ends are any threads' (unlike
 * java.io's piped streams, which break when a writer thread ends). Test code only.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

final class Pipe {
	private byte[] data = new byte[0];
	private int pos;
	private boolean closed;

	final InputStream in = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			synchronized (Pipe.this) {
				while (pos == data.length && !closed) {
					try {
						Pipe.this.wait();
					} catch (InterruptedException e) {
						throw new InterruptedIOException();
					}
				}
				if (pos == data.length) {
					return -1;
				}
				int n = Math.min(len, data.length - pos);
				System.arraycopy(data, pos, b, off, n);
				pos += n;
				return n;
			}
		}

		@Override
		public int available() {
			synchronized (Pipe.this) {
				return data.length - pos;
			}
		}

		@Override
		public void close() {
			Pipe.this.close();
		}
	};

	final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (Pipe.this) {
				if (closed) {
					throw new IOException("pipe closed");
				}
				byte[] grown = new byte[data.length - pos + len];
				System.arraycopy(data, pos, grown, 0, data.length - pos);
				System.arraycopy(b, off, grown, data.length - pos, len);
				data = grown;
				pos = 0;
				Pipe.this.notifyAll();
			}
		}

		@Override
		public void close() {
			Pipe.this.close();
		}
	};

	synchronized void close() {
		closed = true;
		notifyAll();
	}
}
