package eu.elsavel.nativ.posix;

import eu.elsavel.gnu.GccTools;

import java.io.FileDescriptor;

/**
 * Java mirror of Linux C constants plus thin native entry points. Values go to the native side
 * unchanged, so each must equal the C header value on the platform the library is built for.
 */
public final class Posix
{
	/**
	 * Signal numbers are plain values, not bits. Some names share a number (SIGIOT/SIGABRT,
	 * SIGCLD/SIGCHLD, SIGPOLL/SIGIO), so one switch cannot list both names of a pair as case
	 * labels.
	 */
	public static final int SIGHUP			=  1;
	public static final int SIGINT			=  2;
	public static final int SIGQUIT			=  3;
	public static final int SIGILL			=  4;
	public static final int SIGTRAP			=  5;
	public static final int SIGABRT			=  6;
	public static final int SIGIOT			=  6;
	public static final int SIGBUS			=  7;
	public static final int SIGFPE			=  8;
	public static final int SIGKILL			=  9;
	public static final int SIGUSR1			= 10;
	public static final int SIGSEGV			= 11;
	public static final int SIGUSR2			= 12;
	public static final int SIGPIPE			= 13;
	public static final int SIGALRM			= 14;
	public static final int SIGTERM			= 15;
	public static final int SIGSTKFLT		= 16;
	public static final int SIGCLD			= 17;
	public static final int SIGCHLD			= 17;
	public static final int SIGCONT			= 18;
	public static final int SIGSTOP			= 19;
	public static final int SIGTSTP			= 20;
	public static final int SIGTTIN			= 21;
	public static final int SIGTTOU			= 22;
	public static final int SIGURG			= 23;
	public static final int SIGXCPU			= 24;
	public static final int SIGXFSZ			= 25;
	public static final int SIGVTALRM		= 26;
	public static final int SIGPROF			= 27;
	public static final int SIGWINCH		= 28;
	public static final int SIGPOLL			= 29;
	public static final int SIGIO			= 29;
	public static final int SIGPWR			= 30;
	public static final int SIGSYS			= 31;

	/**
	 * Bits for poll events. They are short because the kernel's pollfd events/revents fields are
	 * 16-bit. POLLERR, POLLHUP and POLLNVAL are reported in revents whether or not they were
	 * requested.
	 */
	public static final short POLLIN		= 0x0001;
	public static final short POLLPRI		= 0x0002;
	public static final short POLLOUT		= 0x0004;
	public static final short POLLERR		= 0x0008;
	public static final short POLLHUP		= 0x0010;
	public static final short POLLNVAL		= 0x0020;
	
	/**
	 * Socket types are plain values, not a bit set: SOCK_RAW (3) equals SOCK_STREAM|SOCK_DGRAM.
	 */
	public static final int SOCK_STREAM		=			1;
	public static final int SOCK_DGRAM 		=			2;
	public static final int SOCK_RAW   		=           3;
	public static final int SOCK_RDM   		=           4;
	public static final int SOCK_SEQPACKET 	=           5;
	public static final int SOCK_PACKET		=			10;
	
	/**
	 * The AF_* and matching PF_* constants have identical values and are interchangeable as the
	 * domain argument of socket().
	 */
	public static final int AF_UNSPEC		=	0;
	public static final int AF_UNIX			=	1;
	public static final int AF_INET			=	2;
	public static final int AF_AX25			=	3;
	public static final int AF_IPX			=	4;
	public static final int AF_APPLETALK=		5;
	public static final int AF_NETROM		=	6;
	public static final int AF_BRIDGE		=	7;
	public static final int AF_AAL5			=	8;
	public static final int AF_X25			=	9;
	public static final int AF_INET6		=	10;

	/**
	 * AF_MAX is 12 although the highest family listed is 10; it is a bound, not a count of these
	 * constants.
	 */
	public static final int AF_MAX			=	12;	
	
	public static final int PF_UNSPEC		=	0;
	public static final int PF_UNIX			=	1;
	public static final int PF_INET			=	2;
	public static final int PF_AX25			=	3;
	public static final int PF_IPX			=	4;
	public static final int PF_APPLETALK=		5;
	public static final int PF_NETROM		=	6;
	public static final int PF_BRIDGE		=	7;
	public static final int PF_AAL5			=	8;
	public static final int PF_X25			=	9;
	public static final int PF_INET6		=	10;

