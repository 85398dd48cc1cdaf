/*
 * Implements java.net SocketImpl directly on Linux socket descriptors through Posix calls. No
 * descriptor exists until connect or bind, which open one from the address family and the stream
 * flag recorded by create. Options set before that are kept in opts and replayed once the
 * descriptor exists. Native return codes pass through checkException, which raises the pending
 * errno. Closing resets the descriptor to -1, and shutting down both directions also closes it.
 */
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
	/**
	 * Each impl starts with descriptor -1, so every Socket or ServerSocket built through this
	 * factory gets lazy creation on its first connect or bind.
	 */
	public static final SocketImplFactory FACTORY = new SocketImplFactory()
	{
		@Override
		public SocketImpl createSocketImpl()
		{
			return new NativeLinuxSocketImpl();
		}
	};
	
	/**
	 * The JDK lets each of these factories be set only once per JVM, so a second call throws
	 * SocketException.
	 */
	public static void overrideJavaSocketFacilities() throws IOException
	{
		ServerSocket.setSocketFactory(NativeLinuxSocketImpl.FACTORY);
		Socket.setSocketImplFactory(NativeLinuxSocketImpl.FACTORY);
	}
	
	/**
	 * -1 means no native socket yet or already closed; isClosed, setOption and tryCreateLazy all
	 * test this value.
	 */
	protected int fileDescriptor;
	/**
	 * Holds the address from the last connect or bind; accept passes its pointer and length to the
	 * native accept.
	 */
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
	
	/**
	 * Keeps the int and the inherited FileDescriptor field in step, with null for a negative
	 * value, and drops any stored address.
	 */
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
	
	/**
	 * Maps option id to int value with the last write winning; applyOptions replays every entry
	 * when the descriptor is created.
	 */
	Map<Integer, Integer> opts = new SmallMap<>();
	
	protected static final boolean printSetOpts = false;
	
	@Override
	public void setOption(int optID, Object value) throws SocketException
	{
		// When the cast gives null the option is neither applied nor stored.
		Integer parsed = (Integer) CastTo.Int.cast(value);
		if(null != parsed)
		{
			// Before the socket exists the value is only recorded, because setsockopt needs a
			// descriptor.
			if(fileDescriptor >= 0)
			{
				applyOneOption(optID, parsed);
			}
			opts.put(optID, parsed);
		}
	}

	/**
	 * The buffer is 8 bytes because SO_LINGER writes two ints into it.
	 */
	protected void applyOneOption(int optId, int optValue)
	{
		long addr = 0L;
		try
		{
			addr = Posix.malloc(8);
			Posix.setIntAt(addr, optValue);
			setLinuxOption(optId, optValue, addr);
		}
		finally
		{
			Posix.free(addr);
		}
	}
	
	/**
	 * One buffer serves every entry; each pass rewrites its first int before setLinuxOption, which
	 * for linger also fills the second.
	 */
	protected void applyOptions()
	{
		long addr = 0L;
		try
		{
			addr = Posix.malloc(8);
			
			for(Map.Entry<Integer, Integer> kv:opts.entrySet())
			{
				Posix.setIntAt(addr, kv.getValue());
				setLinuxOption(kv.getKey(), kv.getValue(), addr);
			}
		}
		finally
		{
			Posix.free(addr);
		}
	}
	
	/**
	 * Sets the Linux option of a java.net option id, the value already at addr as an int.
	 * An id that Linux has no option for is skipped.
	 * */
	protected void setLinuxOption(int optId, int optValue, long addr)
	{
		// Only TCP_NODELAY and IP_TOS leave the SOL_SOCKET level, and only linger needs more than
		// one int.
		int level = Posix.SOL_SOCKET;
		int name;
		int size = 4;
		switch(optId)
		{
			case TCP_NODELAY:
				level = Posix.SOL_TCP;
				name = Posix.TCP_NODELAY;
				break;
			case IP_TOS:
				level = Posix.SOL_IP;
				name = Posix.IP_TOS;
				break;
			case SO_REUSEADDR:
				name = Posix.SO_REUSEADDR;
				break;
			case SO_REUSEPORT:
				name = Posix.SO_REUSEPORT;
				break;
			case SO_BROADCAST:
				name = Posix.SO_BROADCAST;
				break;
			case SO_KEEPALIVE:
				name = Posix.SO_KEEPALIVE;
				break;
			case SO_OOBINLINE:
				name = Posix.SO_OOBINLINE;
				break;
			case SO_SNDBUF:
				name = Posix.SO_SNDBUF;
				break;
			case SO_RCVBUF:
				name = Posix.SO_RCVBUF;
				break;
			case SO_LINGER:
				// struct linger: on, then seconds; java.net passes false to turn it off
				Posix.setIntAt(addr + 4, optValue);
				// A value of 5 leaves {1, 5} in the buffer; 0 or below leaves {0, 0}, turning
				// linger off.
				Posix.setIntAt(addr, optValue > 0 ? 1 : 0);
				name = Posix.SO_LINGER;
				size = 8;
				break;
			// The timeout needs a timeval rather than an int, so it is sent by setTimeout and the
			// shared setsockopt below is skipped.
			case SO_TIMEOUT:
				setTimeout(Posix.SO_RCVTIMEO, optValue);
				return;
			default:
				return;
		}
		Posix.setsockopt(fileDescriptor, level, name, addr, size);
	}
	
	/**
	 * Sets SO_RCVTIMEO or SO_SNDTIMEO in milliseconds, 0 for none.
	 * */
	protected void setTimeout(int name, int millis)
	{
		long tv = Posix.malloc(16);
		try
		{
			// struct timeval: seconds, then microseconds, both longs on 64 bit Linux
			Posix.setLongAt(tv, millis / 1000);
			// For 2500 ms this writes 2 seconds and 500000 microseconds.
			Posix.setLongAt(tv + 8, millis % 1000 * 1000L);
			Posix.setsockopt(fileDescriptor, Posix.SOL_SOCKET, name, tv, 16);
		}
		finally
		{
			Posix.free(tv);
		}
	}
	
	@Override
	public Object getOption(int optID) throws SocketException
	{
		return null;
	}
	
	/**
	 * create only records this flag; the socket type is chosen when tryCreateLazy opens the
	 * descriptor.
	 */
	protected boolean createWithStream = true;
	
	/**
	 * Does nothing once a descriptor exists. The new descriptor is stored before initSocket runs,
	 * so a failure there still leaves it reachable by close.
	 */
	protected void tryCreateLazy(int family)
	{
		if(fileDescriptor < 0)
		{
			int ret = Posix.socket(family, createWithStream ? Posix.SOCK_STREAM : Posix.SOCK_DGRAM, 0);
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
		// No socket is opened here because the address family is known only at connect or bind.
		createWithStream = stream;
	}
	
	/**
	 * addr must be set before the connect call, which reads its pointer and length; any nonzero
	 * result raises.
	 */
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
		// Any SocketAddress other than InetSocketAddress fails this cast with ClassCastException.
		SockAddr sockAddr = SockAddr.fromSocketaddress((InetSocketAddress) address);
		tryCreateLazy(sockAddr.getFamily());
		// a blocking connect on Linux fails with EINPROGRESS once the send timeout runs out
		setTimeout(Posix.SO_SNDTIMEO, timeout);
		try
		{
			connect(sockAddr);
		}
		finally
		{
			// Resetting to 0, meaning no timeout, keeps later writes from inheriting the connect
			// limit; a timeout of 3000 applied only during connect.
			setTimeout(Posix.SO_SNDTIMEO, 0);
		}
	}
	
	public void bind(SockAddr sockAddr) throws IOException
	{
		tryCreateLazy(sockAddr.getFamily());
		
		setSockAddr(sockAddr);
		
		int ret = Posix.bind(fileDescriptor, addr.getAddrPointer(), addr.getAddrLen());
		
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
		// listen uses the descriptor opened by bind and does not create one itself.
		int ret = Posix.listen(fileDescriptor, backlog);
		
		checkException(ret, false);
	}

	@Override
	public void accept(SocketImpl socket) throws IOException
	{
		NativeLinuxSocketImpl s = (NativeLinuxSocketImpl) socket;
		// Needs addr set by bind; before that addr is null and this line throws
		// NullPointerException.
		int ret = JavaNativeExtension.accept(fileDescriptor, addr.getAddrPointer(), addr.getAddrLen());
		checkException(ret, false);
		// The accepted impl gets the new descriptor but no address, since setFd clears it.
		s.setFd(ret);
	}

	/**
	 * The same stream pair, built with this impl, is returned on every call.
	 */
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
		// After this isClosed is true, and a later connect or bind would open a fresh descriptor.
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
	
	/**
	 * Recorded in finally, so a failing shutdown still counts toward the close once both
	 * directions are done.
	 */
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
			Posix.shutdown(fileDescriptor, Posix.SHUT_RD);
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
			Posix.shutdown(fileDescriptor, Posix.SHUT_WR);
			PosixErrnoException.throwRtIfErrorOcurred();
		}
		finally
		{
			shOut = true;
			closeIfBothShutdown();
		}
	}
	
	/**
	 * zeroOnly treats any nonzero result as failure, as for connect and bind; otherwise only
	 * negatives fail, since socket and accept return a descriptor, so an accept result of 7
	 * passes.
	 */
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
	
	/**
	 * A new impl that has not yet connected or bound also reports closed, because it still holds
	 * -1.
	 */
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

	/**
	 * Returns the same value as getFd.
	 */
	public int getFD()
	{
		return fileDescriptor;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Runs close whatever the current state, so the descriptor is released if the object is
		// collected unclosed.
		close();
	}
}
