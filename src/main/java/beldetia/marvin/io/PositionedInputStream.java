package beldetia.marvin.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that counts the lines read through it.
 * Every byte, also those of the array reads, passes through read(),
 * so the count always tells the position of the reader.
 */
public class PositionedInputStream extends InputStream {
	private final InputStream in;
	private int lineCount = 0;

	/**
	 * Creates a stream that reads from the specified one.
	 * @param in the underlying stream
	 */
	public PositionedInputStream(final InputStream in) {
		this.in = in;
	}

	/**
	 * Reads the next byte and counts it if it ends a line.
	 * @return the byte, or -1 at the end of the stream
	 * @exception IOException if the underlying stream cannot be read
	 */
	public int read() throws IOException {
		final int b = in.read();
		if (b == '\n') {
			++lineCount;
		}
		return b;
	}

	/**
	 * Returns the number of line ends read so far.
	 * @return int
	 */
	public int getLineCount() {
		return lineCount;
	}

	public void close() throws IOException {
		in.close();
	}
}