	public static final int PF_MAX			=	12;	

	/**
	 * The kernel may silently cap a larger listen() backlog.
	 */
	public static final int SOMAXCONN =128;
	public static final int MSG_OOB =1;
	
	/**
	 * Option levels for setsockopt. SOL_TCP and SOL_UDP equal the IP protocol numbers 6 and 17.
	 * SOL_SOCKET is declared further down.
	 */
	public static final int SOL_IP=0;
	public static final int SOL_IPX=256;
	public static final int SOL_AX25=257;
	public static final int SOL_ATALK=258;
	public static final int SOL_NETROM=259;
	public static final int SOL_TCP = 6;
	public static final int SOL_UDP = 17;
	public static final int IP_TOS=1;
	/**
	 * The IPTOS_* values are the byte passed as the IP_TOS option value, not option names.
	 */
	public static final int IPTOS_LOWDELAY=0x10;
	public static final int IPTOS_THROUGHPUT=0x08;
	public static final int IPTOS_RELIABILITY=0x04;
	public static final int IP_TTL=2;
	public static final int IP_HDRINCL=3;
	public static final int IP_OPTIONS=4;
	public static final int IP_TRANSPARENT=19;
	public static final int IP_MULTICAST_IF=32;
	public static final int IP_MULTICAST_TTL = 33;
	public static final int IP_MULTICAST_LOOP = 34;
	public static final int IP_ADD_MEMBERSHIP = 35;
	public static final int IP_DROP_MEMBERSHIP = 36;

	public static final int IP_DEFAULT_MULTICAST_TTL = 1;
	public static final int IP_DEFAULT_MULTICAST_LOOP = 1;
	public static final int IP_MAX_MEMBERSHIPS = 20;

	public static final int IPX_TYPE=1;
	public static final int TCP_NODELAY=1;
	public static final int TCP_MAXSEG=2;
	public static final int SOPRI_INTERACTIVE = 0;
	public static final int SOPRI_NORMAL      = 1;
	public static final int SOPRI_BACKGROUND  = 2;
	public static final int SO_DEBUG=1;
	public static final int SO_ACCEPTCONN=30;
	public static final int SO_REUSEADDR=2;
	public static final int SO_REUSEPORT=15;
	public static final int SO_KEEPALIVE=9;
	public static final int SO_DONTROUTE=5;
	public static final int SO_BROADCAST=6;
	public static final int SO_USELOOPBACK=0x0040;
	public static final int SO_LINGER=13;
	public static final int SO_OOBINLINE=10;
	public static final int SO_SNDBUF=7;
	public static final int SO_RCVBUF=8;
	public static final int SO_SNDLOWAT=19;
	public static final int SO_RCVLOWAT=18;
	public static final int SO_SNDTIMEO=21;
	public static final int SO_RCVTIMEO=20;
	public static final int SO_ERROR=4;
	public static final int SO_TYPE=3;
	/**
	 * shutdown() takes exactly one of these values, not a mask: SHUT_RD|SHUT_WR is 1 (SHUT_WR),
	 * not SHUT_RDWR (2).
	 */
	public static final int SHUT_RD = 0;
	public static final int SHUT_WR = 1;
	public static final int SHUT_RDWR = 2;
	
	
    /**
     * mmap/mprotect protection bits, OR'd together. PROT_NONE is 0, so it means "no access" only
     * when used alone.
     */
    public static final int PROT_READ		= 0x1;		/* Page can be read.  */
    public static final int PROT_WRITE		= 0x2;		/* Page can be written.  */
    public static final int PROT_EXEC		= 0x4;		/* Page can be executed.  */
    public static final int PROT_NONE		= 0x0;		/* Page can not be accessed.  */
    public static final int PROT_GROWSDOWN  = 0x01000000;	/* Extend change to start of
    									   growsdown vma (mprotect only).  */
    public static final int PROT_GROWSUP	= 0x02000000;	/* Extend change to start of
    									   growsup vma (mprotect only).  */
    
    // Sharing types (must choose one and only one of these).
    public static final int MAP_SHARED		= 0x01;		/* Share changes.  */
    public static final int MAP_PRIVATE		= 0x02;		/* Changes are private.  */

