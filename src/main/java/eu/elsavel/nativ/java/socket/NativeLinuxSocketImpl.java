package eu.elsavel.nativ.java.socket;

import eu.elsavel.collection.map.SmallMap;
import eu.elsavel.exceptions.UnimplementedMethodException;
import eu.elsavel.io.fd.FDIOStream;
import eu.elsavel.nativ.java.JavaNativeExtension;
import eu.elsavel.nativ.java.SockAddr;
import eu.elsavel.nativ.posix.INTEGER;
import eu.elsavel.nativ.posix.Posix;
import eu.elsavel.nativ.posix.PosixErrnoException;
import eu.elsavel.reflect.CastTo;
import eu.elsavel.reflect.Mirror;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;
import java.util.Map;

public class NativeLinuxSocketImpl extends SocketImpl implements FileDescriptorHolder, FDIOStream
{
	public static final SocketImplFactory FACTORY = new SocketImplFactory()
	{
		@Override
		public SocketImpl createSocketImpl()
		{
			return new NativeLinuxSocketImpl();
		}
	};
	
	public static void overrideJavaSocketFacilities() throws IOException
	{
		ServerSocket.setSocketFactory(NativeLinuxSocketImpl.FACTORY);
		Socket.setSocketImplFactory(NativeLinuxSocketImpl.FACTORY);
	}
	
	protected int fileDescriptor;
	protected SockAddr addr;
	
	@Override
	public FileDescriptor getFileDescriptor()
	{
		return super.getFileDescriptor();
	}
	
	public NativeLinuxSocketImpl()
	{
		setFd(-1);
	}
	
	public NativeLinuxSocketImpl(int fd)
	{
		setFd(fd);
	}
	
	protected void setFd(int fd)
	{
		this.fileDescriptor = fd;
		
		this.fd = this.fileDescriptor < 0 ? null : new INTEGER(fd).asFileDescriptor();
		
		setSockAddr(null);
	}
	
	protected void setSockAddr(SockAddr addr)
	{
		if(null != this.addr)
		{
			this.addr = null;
		}
		
		this.addr = addr;
	}
	
	Map<Integer, Integer> opts = new SmallMap<>();
	
	protected static final boolean printSetOpts = false;
	
	@Override
	public void setOption(int optID, Object value) throws SocketException
	{
		Integer parsed = (Integer) CastTo.Int.cast(value);
		if(null != parsed)
		{
			if(fileDescriptor >= 0)
			{
				applyOneOption(optID, parsed);
			}
			opts.put(optID, parsed);
		}
	}

	protected void applyOneOption(int optId, int optValue)
	{
		long addr = 0L;
		try
		{
			addr = Posix.malloc(4);
			Posix.setIntAt(addr, optValue);
			Posix.setsockopt(fileDescriptor, 0xFFFF, optId, addr, 4);
		}
		finally
		{
			Posix.free(addr);
		}
	}
	
	protected void applyOptions()
	{
		long addr = 0L;
		try
		{
			addr = Posix.malloc(4);
			
			for(Map.Entry<Integer, Integer> kv:opts.entrySet())
			{
				Posix.setIntAt(addr, kv.getValue());
				Posix.setsockopt(fileDescriptor, 0xFFFF, kv.getKey(), addr, 4);
			}
		}
		finally
		{
			Posix.free(addr);
		}
	}
	
	@Override
	public Object getOption(int optID) throws SocketException
	{
		return null;
	}
	
	protected boolean createWithStream = true;
	
	protected void tryCreateLazy(int family)
	{
		if(fileDescriptor < 0)
		{
			// 1: SOCK_STREAM, 2: SOCK_DGRAM
			int ret = Posix.socket(family, createWithStream ? 1 : 2, 0);
			checkException(ret, false);
			setFd(ret);
			
			if(0 != JavaNativeExtension.initSocket(ret))
			{
				PosixErrnoException.throwRtIfErrorOcurred();
			}
			
			applyOptions();
		}
	}
	
	@Override
	public void create(boolean stream) throws IOException
	{
		createWithStream = stream;
	}
	
