package eu.elsavel.nativ.java;

import eu.elsavel.gnu.GccTools;

public class JavaNativeExtension
{
	static
	{
		if(!GccTools.loadArchDependSharedJavaLibraryOrCompileAndLoad("eu/elsavel/nativ/java", "JavaNativeExtension", null, null, null, System.out, System.err))
		{
			throw new UnsatisfiedLinkError("JavaNativeExtension shared library not found!");
		}
	}
	
	/**
	 * Marks a new socket close-on-exec.
	 * @return 0, or -1 with errno set.
	 * */
	public static native int initSocket(int fd);
	
	/**
	 * Accepts a connection, the peer's address into sockaddr (0 for none).
	 * @return the new descriptor, or -1 with errno set.
	 * */
	public static native int accept(int fd, long sockaddr, int addrlen);
}