    /**
     * flags & MAP_TYPE must be exactly MAP_SHARED or MAP_PRIVATE.
     */
    public static final int MAP_TYPE		= 0x0f;		/* Mask for type of mapping.  */
    public static final int MAP_FIXED		= 0x10;		/* Interpret addr exactly.  */

    // Other flags.
    public static final int MAP_FILE		= 0;
    /**
     * MAP_FILE is 0 and changes nothing when OR'd in. Anonymous mappings ignore the fd argument,
     * which is conventionally -1.
     */
    public static final int MAP_ANONYMOUS	= 0x20;		/* Don't use a file.  */
    public static final int MAP_ANON		= MAP_ANONYMOUS;
    public static final int MAP_32BIT		= 0x0040;	/* Only give out 32-bit addresses.  */

    /* These are Linux-specific.  */
    public static final int MAP_GROWSDOWN	= 0x00100;	/* Stack-like segment.  */

    public static final int MAP_DENYWRITE	= 0x00800;	/* ETXTBSY */

    public static final int MAP_EXECUTABLE	= 0x01000;	/* Mark it as an executable.  */

    public static final int MAP_LOCKED		= 0x02000;	/* Lock the mapping.  */

    public static final int MAP_NORESERVE	= 0x04000;	/* Don't check for reservations.  */

    public static final int MAP_POPULATE	= 0x08000;	/* Populate (prefault) pagetables.  */

    public static final int MAP_NONBLOCK	= 0x10000;	/* Do not block on IO.  */

    public static final int MAP_STACK		= 0x20000;	/* Allocation is for a stack.  */

    public static final int MAP_HUGETLB		= 0x40000;	/* Create huge page mapping.  */

    /* Flags to `msync'.  */
    public static final int MS_ASYNC	= 1;		/* Sync memory asynchronously.  */
    /**
     * MS_ASYNC and MS_SYNC are mutually exclusive in msync(); MS_INVALIDATE may be added to
     * either.
     */
    public static final int MS_SYNC		= 4;		/* Synchronous memory sync.  */
    public static final int MS_INVALIDATE	= 2;		/* Invalidate the caches.  */

    
	/*
	SPLICE_F_MOVE
		Attempt to move pages instead of copying. This is only a
		delivery hint to the kernel; pages may still be copied if
		it deems it necessary.
	
	SPLICE_F_NONBLOCK
		Do not block on I/O. Again, this is just a delivery hint,
		and operations might still block on I/O if the objects
		involved support nonblocking operations only in the
		handle that was passed to the splice system call.
	
	SPLICE_F_MORE
		A later splice may have more data to transfer.
	*/
    public static final int SPLICE_F_MOVE				= 0x01;   
    public static final int SPLICE_F_NONBLOCK			= 0x02;   
    public static final int SPLICE_F_MORE				= 0x04;   

    /**
     * A leading zero makes these octal literals in Java; dropping it changes the value (0100 is
     * 64). O_RDONLY is 0, so test the access mode as (flags & O_ACCMODE) == O_RDONLY. Example:
     * O_RDWR|O_CREAT is 0102, and & O_ACCMODE gives 02.
     */
    public static final int O_ACCMODE	   = 0003;
    public static final int O_RDONLY		 = 00;
    public static final int O_WRONLY		 = 01;
    public static final int O_RDWR		      = 02;
    public static final int O_CREAT		       = 0100;	   /* not fcntl */
    public static final int O_EXCL		 	     = 0200;	   /* not fcntl */
    public static final int O_NOCTTY	         = 0400;	   /* not fcntl */
    public static final int O_TRUNC		       = 01000;	   /* not fcntl */
    public static final int O_APPEND	         = 02000;
    public static final int O_NONBLOCK	       = 04000;
    public static final int O_DSYNC		       = 010000;
    public static final int FASYNC		        = 020000;	/* fcntl, for BSD compatibility */
    public static final int O_DIRECT	          = 040000;	/* direct disk access hint */
    public static final int O_LARGEFILE	       = 0100000;
    public static final int O_DIRECTORY	       = 0200000;	/* must be a directory */
    public static final int O_NOFOLLOW	       = 0400000;	/* don't follow links */
    public static final int O_NOATIME			= 01000000;
    public static final int O_CLOEXEC	       = 02000000;	/* set close_on_exec */

