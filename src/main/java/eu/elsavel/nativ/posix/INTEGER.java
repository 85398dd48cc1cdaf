/*
 * Holds a mutable int and converts between int descriptors and java.io.FileDescriptor through
 * FdMirror.
 */
package eu.elsavel.nativ.posix;

import eu.elsavel.reflect.FdMirror;

import java.io.FileDescriptor;

public class INTEGER
{
	protected int value;
	
	public INTEGER()
	{}
	
	public INTEGER(int val)
	{
		this.value = val;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}

	@Override
	public INTEGER clone()
	{
		return new INTEGER(value);
	}

	public static int getFD(FileDescriptor fd)
	{
		return FdMirror.getFD(fd);
	}
	
	/**
	 * Each call builds a new FileDescriptor carrying the current value.
	 */
	public FileDescriptor asFileDescriptor()
	{
		FileDescriptor ofd = new FileDescriptor();
		FdMirror.setFd(ofd, value);
		return ofd;
	}
}
