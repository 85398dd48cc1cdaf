package eu.elsavel.nativ.io;

import eu.elsavel.io.fd.FDIOStream;
import eu.elsavel.io.fd.FDIOStreamServer;

import java.io.FileDescriptor;
import java.io.IOException;

public class ListenFDIOServer implements FDIOStreamServer
{
	public void close()
	{}

	@Override
	public FDIOStream accept()throws IOException
	{
		return null;
	}

	public int getFD()
	{
		return 0;
	}

	public FileDescriptor getFileDescriptor()
	{
		return null;
	}
}