    /**
     * fcntl commands are plain values, not bits.
     */
    public static final int F_DUPFD		 	= 0;	/* dup */
    public static final int F_GETFD		 	= 1;		/* get close_on_exec */
    public static final int F_SETFD		 	= 2;		/* set/clear close_on_exec */
    public static final int F_GETFL		 	= 3;		/* get file->f_flags */
    public static final int F_SETFL		 	= 4;		/* set file->f_flags */
    public static final int F_GETLK		 	= 5;

    public static final int F_SETLK		 	= 6;
    public static final int F_SETLKW		 = 7;
    public static final int F_SETOWN		 = 8;	/* for sockets. */
    public static final int F_GETOWN		 = 9;	/* for sockets. */
    public static final int F_SETSIG		 = 10;	/* for sockets. */
    public static final int F_GETSIG		 = 11;	/* for sockets. */
    public static final int F_GETLK64	     = 12;	/*  using 'struct flock64' */
    public static final int F_SETLK64	     = 13;
    public static final int F_SETLKW64	    = 14;
    public static final int F_SETOWN_EX	 = 15;
    public static final int F_GETOWN_EX	 = 16;
    /**
     * These are owner types for F_SETOWN_EX/F_GETOWN_EX, not commands. Their values 0..2 overlap
     * F_DUPFD..F_SETFD.
     */
    public static final int F_OWNER_TID	 = 0;
    public static final int F_OWNER_PID	 = 1;
    public static final int F_OWNER_PGRP	=2;
    
	public static final int MSG_PEEK			= 2;
	public static final int MSG_DONTROUTE	  = 4;
	public static final int MSG_TRYHARD	        = 4;       /* Synonym for MSG_DONTROUTE for DECnet */
	public static final int MSG_CTRUNC	        = 8;      
	public static final int MSG_PROXY	         = 16;     
	public static final int MSG_TRUNC		        = 0x0020	;     
	
	public static final int MSG_DONTWAIT	     = 64;     
	public static final int MSG_EOR		            = 0x0080	;     
	public static final int MSG_WAITALL	       = 256;    
	public static final int MSG_FIN		            = 0x0200	;     
	public static final int MSG_SYN		            = 0x0400	;     
	public static final int MSG_CONFIRM	 = 2048;    
	public static final int MSG_RST		            = 0x1000	;     
	public static final int MSG_ERRQUEUE	 = 8192;    
	public static final int MSG_NOSIGNAL	     = 16384;   
	public static final int MSG_MORE		         = 0x8000	;     

	public static final int MSG_WAITFORONE	  = 65536 ;  
	public static final int MSG_FASTOPEN	    =0x20000000  ; 

	
    /**
     * Octal permission bits for the mode of openm/creat/mkdir. For example, 0644 =
     * S_IRUSR|S_IWUSR|S_IRGRP|S_IROTH. The process umask further reduces the mode that takes
     * effect.
     */
    public final static int S_IRWXU = 00700;
    public final static int S_IRUSR = 00400;
    public final static int S_IWUSR = 00200;
    public final static int S_IXUSR = 00100;

    public final static int S_IRWXG = 00070;
    public final static int S_IRGRP = 00040;
    public final static int S_IWGRP = 00020;
    public final static int S_IXGRP = 00010;

    public final static int S_IRWXO = 00007;
    public final static int S_IROTH = 00004;
    public final static int S_IWOTH = 00002;
    public final static int S_IXOTH = 00001;
    
    /**
     * Write end of a socketpair. Writes to it exist only to make the kernel read from a given
     * address (see isAccessible).
     */
    private static final int dummyFD;
    
