/*
 * Copies a byte range into a temporary malloc buffer, then calls the native write until every byte
 * has gone out; the buffer is freed even on failure.
 */
package eu.elsavel.nativ.java.socket;

import eu.elsavel.nativ.posix.Posix;
import eu.elsavel.nativ.posix.PosixErrnoException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to the descriptor that the holder has at each call.
 * */
public class NativeLinuxOutputStream extends OutputStream
{
	protected final FileDescriptorHolder holder;
	
	public NativeLinuxOutputStream(FileDescriptorHolder holder)
	{
		this.holder = holder;
	}
	
	@Override
	public void write(int b) throws IOException
	{
		write(new byte[]{(byte) b}, 0, 1);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		long buffer = Posix.malloc(len);
		try
		{
			for(int i = 0; i < len; ++i)
			{
				Posix.setByteAt(buffer + i, b[off + i]);
			}
			
			// write may send fewer bytes than asked, so the loop resumes at done; for example, len
			// 10 with a first write of 6 retries with the last 4.
			for(long done = 0; done < len;)
			{
				long n = Posix.write(holder.getFd(), buffer + done, len - done);
				if(n < 0)
				{
					throw new PosixErrnoException(Posix.errno());
				}
				done += n;
			}
		}
		finally
		{
			Posix.free(buffer);
		}
	}
}
