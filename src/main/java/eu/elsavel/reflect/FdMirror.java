package eu.elsavel.reflect;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * Reads and writes the private int of a java.io.FileDescriptor.
 * Java 17 needs --add-opens java.base/java.io=ALL-UNNAMED for it.
 * */
public class FdMirror
{
	protected static final Field FD;
	
	static
	{
		try
		{
			FD = FileDescriptor.class.getDeclaredField("fd");
			FD.setAccessible(true);
		}
		catch(Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}
	
	public static int getFD(FileDescriptor fd)
	{
		try
		{
			return FD.getInt(fd);
		}
		catch(IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public static void setFd(FileDescriptor fd, int value)
	{
		try
		{
			FD.setInt(fd, value);
		}
		catch(IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}
}