    static
    {
    	// The native library must be loaded before any native method, initNative included. The
    	// UnsatisfiedLinkError aborts class initialisation, and every later use of Posix then
    	// fails with NoClassDefFoundError.
    	if(!GccTools.loadArchDependSharedJavaLibraryOrCompileAndLoad("eu/elsavel/nativ/posix", "Posix", new String[]{"util","dl"}, null, new String[]{"-fpermissive"}, System.out, System.err))
    	{
    		throw new UnsatisfiedLinkError("Posix shared library not found!");
    	}
    	
    	try
    	{
	    	// Loads the holder classes through the system class loader before initNative runs. A
	    	// failure is wrapped, so class initialisation aborts with ExceptionInInitializerError.
	    	ClassLoader.getSystemClassLoader().loadClass(STRING.class.getCanonicalName());
	    	ClassLoader.getSystemClassLoader().loadClass(INTEGER.class.getCanonicalName());
	    	ClassLoader.getSystemClassLoader().loadClass(VOID.class.getCanonicalName());
    	}
    	catch(Throwable tr)
    	{
    		throw new RuntimeException(tr);
    	}
    	
    	// Runs after the library and holder classes are loaded, and before socketpair, the first
    	// native call that fills INTEGER holders.
    	initNative();
    	
    	//create a socketpair as a dummy write target for pointer validation
    	INTEGER fd1 = new INTEGER();
    	INTEGER fd2 = new INTEGER();
    	
    	// fd1 becomes the probe write target. The thread below drains fd2, so the socket buffer
    	// does not fill and writes to dummyFD do not block.
    	socketpair(fd1, fd2);
    	
    	dummyFD = fd1.getValue();
    	
    	// Scratch buffer for the reader; whatever arrives from dummyFD is read into it and
    	// discarded.
    	final int len = 4096;
    	long addr = Posix.malloc(len);
    	
    	final int readerFd = fd2.getValue(); 
    	
    	// Loops until read returns 0 (peer closed) or a negative value; only then does draining
    	// stop.
    	Thread t = new Thread()
    	{
    		@Override
    		public void run()
    		{
    			while(Posix.read(readerFd, addr, len) > 0);
    		}
    	};
    	
    	t.setName("Pointer validator dummy socketpair reader.");
    	
    	// Daemon, so this endless reader never keeps the JVM from exiting.
    	t.setDaemon(true);
    	t.start();
    }

	private static final native void initNative();
	public static final native String canonicalFilename(String text);
	public static final native void pause();
	public static final native int kill(int pid, int signal);
	public static final native int forkpty(INTEGER ptm /* master psuedo terminal fd */, STRING name, long term, long win);
	public static final native int openpty(INTEGER ptmx, INTEGER pts, STRING name, long term, long win);
	public static final native int loginTTY(int pts);
	public static final native int waitpid(int pid, INTEGER status);
	public static final native int execv(String pathname, String ... args);
	public static final native int fork();
	public static final native int close(int fd);
	public static final native int socketpair(INTEGER id1, INTEGER id2);
	public static final native void dup(INTEGER ofd, INTEGER nfd);
	public static final native int dup2(INTEGER ofd, INTEGER nfd);
	public static final native int chdir(String path);
	public static final native int select(FileDescriptor[] fds, long outfds, long infds);
	public static final native int poll(long[] buffer,int len);
	public static final native long pollfd(FileDescriptor fd, short events);
	public static final native int pollfdfd(long pollfd);
	public static final native short pollfdevents(long pollfd);
	public static final native short pollfdrevents(long pollfd);
	public static final native void free(long value);
	public static final native int socket(int domain,int type,int protocol);
	public static final native int bind(int fd,long sockaddr,int addrsize);
	public static final native int connect(int fd,long sockaddr,int addrsize);
	public static final native int listen(int fd,int backlog);
	public static final native int accept(int fd,long sockaddr,long addrsize);
	public static final native int accept4(int fd,long sockaddr,long addrsize,int flags);
	public static final native int shutdown(int fd,int shutOptions);
	public static final native int setsockopt(int fd,int level,int optname,long ptr,int size);
	public static final native int fsync(int fd);
	public static final native int fdatasync(int fd);
	public static final native int getpeername(int fd,long sockaddr,long addrsize);
	public static final native long mmap(long addr, long len, int prot, int flags, int fd, long offset);
	public static final native int munmap(long addr, long length);
	public static final native int msync(long addr, long len, int flags);
	public static final native byte byteAt(long address);
	public static final native long longAt(long address);
	public static final native int intAt(long address);
	public static final native long malloc(long size);
	public static final native void setLongAt(long address, long l);
	public static final native void setIntAt(long address, int i);
	public static final native void setByteAt(long address, byte b);
	public static final native long getObjectPointer(Object obj);
	public static final native Object getObjectAtPointer(long raw_ptr);
	public static final native int mprotect(long addr, long len, int prot);
	
	public static final native long splice(int fd_in, long off_in, int fd_out, long off_out, long len, int flags);
	public static final native long sendfile(int outfd, int infd, long offset, long count);
	
