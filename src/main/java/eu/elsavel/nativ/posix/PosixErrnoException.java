/*
 * Carries a failed call's errno as an IOException. The static helpers read the current errno and
 * throw only when it is nonzero, either checked or wrapped in a RuntimeException.
 */
package eu.elsavel.nativ.posix;

import java.io.IOException;

/**
 * The errno of a failed Posix call.
 * */
public class PosixErrnoException extends IOException
{
	private static final long serialVersionUID = 1L;
	
	protected final int errno;
	
	public PosixErrnoException(int errno)
	{
		super("errno: "+errno);
		this.errno = errno;
	}
	
	public int getErrno()
	{
		return errno;
	}
	
	public static void throwIfErrorOcurred() throws PosixErrnoException
	{
		int errno = Posix.errno();
		if(0 != errno)
		{
			throw new PosixErrnoException(errno);
		}
	}
	
	public static void throwRtIfErrorOcurred()
	{
		try
		{
			throwIfErrorOcurred();
		}
		catch(PosixErrnoException e)
		{
			throw new RuntimeException(e);
		}
	}
}
