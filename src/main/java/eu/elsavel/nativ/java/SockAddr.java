/*
 * Builds a fixed 16-byte IPv4 socket address with Posix.malloc and gives out its pointer and
 * length for native socket calls. The memory is zeroed, then filled with the family, the port in
 * big-endian order and the four address bytes. It is freed when the object is finalized.
 */
package eu.elsavel.nativ.java;

import eu.elsavel.nativ.posix.Posix;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * A sockaddr_in in native memory.
 * */
public class SockAddr
{
	protected static final int SOCKADDR_IN_LENGTH = 16;
	
	protected final long addr;
	
	protected SockAddr(byte[] ip, int port)
	{
		addr = Posix.malloc(SOCKADDR_IN_LENGTH);
		Posix.setLongAt(addr, 0L);
		// Zeroing both 8-byte halves clears the padding after the address.
		Posix.setLongAt(addr + 8, 0L);
		Posix.setShortAt(addr, (short) Posix.AF_INET);
		// port in network byte order
		Posix.setByteAt(addr + 2, (byte) (port >> 8));
		Posix.setByteAt(addr + 3, (byte) port);
		for(int i = 0; i < 4; ++i)
		{
			Posix.setByteAt(addr + 4 + i, ip[i]);
		}
	}
	
	public static SockAddr fromIpv4(String host, int port) throws UnknownHostException
	{
		return fromIpv4(InetAddress.getByName(host), port);
	}
	
	public static SockAddr fromIpv4(InetAddress address, int port)
	{
		return new SockAddr(address.getAddress(), port);
	}
	
	public static SockAddr fromSocketaddress(InetSocketAddress address)
	{
		return fromIpv4(address.getAddress(), address.getPort());
	}
	
	public int getFamily()
	{
		return Posix.AF_INET;
	}
	
	public long getAddrPointer()
	{
		return addr;
	}
	
	public int getAddrLen()
	{
		return SOCKADDR_IN_LENGTH;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		Posix.free(addr);
	}
}