	/**
	 * Read errno immediately after the failing call, because any native call in between may
	 * overwrite it.
	 */
	public static final native int errno();
	public static final native long read(int id, long buffer, long length);
	public static final native long write(int id, long buffer, long length);
	public static final native int fcntl(int id, int cmd, int arg3);
	
	public static final native long recv(int id, long buffer, long length, int flags);
	public static final native long send(int id, long buffer, long length, int flags);
	
	public static final native int ioctl(int id, int cmd, long data);
	
	public static final native void jstrcpyp(String s, long ptr);
	public static final native long jstrcpy(String s);
	public static final native String getCstr(long ptr);
	public static final native String getCstrUTF(long ptr);
	
	public static final native int getuid();
	public static final native int getgid();
	public static final native int setuid(int uid);
	public static final native int setgid(int gid);
	public static final native int geteuid();
	public static final native int getegid();
	public static final native int seteuid(int euid);
	public static final native int setegid(int egid);
	
	public static final native void exit(int status);
	public static final native int ftruncate(int fd, long size);
	
	public static final native int truncate(String path, long size);
	public static final native int open(String filename, int flags);
	public static final native int openm(String filename, int flags, int mode);
	public static final native int creat(String filename, int mode);
	public static final native int mkdir(String path, int mode);
	
	public static final native short shortAt(long ptr);
	public static final native void setShortAt(long ptr, short v);
	public static final native float floatAt(long ptr);
	public static final native void setFloatAt(long ptr, float v);
	public static final native double doubleAt(long ptr);
	public static final native void setDoubleAt(long ptr, double v);

	public static final native int tcgetattr(int fd, long termios_p);
	public static final native int tcsetattr(int fd, int optional_actions, long termios_p);
	/**
	 * n is an int, so one call copies at most Integer.MAX_VALUE bytes.
	 */
	public static final native void memcpy(long dest, long src, int n);
	public static final native void memset(long dest, char v, int n);
	
	/**
	 * Probes whether the byte at ptr is readable by making the kernel copy it. A write() from an
	 * unmapped address fails with EFAULT instead of crashing the JVM with SIGSEGV. Only one byte
	 * is checked, and readable does not imply writable.
	 */
	public static final boolean isAccessible(long ptr)
	{
		return write(dummyFD,ptr,1) > 0;
	}
	
	public static final native int strlen(long ptr);
	public static final native void strcpy(long dest, long src);
	public static final native void cpyrange(long dest, long src, int size);
	public static final native int getpid();
	
	public static final native int tcflush(int fd, int queue_selector);
	public static final native int tcdrain(int fd);
	
	public static final native int clone(long fnc_ptr, long stack, int flags, long userarg);
	
	public static final native int ioperm(int from, int num, int turn_on);
	
	public static final native byte inb(short port);
	public static final native void outb(byte value, short port);
	
	public static final native int tunalloc(String devname, int flags);
	
	/**
	 * Same value as O_NONBLOCK.
	 */
	public static final int O_NDELAY = 04000;
	
	public static final native long dlopen(String filename, int flags);
    public static final native String dlerror();
    public static final native long dlsym(long handle, String symbol);
    public static final native int dlclose(long handle);
    
    /**
     * Pass exactly one of RTLD_LAZY or RTLD_NOW to dlopen. RTLD_GLOBAL may be OR'd in; RTLD_LOCAL
     * is 0, the default, and adds nothing.
     */
    public static final int RTLD_LAZY = 0x00001;
    public static final int RTLD_NOW =  0x00002;  
    public static final int RTLD_GLOBAL =  0x00100;
    public static final int RTLD_LOCAL = 0;

    // GNU specific flags
    public static final int RTLD_NOSHARE =  0x1000;
    public static final int RTLD_EXE =  0x2000;
    public static final int RTLD_SCRIPT =  0x4000;
	
