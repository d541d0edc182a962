// Stand-in for Java Advanced Imaging, written for this program from the calls it makes.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/** A file read as a stream whose position can be set. */
public class FileSeekableStream extends InputStream {
	private final RandomAccessFile file;

	public FileSeekableStream(File file) throws IOException {
		this.file = new RandomAccessFile(file, "r");
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return file.read(b, off, len);
	}

	public void close() throws IOException {
		file.close();
	}
}
