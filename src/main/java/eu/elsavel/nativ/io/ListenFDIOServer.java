/*
 * Accepts connections on descriptor 0, standard input, which it expects to be a listening socket.
 * Each accepted descriptor becomes a NativeLinuxSocketImpl, and the accept result is checked
 * before the socket is built, so a failed accept raises instead of wrapping a negative descriptor.
 */
package eu.elsavel.nativ.io;

import eu.elsavel.io.fd.FDIOStream;
import eu.elsavel.io.fd.FDIOStreamServer;
import eu.elsavel.nativ.java.JavaNativeExtension;
import eu.elsavel.nativ.java.socket.NativeLinuxSocketImpl;
import eu.elsavel.nativ.posix.INTEGER;
import eu.elsavel.nativ.posix.Posix;

import java.io.FileDescriptor;
import java.io.IOException;

public class ListenFDIOServer implements FDIOStreamServer
{
	public void close()
	{
		Posix.close(getFD());
	}

	@Override
	public FDIOStream accept()throws IOException
	{
		int fd = JavaNativeExtension.accept(getFD(), 0L, 0);
		NativeLinuxSocketImpl.checkException(fd, false);
		return new NativeLinuxSocketImpl(fd);
	}

	public int getFD()
	{
		return 0;
	}

	public FileDescriptor getFileDescriptor()
	{
		return new INTEGER(getFD()).asFileDescriptor();
	}
}