	public static final int SOL_SOCKET =1;
	public static native long placeString(String s);

	
    public static final int CLONE_VM	= 0x00000100;		/* set if VM shared between processes */
    public static final int CLONE_FS	= 0x00000200;		/* set if fs info shared between processes */
    public static final int CLONE_FILES	= 0x00000400;		/* set if open files shared between processes */
    public static final int CLONE_SIGHAND = 0x00000800;		/* set if signal handlers and blocked signals shared */
    public static final int CLONE_PTRACE = 0x00002000;		/* set if we want to let tracing continue on the child too */
    public static final int CLONE_VFORK	= 0x00004000;		/* set if the parent wants the child to wake it up on mm_release */
    public static final int CLONE_PARENT = 0x00008000;		/* set if we want to have the same parent as the cloner */
    public static final int CLONE_THREAD = 0x00010000;		/* Same thread group? */
    public static final int CLONE_NEWNS	= 0x00020000;		/* New namespace group? */
    public static final int CLONE_SYSVSEM = 0x00040000;		/* share system V SEM_UNDO semantics */
    public static final int CLONE_SETTLS	= 0x00080000;		/* create a new TLS for the child */
    public static final int CLONE_PARENT_SETTID	= 0x00100000;	/* set the TID in the parent */
    public static final int CLONE_CHILD_CLEARTID= 0x00200000;	/* clear the TID in the child */
    public static final int CLONE_DETACHED = 0x00400000;			/* Unused, ignored */
    public static final int CLONE_UNTRACED= 0x00800000;		/* set if the tracing process can't force CLONE_PTRACE on this clone */
    public static final int CLONE_CHILD_SETTID = 0x01000000;	/* set the TID in the child */
    public static final int CLONE_NEWUTS = 0x04000000;		/* New utsname group? */
    public static final int CLONE_NEWIPC = 0x08000000;		/* New ipcs */
    public static final int CLONE_NEWUSER= 0x10000000;		/* New user namespace */
    public static final int CLONE_NEWPID = 0x20000000;		/* New pid namespace */
    public static final int CLONE_NEWNET = 0x40000000;		/* New network namespace */
    /**
     * 0x80000000 is Integer.MIN_VALUE in Java. Because this flag is the sign bit, a flags int with
     * it set is negative and sign-extends if widened to long.
     */
    public static final int CLONE_IO	   = 0x80000000;		/* Clone io context */
    
    
    //network interface flags
   public static final int IFF_UP             = 0x1;          /* interface is up              */
   public static final int IFF_BROADCAST      = 0x2;          /* broadcast address valid      */
   public static final int IFF_DEBUG          = 0x4;          /* turn on debugging            */
   public static final int IFF_LOOPBACK       = 0x8;          /* is a loopback net            */
   public static final int IFF_POINTOPOINT    = 0x10;         /* interface is has p-p link    */
   public static final int IFF_NOTRAILERS     = 0x20;         /* avoid use of trailers        */
   public static final int IFF_RUNNING        = 0x40;         /* interface RFC2863 OPER_UP    */
   public static final int IFF_NOARP          = 0x80;         /* no ARP protocol              */
   public static final int IFF_PROMISC        = 0x100;        /* receive all packets          */
   public static final int IFF_ALLMULTI       = 0x200;        /* receive all multicast packets*/

   public static final int IFF_MASTER         = 0x400;        /* master of a load balancer    */
   public static final int IFF_SLAVE          = 0x800;        /* slave of a load balancer     */

   public static final int IFF_MULTICAST      = 0x1000;       /* Supports multicast           */

   public static final int IFF_PORTSEL        = 0x2000;       /* can set media type           */
   public static final int IFF_AUTOMEDIA      = 0x4000;       /* auto media select active     */
   public static final int IFF_DYNAMIC        = 0x8000;       /* dialup device with changing addresses*/

   public static final int IFF_LOWER_UP       = 0x10000;      /* driver signals L1 up         */
   public static final int IFF_DORMANT        = 0x20000;      /* driver signals dormant       */

   public static final int IFF_ECHO           = 0x40000;      /* echo sent packets            */

   /**
    * Worked value: 0x2|0x8|0x10|0x40|0x400|0x800|0x10000|0x20000|0x40000 = 0x70C5A.
    */
   public static final int IFF_VOLATILE   = (IFF_LOOPBACK|IFF_POINTOPOINT|IFF_BROADCAST|IFF_ECHO|IFF_MASTER|IFF_SLAVE|IFF_RUNNING|IFF_LOWER_UP|IFF_DORMANT);
   
   /**
    * These reuse the values 0x1..0x80 of the interface flags above and belong to a separate flag
    * word. Never OR them with IFF_UP and the like.
    */
   public static final int IFF_802_1Q_VLAN       = 0x1;             /* 802.1Q VLAN device.          */
   public static final int IFF_EBRIDGE           = 0x2;             /* Ethernet bridging device.    */

