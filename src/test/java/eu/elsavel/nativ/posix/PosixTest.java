/*
 * Exercises the native Posix bindings directly: process calls, files, raw memory and strings,
 * socketpair and socket options, poll, pseudo-terminals, dlsym and a tun descriptor. Native
 * buffers come from malloc or jstrcpy and are passed as long addresses, while descriptors and
 * out-parameters travel in INTEGER and STRING holders. Failing calls checked here return -1, and
 * the tests then read errno and compare it with Linux values.
 */
package eu.elsavel.nativ.posix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import eu.elsavel.gnu.GccTools;

import java.io.File;
import java.io.PrintStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PosixTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Test
	public void posixLoadsThroughGccToolsAndKnowsThisProcess()
	{
		assertEquals(ProcessHandle.current().pid(), Posix.getpid());
	}
	
	@Test
	public void gccToolsAnswersFalseWithoutLibraryOrSourceAndWhenGccFails()
	{
		// No library or source named Missing exists, so the call answers false.
		assertFalse(GccTools.loadArchDependSharedJavaLibraryOrCompileAndLoad("eu/elsavel/gnu", "Missing", null, null, null, System.out, System.err));
		
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// Broken fails to compile, and the test expects the compiler's messages in err to contain
		// "error".
		assertFalse(GccTools.loadArchDependSharedJavaLibraryOrCompileAndLoad("eu/elsavel/gnu", "Broken", null, null, null, System.out, new PrintStream(err, true)));
		assertTrue(err.toString().contains("error"));
	}
	
	@Test
	public void forkedChildExecsAndParentWaitsForItsExitStatus()
	{
		int pid = Posix.fork();
		// fork returns 0 in the child, which replaces itself with a shell exiting with 7;
		// exit(127) runs only if execv returns.
		if(0 == pid)
		{
			Posix.execv("/bin/sh", "sh", "-c", "exit 7");
			Posix.exit(127);
		}
		
		INTEGER status = new INTEGER();
		assertEquals(pid, Posix.waitpid(pid, status));
		// The exit code sits in bits 8 to 15 of the wait status: exit 7 gives 0x0700, and (0x0700
		// >> 8) & 0xff is 7.
		assertEquals(7, (status.getValue() >> 8) & 0xff);
	}
	
	@Test
	public void fileCreatedByOpenmReadsBackAndMissingFileGivesEnoent()
	{
		String path = new File(tmp.getRoot(), "written").getPath();
		long buffer = Posix.jstrcpy("native");
		
		int fd = Posix.openm(path, Posix.O_CREAT | Posix.O_WRONLY | Posix.O_TRUNC, Posix.S_IRUSR | Posix.S_IWUSR);
		assertTrue(fd >= 0);
		// Writing 6 bytes stores "native" without its terminating zero.
		assertEquals(6, Posix.write(fd, buffer, 6));
		assertEquals(0, Posix.close(fd));
		
		// Zeroing 7 bytes, the text plus one, leaves a zero after the six bytes read back, so the
		// string ends there.
		Posix.memset(buffer, (char) 0, 7);
		fd = Posix.open(path, Posix.O_RDONLY);
		assertEquals(6, Posix.read(fd, buffer, 6));
		assertEquals("native", Posix.getCstrUTF(buffer));
		Posix.close(fd);
		
		assertEquals(-1, Posix.open(path+".missing", Posix.O_RDONLY));
		assertEquals(2 /* ENOENT */, Posix.errno());
	}
	
	@Test(timeout = 10000)
	public void valuesAndStringsGoThroughNativeMemory()
	{
		long a = Posix.malloc(16);
		long b = Posix.malloc(16);
		// Layout in the 16 bytes: double at 0 to 7, float at 8 to 11, short at 12 and 13, byte at
		// 14; memcpy copies all 16, so each value reads back from b at the same offset.
		Posix.setDoubleAt(a, 2.5);
		Posix.setFloatAt(a + 8, 1.5f);
		Posix.setShortAt(a + 12, (short) -2);
		Posix.setByteAt(a + 14, (byte) 7);
		Posix.memcpy(b, a, 16);
		assertEquals(2.5, Posix.doubleAt(b), 0);
		assertEquals(1.5f, Posix.floatAt(b + 8), 0);
		assertEquals(-2, Posix.shortAt(b + 12));
		assertEquals(7, Posix.byteAt(b + 14));
		
		Posix.setLongAt(a, -5L);
		assertEquals(-5L, Posix.longAt(a));
		Posix.setIntAt(a, 42);
		assertEquals(42, Posix.intAt(a));
		
		long s = Posix.jstrcpy("\u00e1rv\u00edzt\u0171r\u0151");
		assertEquals("\u00e1rv\u00edzt\u0171r\u0151", Posix.getCstrUTF(s));
		// Address 0 is reported inaccessible, while the live string buffer stays accessible on
		// every repeated check.
		assertFalse(Posix.isAccessible(0));
		// far more bytes than the dummy socketpair buffers
		for(int i = 0; i < 10000; ++i)
		{
			assertTrue(Posix.isAccessible(s));
		}
		Posix.free(s);
		Posix.free(a);
		Posix.free(b);
	}
	
	@Test(timeout = 10000)
	public void bytesCrossASocketpairAndLinuxFlagsAndOptionsApply()
	{
		INTEGER a = new INTEGER();
		INTEGER b = new INTEGER();
		assertEquals(0, Posix.socketpair(a, b));
		long out = Posix.jstrcpy("ping");
		long in = Posix.malloc(5);
		// Sending 5 bytes includes the terminating zero of "ping", so the 5-byte buffer holds a
		// complete string after recv.
		assertEquals(5, Posix.send(a.getValue(), out, 5, 0));
		assertEquals(5, Posix.recv(b.getValue(), in, 5, 0));
		assertEquals("ping", Posix.getCstrUTF(in));
		// O_NDELAY makes b non-blocking, so recv with nothing queued returns -1 at once instead of
		// waiting.
		Posix.fcntl(b.getValue(), Posix.F_SETFL, Posix.O_NDELAY);
		assertEquals(-1, Posix.recv(b.getValue(), in, 5, 0));
		assertEquals(11 /* EAGAIN */, Posix.errno());
		
		int s = Posix.socket(Posix.AF_INET, Posix.SOCK_STREAM, 0);
		Posix.setIntAt(in, 1);
		assertEquals(0, Posix.setsockopt(s, Posix.SOL_SOCKET, Posix.SO_REUSEADDR, in, 4));
		Posix.close(s);
		Posix.close(a.getValue());
		Posix.close(b.getValue());
	}
	
	@Test
	public void pollShowsPollinOnlyOnceTheOtherEndHasWritten()
	{
		INTEGER a = new INTEGER();
		INTEGER b = new INTEGER();
		Posix.socketpair(a, b);
		// POLLOUT is requested too, so the first poll has a ready event before any data is queued,
		// with POLLIN still clear.
		long pollfd = Posix.pollfd(b.asFileDescriptor(), (short) (Posix.POLLIN | Posix.POLLOUT));
		long[] fds = {pollfd};
		
		assertEquals(1, Posix.poll(fds, 1));
		assertEquals(0, Posix.pollfdrevents(pollfd) & Posix.POLLIN);
		
		long buffer = Posix.jstrcpy("x");
		Posix.write(a.getValue(), buffer, 1);
		assertEquals(1, Posix.poll(fds, 1));
		assertEquals(Posix.POLLIN, Posix.pollfdrevents(pollfd) & Posix.POLLIN);
		Posix.close(a.getValue());
		Posix.close(b.getValue());
	}
	
	@Test
	public void openptySlaveWritesReachTheMaster()
	{
		INTEGER master = new INTEGER();
		INTEGER slave = new INTEGER();
		STRING name = new STRING();
		assertEquals(0, Posix.openpty(master, slave, name, 0, 0));
		assertTrue(name.toString(), name.toString().startsWith("/dev/pts/"));
		
		long buffer = Posix.jstrcpy("tty");
		assertEquals(3, Posix.write(slave.getValue(), buffer, 3));
		// Clears "tty" and the byte after it, so the 3 bytes read from the master end as a string.
		Posix.memset(buffer, (char) 0, 4);
		assertEquals(3, Posix.read(master.getValue(), buffer, 3));
		assertEquals("tty", Posix.getCstrUTF(buffer));
		Posix.close(slave.getValue());
		Posix.close(master.getValue());
	}
	
	@Test
	public void dlsymFindsGetpidAndNotAMissingSymbol()
	{
		// A null name opens the running program, so getpid, already loaded in this process,
		// resolves.
		long self = Posix.dlopen(null, Posix.RTLD_NOW);
		assertNotEquals(0, Posix.dlsym(self, "getpid"));
		// clears the error state, and links the native before the dlsym it reports on
		Posix.dlerror();
		// A missing symbol gives address 0, and dlerror then has a message to report.
		assertEquals(0, Posix.dlsym(self, "no_such_symbol_in_this_process"));
		assertNotNull(Posix.dlerror());
	}
	
	@Test
	public void tunallocGivesADescriptor()
	{
		int fd = Posix.tunalloc("elsavel%d", Posix.IFF_TUN | Posix.IFF_NO_PI);
		assertTrue("errno "+Posix.errno(), fd >= 0);
		Posix.close(fd);
	}
}
