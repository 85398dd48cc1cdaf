/*
 * Declares a closeable, flushable channel over a native descriptor that gives byte streams, a
 * closed flag, and the descriptor both as a raw int and as a java.io.FileDescriptor.
 */
package eu.elsavel.io.fd;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A stream over a native file descriptor.
 * */
public interface FDIOStream extends Closeable, Flushable
{
	public InputStream getInputStream() throws IOException;
	public OutputStream getOutputStream() throws IOException;
	
	public boolean isClosed();
	
	public int getFD();
	public FileDescriptor getFileDescriptor();
}