	public void connect(SockAddr sockAddr)
	{
		tryCreateLazy(sockAddr.getFamily());
		
		setSockAddr(sockAddr);
		int ret = Posix.connect(fileDescriptor, addr.getAddrPointer(), addr.getAddrLen());
		
		checkException(ret,true);
	}
	
	@Override
	public void connect(String host, int port) throws IOException
	{
		connect(SockAddr.fromIpv4(host, port));
	}
	
	@Override
	public void connect(InetAddress address, int port) throws IOException
	{
		connect(SockAddr.fromIpv4(address.getHostAddress(), port));
	}

	@Override
	public void connect(SocketAddress address, int timeout) throws IOException
	{
		connect(SockAddr.fromSocketaddress((InetSocketAddress) address));
	}
	
	public void bind(SockAddr sockAddr) throws IOException
	{
		tryCreateLazy(sockAddr.getFamily());
		
		setSockAddr(sockAddr);
		
		int ret = -1;
		ret = Posix.bind(fileDescriptor, addr.getAddrPointer(), addr.getAddrLen());
		
		if(0 == ret)
		{
			return;
		}
		
		checkException(ret,true);
	}

	@Override
	public void bind(InetAddress host, int port) throws IOException
	{
		bind(SockAddr.fromIpv4(host, port));
	}

	@Override
	public void listen(int backlog) throws IOException
	{
		int ret = Posix.listen(fileDescriptor, backlog);
		
		checkException(ret, false);
	}

	@Override
	public void accept(SocketImpl socket) throws IOException
	{
		NativeLinuxSocketImpl s = (NativeLinuxSocketImpl) socket;
		int ret = JavaNativeExtension.accept(fileDescriptor, addr.getAddrPointer(), addr.getAddrLen());
		checkException(ret, false);
		s.setFd(ret);
	}

	protected NativeLinuxInputStream is = new NativeLinuxInputStream(this);
	protected NativeLinuxOutputStream os = new NativeLinuxOutputStream(this);
	
	@Override
	public InputStream getInputStream()
	{
		return is;
	}

	@Override
	public OutputStream getOutputStream()
	{
		return os;
	}

	@Override
	protected int available() throws IOException
	{
		throw new UnimplementedMethodException("NativeLinuxSocketImpl.available");
	}

	@Override
	public void close()
	{
		Posix.close(fileDescriptor);
		setFd(-1);
	}

	@Override
	protected void sendUrgentData(int data) throws IOException
	{
		throw new UnimplementedMethodException("NativeLinuxSocketImpl.sendUrgentData");
	}

	@Override
	public int getFd()
	{
		return fileDescriptor;
	}
	
	protected boolean shIn = false;
	protected boolean shOut = false;
	
	protected void closeIfBothShutdown()
	{
		if(shIn && shOut)
		{
			close();
		}
	}
	
	@Override
	protected void shutdownInput() throws IOException
	{
		try
		{
			// 0: SHUT_RD
			Posix.shutdown(fileDescriptor, 0);
			PosixErrnoException.throwRtIfErrorOcurred();
		}
		finally
		{
			shIn = true;
			closeIfBothShutdown();
		}
	}

	@Override
	protected void shutdownOutput() throws IOException
	{
		try
		{
			// 1: SHUT_WR
			Posix.shutdown(fileDescriptor, 1);
			PosixErrnoException.throwRtIfErrorOcurred();
		}
		finally
		{
			shOut = true;
			closeIfBothShutdown();
		}
	}
	
	public static void checkException(int ret, boolean zeroOnly)
	{
		if(zeroOnly ? 0 != ret : ret < 0)
		{
			try
			{
				PosixErrnoException.throwIfErrorOcurred();
			}
			catch(Exception e)
			{
				Mirror.propagateAnyway(e);
			}
		}
	}
	
	public boolean isClosed()
	{
		return -1 == fileDescriptor;
	}
	
	public String localAddress()
	{
		return null;
	}

	public String remoteAddress()
	{
		return null;
	}

	public void flush() throws IOException
	{
		os.flush();
	}

	public int getFD()
	{
		return fileDescriptor;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		close();
	}
}
