/*
 * Runs java.net sockets over loopback, after a class-wide override, and checks echoing, end of
 * stream, failures that carry an errno, timeouts, option value casts and accepting on descriptor
 * 0. Each test takes a port from freePort and connects and accepts on it. send writes on one end
 * and reads the same text back on the other.
 */
package eu.elsavel.nativ.java.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import eu.elsavel.io.fd.FDIOStream;
import eu.elsavel.nativ.io.ListenFDIOServer;
import eu.elsavel.nativ.java.SockAddr;
import eu.elsavel.nativ.posix.INTEGER;
import eu.elsavel.nativ.posix.Posix;
import eu.elsavel.nativ.posix.PosixErrnoException;
import eu.elsavel.reflect.CastTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class NativeLinuxSocketImplTest
{
	protected static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	
	@BeforeClass
	public static void override() throws IOException
	{
		// Runs once before any test makes a socket, so the java.net sockets below already throw
		// PosixErrnoException, as the tests expect.
		NativeLinuxSocketImpl.overrideJavaSocketFacilities();
	}
	
	// java.nio does not go through the override
	protected static int freePort() throws IOException
	{
		try(ServerSocketChannel c = ServerSocketChannel.open())
		{
			// Port 0 lets the system pick an unused port, and the channel closes on return so the
			// test can bind that port itself.
			c.bind(new InetSocketAddress(LOOPBACK, 0));
			return ((InetSocketAddress) c.getLocalAddress()).getPort();
		}
	}
	
	protected static void send(OutputStream out, InputStream in, String message) throws IOException
	{
		out.write(message.getBytes(StandardCharsets.UTF_8));
		// Sized by char count, which equals the UTF-8 byte count for the ASCII messages passed
		// here, e.g. 5 for "hello".
		byte[] got = new byte[message.length()];
		for(int n = 0; n < got.length;)
		{
			// A read may return fewer bytes than asked, so it loops until the whole message has
			// arrived.
			n += in.read(got, n, got.length - n);
		}
		assertEquals(message, new String(got, StandardCharsets.UTF_8));
	}
	
	@Test
	public void javaNetSocketsEchoAndShutdownOutputEndsTheStream() throws IOException
	{
		int port = freePort();
		// The server listens before the client connects, and accept then takes that queued
		// connection; the three close in reverse order.
		try
		(
			ServerSocket server = new ServerSocket(port, 1, LOOPBACK);
			Socket client = new Socket(LOOPBACK, port);
			Socket accepted = server.accept();
		)
		{
			send(client.getOutputStream(), accepted.getInputStream(), "hello");
			send(accepted.getOutputStream(), client.getInputStream(), "hello back");
			send(client.getOutputStream(), accepted.getInputStream(), "second");
			send(accepted.getOutputStream(), client.getInputStream(), "second back");
			
			// Half-closing the client's output makes the accepted side's next read return -1 while
			// both sockets stay open.
			client.shutdownOutput();
			assertEquals(-1, accepted.getInputStream().read());
		}
	}
	
	@Test
	public void refusedConnectAndTakenPortFailWithTheirErrno() throws IOException
	{
		int port = freePort();
		// freePort closed its channel, so nothing listens here and the connect is refused.
		try(Socket s = new Socket(LOOPBACK, port))
		{
			fail("connected to "+port);
		}
		catch(PosixErrnoException e)
		{
			assertEquals(111 /* ECONNREFUSED */, e.getErrno());
		}
		
		// The second ServerSocket asks for the port the first still holds, so its bind fails.
		try(ServerSocket server = new ServerSocket(port, 1, LOOPBACK); ServerSocket second = new ServerSocket(port, 1, LOOPBACK))
		{
			fail("bound twice to "+port);
		}
		catch(PosixErrnoException e)
		{
			assertEquals(98 /* EADDRINUSE */, e.getErrno());
		}
	}
	
	@Test(timeout = 10000)
	public void soTimeoutEndsAReadAndConnectTimeoutEndsAConnect() throws IOException
	{
		int port = freePort();
		List<Socket> queued = new ArrayList<>();
		try(ServerSocket server = new ServerSocket(port, 1, LOOPBACK))
		{
			try(Socket client = new Socket(LOOPBACK, port); Socket accepted = server.accept())
			{
				// Nothing is sent from the accepted side, so the read waits 100 ms and then fails
				// with the errno checked below.
				client.setSoTimeout(100);
				client.getInputStream().read();
				fail("read with nothing sent");
			}
			catch(PosixErrnoException e)
			{
				assertEquals(11 /* EAGAIN */, e.getErrno());
			}
			
			// nothing accepts, so once the backlog is full the listener drops each new SYN
			try
			{
				while(true)
				{
					// Each socket is added before its connect, so the finally block also closes
					// the one whose connect threw.
					Socket s = new Socket();
					queued.add(s);
					s.connect(new InetSocketAddress(LOOPBACK, port), 100);
				}
			}
			catch(PosixErrnoException e)
			{
				assertEquals(115 /* EINPROGRESS */, e.getErrno());
			}
		}
		finally
		{
			for(Socket s:queued)
			{
				s.close();
			}
		}
	}
	
	@Test
	public void optionValuesCastToInt()
	{
		// Booleans map to 1 and 0, a long narrows to its int value, and a String gives null rather
		// than being parsed.
		assertEquals(1, CastTo.Int.cast(true));
		assertEquals(0, CastTo.Int.cast(false));
		assertEquals(3, CastTo.Int.cast(3L));
		assertNull(CastTo.Int.cast("3"));
	}
	
	@Test
	public void listenFDIOServerAcceptsOnDescriptorZero() throws IOException
	{
		int port = freePort();
		NativeLinuxSocketImpl listener = new NativeLinuxSocketImpl();
		listener.bind(SockAddr.fromIpv4(LOOPBACK, port));
		listener.listen(1);
		
		// Descriptor 0 is copied into saved and then replaced by the listener's descriptor, so
		// ListenFDIOServer accepts the client's connection through 0.
		INTEGER stdin = new INTEGER(0);
		INTEGER saved = new INTEGER();
		Posix.dup(stdin, saved);
		Posix.dup2(new INTEGER(listener.getFd()), stdin);
		try(Socket client = new Socket(LOOPBACK, port))
		{
			FDIOStream connection = new ListenFDIOServer().accept();
			send(client.getOutputStream(), connection.getInputStream(), "over stdin");
			send(connection.getOutputStream(), client.getInputStream(), "and back");
			connection.close();
		}
		finally
		{
			// Descriptor 0 gets its old file back before the saved copy is closed, and the
			// listener's own descriptor is closed last.
			Posix.dup2(saved, stdin);
			Posix.close(saved.getValue());
			listener.close();
		}
	}
}
