/*
 * Reads bytes from a native descriptor into a temporary malloc buffer and copies them into the
 * Java array, freeing the buffer even when the read fails.
 */
package eu.elsavel.nativ.java.socket;

import eu.elsavel.nativ.posix.Posix;
import eu.elsavel.nativ.posix.PosixErrnoException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the descriptor that the holder has at each call.
 * */
public class NativeLinuxInputStream extends InputStream
{
	protected final FileDescriptorHolder holder;
	
	public NativeLinuxInputStream(FileDescriptorHolder holder)
	{
		this.holder = holder;
	}
	
	@Override
	public int read() throws IOException
	{
		byte[] b = new byte[1];
		// Masking keeps the byte in 0 to 255, so it can't be confused with -1 for end of stream.
		return -1 == read(b, 0, 1) ? -1 : b[0] & 0xff;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		// A zero length returns 0 without a native read, as InputStream requires.
		if(0 == len)
		{
			return 0;
		}
		
		long buffer = Posix.malloc(len);
		try
		{
			long n = Posix.read(holder.getFd(), buffer, len);
			if(n < 0)
			{
				throw new PosixErrnoException(Posix.errno());
			}
			
			for(int i = 0; i < n; ++i)
			{
				b[off + i] = Posix.byteAt(buffer + i);
			}
			
			// A native read of 0 bytes means end of file, which InputStream reports as -1.
			return 0 == n ? -1 : (int) n;
		}
		finally
		{
			Posix.free(buffer);
		}
	}
}