   public static final int IFF_SLAVE_INACTIVE    = 0x4;             /* bonding slave not the curr. active */
   public static final int IFF_MASTER_8023AD     = 0x8;             /* bonding master, 802.3ad.     */
   public static final int IFF_MASTER_ALB        = 0x10;             /* bonding master, balance-alb. */
   public static final int IFF_BONDING           = 0x20;             /* bonding master or slave      */
   public static final int IFF_SLAVE_NEEDARP     = 0x40;             /* need ARPs for validation     */
   public static final int IFF_ISATAP            = 0x80;             /* ISATAP interface (RFC4214)   */

   public static final int IF_GET_IFACE = 0x0001;              /* for querying only */
   public static final int IF_GET_PROTO = 0x0002;

   // For definitions see hdlc.h 
   public static final int IF_IFACE_V35       = 0x1000;               /* V.35 serial interface        */
   public static final int IF_IFACE_V24       = 0x1001;               /* V.24 serial interface        */
   public static final int IF_IFACE_X21       = 0x1002;               /* X.21 serial interface        */
   public static final int IF_IFACE_T1        = 0x1003;               /* T1 telco serial interface    */
   public static final int IF_IFACE_E1        = 0x1004;               /* E1 telco serial interface    */
   public static final int IF_IFACE_SYNC_SERIAL = 0x1005;              /* can't be set by software     */
   public static final int IF_IFACE_X21D      = 0x1006;               /* X.21 Dual Clocking (FarSite) */

   // For definitions see hdlc.h 
   public static final int IF_PROTO_HDLC      = 0x2000;               /* raw HDLC protocol            */
   public static final int IF_PROTO_PPP       = 0x2001;               /* PPP protocol                 */
   public static final int IF_PROTO_CISCO     = 0x2002;               /* Cisco HDLC protocol          */
   public static final int IF_PROTO_FR        = 0x2003;               /* Frame Relay protocol         */
   public static final int IF_PROTO_FR_ADD_PVC = 0x2004;              /*    Create FR PVC             */
   public static final int IF_PROTO_FR_DEL_PVC = 0x2005;              /*    Delete FR PVC             */
   /* no protocol-specific settings */
   public static final int IF_PROTO_X25               = 0x2006;
   public static final int IF_PROTO_HDLC_ETH  = 0x2007;               /* raw HDLC, Ethernet emulation */
   public static final int IF_PROTO_FR_ADD_ETH_PVC = 0x2008;          /*  Create FR Ethernet-bridged PVC */
   public static final int IF_PROTO_FR_DEL_ETH_PVC = 0x2009;          /*  Delete FR Ethernet-bridged PVC */
   public static final int IF_PROTO_FR_PVC    = 0x200A;               /* for reading PVC status       */
   public static final int IF_PROTO_FR_ETH_PVC = 0x200B;
   public static final int IF_PROTO_RAW               = 0x200C;               /* RAW Socket                   */

   public static final int TUN_READQ_SIZE	=	500;
   	
   public static final int TUN_TUN_DEV  =          0x0001;
   public static final int TUN_TAP_DEV      =      0x0002;
	public static final int TUN_TYPE_MASK   =       0x000f;

   public static final int TUN_FASYNC		=		0x0010;
   public static final int TUN_NOCHECKSUM	=		0x0020;
   public static final int TUN_NO_PI		=		0x0040;
   public static final int TUN_ONE_QUEUE	=		0x0080;
   	public static final int TUN_PERSIST	=			0x0100;
   	
   	/**
   	 * Example: IFF_TAP|IFF_NO_PI is 0x1002. These overlap IFF_UP/IFF_BROADCAST and differ from the
   	 * TUN_* values above (TUN_NO_PI is 0x40, IFF_NO_PI is 0x1000).
   	 */
   	public static final int IFF_TUN		=			0x0001;
   	public static final int IFF_TAP		=			0x0002;
   	public static final int IFF_NO_PI	=			0x1000;	
   	/* This flag has no real effect */
   	public static final int IFF_ONE_QUEUE	=		0x2000;

	/**
	 * Running this forces the static initializer, so a printed pid shows the library loaded and
	 * the socketpair was set up.
	 */
	public static void main(String []a)
	{
		System.out.println(getpid());
	}
}
