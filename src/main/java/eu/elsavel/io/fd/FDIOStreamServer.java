package eu.elsavel.io.fd;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A server that accepts streams on a native file descriptor.
 * */
public interface FDIOStreamServer extends Closeable
{
	public FDIOStream accept() throws IOException;
	
	public int getFD();
	public FileDescriptor getFileDescriptor();
}
