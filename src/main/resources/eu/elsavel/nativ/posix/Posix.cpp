/*
 * The natives of eu.elsavel.nativ.posix.Posix. GccTools compiles this with gcc when Posix loads.
 * Every native clears errno before its call, so Posix.errno() right after it is 0 on success.
 * Addresses are jlongs, 0 for NULL.
 */
#include <jni.h>
#include <errno.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <fcntl.h>
#include <signal.h>
#include <sched.h>
#include <dlfcn.h>
#include <poll.h>
#include <pty.h>
#include <utmp.h>
#include <termios.h>
#include <net/if.h>
#include <linux/if_tun.h>
#include <sys/types.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <sys/socket.h>
#include <sys/select.h>
#include <sys/mman.h>
#include <sys/ioctl.h>
#include <sys/sendfile.h>
#if defined(__x86_64__) || defined(__i386__)
#include <sys/io.h>
#endif

#define POSIX(type, name, ...) JNIEXPORT type JNICALL Java_eu_elsavel_nativ_posix_Posix_##name(JNIEnv *env, jclass cls, ##__VA_ARGS__)
#define PTR(type, address) ((type) (intptr_t) (address))

static jfieldID integerValue;
static jfieldID stringValue;
static jfieldID voidValue;
static jfieldID fdValue;

struct Chars
{
	JNIEnv *env;
	jstring str;
	const char *c;
	
	Chars(JNIEnv *e, jstring s) : env(e), str(s), c(NULL == s ? NULL : e->GetStringUTFChars(s, NULL))
	{}
	
	~Chars()
	{
		if(NULL != c)
		{
			env->ReleaseStringUTFChars(str, c);
		}
	}
};

static void setString(JNIEnv *env, jobject str, const char *value)
{
	if(NULL != str)
	{
		env->SetObjectField(str, stringValue, env->NewStringUTF(value));
	}
}

static jlong mallocString(JNIEnv *env, jstring s)
{
	Chars c(env, s);
	errno = 0;
	return (intptr_t) strdup(c.c);
}

extern "C"
{

POSIX(void, initNative)
{
	integerValue = env->GetFieldID(env->FindClass("eu/elsavel/nativ/posix/INTEGER"), "value", "I");
	stringValue = env->GetFieldID(env->FindClass("eu/elsavel/nativ/posix/STRING"), "value", "Ljava/lang/String;");
	voidValue = env->GetFieldID(env->FindClass("eu/elsavel/nativ/posix/VOID"), "value", "J");
	fdValue = env->GetFieldID(env->FindClass("java/io/FileDescriptor"), "fd", "I");
}

POSIX(jint, errno)
{
	return errno;
}

// processes and identity

POSIX(jint, fork)
{
	errno = 0;
	return fork();
}

POSIX(jint, execv, jstring pathname, jobjectArray args)
{
	jsize n = env->GetArrayLength(args);
	char **argv = (char **) calloc(n + 1, sizeof(char *));
	for(jsize i = 0; i < n; ++i)
	{
		Chars a(env, (jstring) env->GetObjectArrayElement(args, i));
		argv[i] = strdup(a.c);
	}
	
	Chars path(env, pathname);
	errno = 0;
	int ret = execv(path.c, argv);
	int e = errno;
	for(jsize i = 0; i < n; ++i)
	{
		free(argv[i]);
	}
	free(argv);
	errno = e;
	return ret;
}

POSIX(jint, waitpid, jint pid, jobject status)
{
	int st = 0;
	errno = 0;
	int ret = waitpid(pid, &st, 0);
	env->SetIntField(status, integerValue, st);
	return ret;
}

POSIX(jint, kill, jint pid, jint signal)
{
	errno = 0;
	return kill(pid, signal);
}

POSIX(void, pause)
{
	errno = 0;
	pause();
}

POSIX(void, exit, jint status)
{
	errno = 0;
	exit(status);
}

POSIX(jint, getpid)
{
	errno = 0;
	return getpid();
}

POSIX(jint, getuid)
{
	errno = 0;
	return getuid();
}

POSIX(jint, getgid)
{
	errno = 0;
	return getgid();
}

POSIX(jint, geteuid)
{
	errno = 0;
	return geteuid();
}

POSIX(jint, getegid)
{
	errno = 0;
	return getegid();
}

POSIX(jint, setuid, jint uid)
{
	errno = 0;
	return setuid(uid);
}

POSIX(jint, setgid, jint gid)
{
	errno = 0;
	return setgid(gid);
}

POSIX(jint, seteuid, jint euid)
{
	errno = 0;
	return seteuid(euid);
}

POSIX(jint, setegid, jint egid)
{
	errno = 0;
	return setegid(egid);
}

POSIX(jint, chdir, jstring path)
{
	Chars p(env, path);
	errno = 0;
	return chdir(p.c);
}

POSIX(jstring, canonicalFilename, jstring text)
{
	Chars p(env, text);
	errno = 0;
	char *real = realpath(p.c, NULL);
	if(NULL == real)
	{
		return NULL;
	}
	jstring ret = env->NewStringUTF(real);
	free(real);
	return ret;
}

POSIX(jint, clone, jlong fnc_ptr, jlong stack, jint flags, jlong userarg)
{
	errno = 0;
	return clone(PTR(int (*)(void *), fnc_ptr), PTR(void *, stack), flags, PTR(void *, userarg));
}

// files and descriptors

POSIX(jint, open, jstring filename, jint flags)
{
	Chars f(env, filename);
	errno = 0;
	return open(f.c, flags);
}

POSIX(jint, openm, jstring filename, jint flags, jint mode)
{
	Chars f(env, filename);
	errno = 0;
	return open(f.c, flags, mode);
}

POSIX(jint, creat, jstring filename, jint mode)
{
	Chars f(env, filename);
	errno = 0;
	return creat(f.c, mode);
}

POSIX(jint, close, jint fd)
{
	errno = 0;
	return close(fd);
}

POSIX(jlong, read, jint fd, jlong buffer, jlong length)
{
	errno = 0;
	return read(fd, PTR(void *, buffer), length);
}

POSIX(jlong, write, jint fd, jlong buffer, jlong length)
{
	errno = 0;
	return write(fd, PTR(void *, buffer), length);
}

POSIX(jint, truncate, jstring path, jlong size)
{
	Chars p(env, path);
	errno = 0;
	return truncate(p.c, size);
}

POSIX(jint, ftruncate, jint fd, jlong size)
{
	errno = 0;
	return ftruncate(fd, size);
}

POSIX(jint, mkdir, jstring path, jint mode)
{
	Chars p(env, path);
	errno = 0;
	return mkdir(p.c, mode);
}

POSIX(jint, fsync, jint fd)
{
	errno = 0;
	return fsync(fd);
}

POSIX(jint, fdatasync, jint fd)
{
	errno = 0;
	return fdatasync(fd);
}

POSIX(jint, fcntl, jint fd, jint cmd, jint arg3)
{
	errno = 0;
	return fcntl(fd, cmd, arg3);
}

POSIX(jint, ioctl, jint fd, jint cmd, jlong data)
{
	errno = 0;
	return ioctl(fd, cmd, PTR(void *, data));
}

POSIX(void, dup, jobject ofd, jobject nfd)
{
	errno = 0;
	env->SetIntField(nfd, integerValue, dup(env->GetIntField(ofd, integerValue)));
}

POSIX(jint, dup2, jobject ofd, jobject nfd)
{
	errno = 0;
	return dup2(env->GetIntField(ofd, integerValue), env->GetIntField(nfd, integerValue));
}

POSIX(jlong, splice, jint fd_in, jlong off_in, jint fd_out, jlong off_out, jlong len, jint flags)
{
	errno = 0;
	return splice(fd_in, PTR(loff_t *, off_in), fd_out, PTR(loff_t *, off_out), len, flags);
}

POSIX(jlong, sendfile, jint outfd, jint infd, jlong offset, jlong count)
{
	errno = 0;
	return sendfile(outfd, infd, PTR(off_t *, offset), count);
}

// memory and strings

POSIX(jlong, malloc, jlong size)
{
	errno = 0;
	return (intptr_t) malloc(size);
}

POSIX(void, free, jlong value)
{
	errno = 0;
	free(PTR(void *, value));
}

POSIX(jbyte, byteAt, jlong address)
{
	return *PTR(jbyte *, address);
}

POSIX(jshort, shortAt, jlong address)
{
	return *PTR(jshort *, address);
}

POSIX(jint, intAt, jlong address)
{
	return *PTR(jint *, address);
}

POSIX(jlong, longAt, jlong address)
{
	return *PTR(jlong *, address);
}

POSIX(jfloat, floatAt, jlong address)
{
	return *PTR(jfloat *, address);
}

POSIX(jdouble, doubleAt, jlong address)
{
	return *PTR(jdouble *, address);
}

POSIX(void, setByteAt, jlong address, jbyte v)
{
	*PTR(jbyte *, address) = v;
}

POSIX(void, setShortAt, jlong address, jshort v)
{
	*PTR(jshort *, address) = v;
}

POSIX(void, setIntAt, jlong address, jint v)
{
	*PTR(jint *, address) = v;
}

POSIX(void, setLongAt, jlong address, jlong v)
{
	*PTR(jlong *, address) = v;
}

POSIX(void, setFloatAt, jlong address, jfloat v)
{
	*PTR(jfloat *, address) = v;
}

POSIX(void, setDoubleAt, jlong address, jdouble v)
{
	*PTR(jdouble *, address) = v;
}

POSIX(void, memcpy, jlong dest, jlong src, jint n)
{
	errno = 0;
	memcpy(PTR(void *, dest), PTR(void *, src), n);
}

POSIX(void, memset, jlong dest, jchar v, jint n)
{
	errno = 0;
	memset(PTR(void *, dest), v, n);
}

POSIX(void, cpyrange, jlong dest, jlong src, jint size)
{
	errno = 0;
	memmove(PTR(void *, dest), PTR(void *, src), size);
}

POSIX(jint, strlen, jlong ptr)
{
	errno = 0;
	return strlen(PTR(char *, ptr));
}

POSIX(void, strcpy, jlong dest, jlong src)
{
	errno = 0;
	strcpy(PTR(char *, dest), PTR(char *, src));
}

POSIX(jlong, mmap, jlong addr, jlong len, jint prot, jint flags, jint fd, jlong offset)
{
	errno = 0;
	return (intptr_t) mmap(PTR(void *, addr), len, prot, flags, fd, offset);
}

POSIX(jint, munmap, jlong addr, jlong length)
{
	errno = 0;
	return munmap(PTR(void *, addr), length);
}

POSIX(jint, msync, jlong addr, jlong len, jint flags)
{
	errno = 0;
	return msync(PTR(void *, addr), len, flags);
}

POSIX(jint, mprotect, jlong addr, jlong len, jint prot)
{
	errno = 0;
	return mprotect(PTR(void *, addr), len, prot);
}

POSIX(jlong, jstrcpy, jstring s)
{
	return mallocString(env, s);
}

POSIX(jlong, placeString, jstring s)
{
	return mallocString(env, s);
}

POSIX(void, jstrcpyp, jstring s, jlong ptr)
{
	Chars c(env, s);
	errno = 0;
	strcpy(PTR(char *, ptr), c.c);
}

POSIX(jstring, getCstr, jlong ptr)
{
	const unsigned char *s = PTR(const unsigned char *, ptr);
	size_t n = strlen((const char *) s);
	jchar *chars = (jchar *) malloc((n + 1) * sizeof(jchar));
	for(size_t i = 0; i < n; ++i)
	{
		chars[i] = s[i];
	}
	jstring ret = env->NewString(chars, n);
	free(chars);
	return ret;
}

POSIX(jstring, getCstrUTF, jlong ptr)
{
	return env->NewStringUTF(PTR(const char *, ptr));
}

POSIX(jlong, getObjectPointer, jobject obj)
{
	return (intptr_t) env->NewGlobalRef(obj);
}

POSIX(jobject, getObjectAtPointer, jlong raw_ptr)
{
	return env->NewLocalRef(PTR(jobject, raw_ptr));
}

// sockets

POSIX(jint, socket, jint domain, jint type, jint protocol)
{
	errno = 0;
	return socket(domain, type, protocol);
}

POSIX(jint, socketpair, jobject id1, jobject id2)
{
	int fds[2] = {-1, -1};
	errno = 0;
	int ret = socketpair(AF_UNIX, SOCK_STREAM, 0, fds);
	env->SetIntField(id1, integerValue, fds[0]);
	env->SetIntField(id2, integerValue, fds[1]);
	return ret;
}

POSIX(jint, bind, jint fd, jlong sockaddr, jint addrsize)
{
	errno = 0;
	return bind(fd, PTR(struct sockaddr *, sockaddr), addrsize);
}

POSIX(jint, connect, jint fd, jlong sockaddr, jint addrsize)
{
	errno = 0;
	return connect(fd, PTR(struct sockaddr *, sockaddr), addrsize);
}

POSIX(jint, listen, jint fd, jint backlog)
{
	errno = 0;
	return listen(fd, backlog);
}

POSIX(jint, accept, jint fd, jlong sockaddr, jlong addrsize)
{
	errno = 0;
	return accept(fd, PTR(struct sockaddr *, sockaddr), PTR(socklen_t *, addrsize));
}

POSIX(jint, accept4, jint fd, jlong sockaddr, jlong addrsize, jint flags)
{
	errno = 0;
	return accept4(fd, PTR(struct sockaddr *, sockaddr), PTR(socklen_t *, addrsize), flags);
}

POSIX(jint, shutdown, jint fd, jint shutOptions)
{
	errno = 0;
	return shutdown(fd, shutOptions);
}

POSIX(jint, getpeername, jint fd, jlong sockaddr, jlong addrsize)
{
	errno = 0;
	return getpeername(fd, PTR(struct sockaddr *, sockaddr), PTR(socklen_t *, addrsize));
}

POSIX(jlong, send, jint fd, jlong buffer, jlong length, jint flags)
{
	errno = 0;
	return send(fd, PTR(void *, buffer), length, flags);
}

POSIX(jlong, recv, jint fd, jlong buffer, jlong length, jint flags)
{
	errno = 0;
	return recv(fd, PTR(void *, buffer), length, flags);
}

POSIX(jint, setsockopt, jint fd, jint level, jint optname, jlong ptr, jint size)
{
	errno = 0;
	return setsockopt(fd, level, optname, PTR(void *, ptr), size);
}

// waiting

POSIX(jlong, pollfd, jobject fd, jshort events)
{
	errno = 0;
	struct pollfd *p = (struct pollfd *) malloc(sizeof(struct pollfd));
	p->fd = env->GetIntField(fd, fdValue);
	p->events = events;
	p->revents = 0;
	return (intptr_t) p;
}

POSIX(jint, pollfdfd, jlong pollfd)
{
	return PTR(struct pollfd *, pollfd)->fd;
}

POSIX(jshort, pollfdevents, jlong pollfd)
{
	return PTR(struct pollfd *, pollfd)->events;
}

POSIX(jshort, pollfdrevents, jlong pollfd)
{
	return PTR(struct pollfd *, pollfd)->revents;
}

POSIX(jint, poll, jlongArray buffer, jint len)
{
	jlong *addresses = env->GetLongArrayElements(buffer, NULL);
	struct pollfd *fds = (struct pollfd *) calloc(len + 1, sizeof(struct pollfd));
	for(int i = 0; i < len; ++i)
	{
		fds[i] = *PTR(struct pollfd *, addresses[i]);
	}
	
	errno = 0;
	int ret = poll(fds, len, -1);
	int e = errno;
	
	for(int i = 0; i < len; ++i)
	{
		PTR(struct pollfd *, addresses[i])->revents = fds[i].revents;
	}
	free(fds);
	env->ReleaseLongArrayElements(buffer, addresses, JNI_ABORT);
	errno = e;
	return ret;
}

POSIX(jint, select, jobjectArray fds, jlong outfds, jlong infds)
{
	fd_set *writes = PTR(fd_set *, outfds);
	fd_set *reads = PTR(fd_set *, infds);
	if(NULL != writes)
	{
		FD_ZERO(writes);
	}
	if(NULL != reads)
	{
		FD_ZERO(reads);
	}
	
	int max = -1;
	jsize n = env->GetArrayLength(fds);
	for(jsize i = 0; i < n; ++i)
	{
		int fd = env->GetIntField(env->GetObjectArrayElement(fds, i), fdValue);
		if(NULL != writes)
		{
			FD_SET(fd, writes);
		}
		if(NULL != reads)
		{
			FD_SET(fd, reads);
		}
		if(fd > max)
		{
			max = fd;
		}
	}
	
	errno = 0;
	return select(max + 1, reads, writes, NULL, NULL);
}

// terminals

POSIX(jint, openpty, jobject ptmx, jobject pts, jobject name, jlong term, jlong win)
{
	int master = -1;
	int slave = -1;
	char slaveName[4096] = "";
	errno = 0;
	int ret = openpty(&master, &slave, slaveName, PTR(struct termios *, term), PTR(struct winsize *, win));
	int e = errno;
	env->SetIntField(ptmx, integerValue, master);
	env->SetIntField(pts, integerValue, slave);
	setString(env, name, slaveName);
	errno = e;
	return ret;
}

POSIX(jint, forkpty, jobject ptm, jobject name, jlong term, jlong win)
{
	int master = -1;
	char slaveName[4096] = "";
	errno = 0;
	int ret = forkpty(&master, slaveName, PTR(struct termios *, term), PTR(struct winsize *, win));
	int e = errno;
	env->SetIntField(ptm, integerValue, master);
	setString(env, name, slaveName);
	errno = e;
	return ret;
}

POSIX(jint, loginTTY, jint pts)
{
	errno = 0;
	return login_tty(pts);
}

POSIX(jint, tcgetattr, jint fd, jlong termios_p)
{
	errno = 0;
	return tcgetattr(fd, PTR(struct termios *, termios_p));
}

POSIX(jint, tcsetattr, jint fd, jint optional_actions, jlong termios_p)
{
	errno = 0;
	return tcsetattr(fd, optional_actions, PTR(struct termios *, termios_p));
}

POSIX(jint, tcflush, jint fd, jint queue_selector)
{
	errno = 0;
	return tcflush(fd, queue_selector);
}

POSIX(jint, tcdrain, jint fd)
{
	errno = 0;
	return tcdrain(fd);
}

// dynamic loading

POSIX(jlong, dlopen, jstring filename, jint flags)
{
	Chars f(env, filename);
	errno = 0;
	return (intptr_t) dlopen(f.c, flags);
}

POSIX(jlong, dlsym, jlong handle, jstring symbol)
{
	Chars s(env, symbol);
	errno = 0;
	return (intptr_t) dlsym(PTR(void *, handle), s.c);
}

POSIX(jint, dlclose, jlong handle)
{
	errno = 0;
	return dlclose(PTR(void *, handle));
}

POSIX(jstring, dlerror)
{
	errno = 0;
	const char *e = dlerror();
	return NULL == e ? NULL : env->NewStringUTF(e);
}

// devices

POSIX(jint, tunalloc, jstring devname, jint flags)
{
	Chars name(env, devname);
	errno = 0;
	int fd = open("/dev/net/tun", O_RDWR);
	if(fd < 0)
	{
		return -1;
	}
	
	struct ifreq ifr;
	memset(&ifr, 0, sizeof(ifr));
	ifr.ifr_flags = flags;
	if(NULL != name.c)
	{
		strncpy(ifr.ifr_name, name.c, IFNAMSIZ - 1);
	}
	
	if(ioctl(fd, TUNSETIFF, &ifr) < 0)
	{
		int e = errno;
		close(fd);
		errno = e;
		return -1;
	}
	return fd;
}

#if defined(__x86_64__) || defined(__i386__)

POSIX(jint, ioperm, jint from, jint num, jint turn_on)
{
	errno = 0;
	return ioperm(from, num, turn_on);
}

POSIX(jbyte, inb, jshort port)
{
	errno = 0;
	return inb((unsigned short) port);
}

POSIX(void, outb, jbyte value, jshort port)
{
	errno = 0;
	outb((unsigned char) value, (unsigned short) port);
}

#else

// no port I/O on this processor
POSIX(jint, ioperm, jint from, jint num, jint turn_on)
{
	errno = ENOSYS;
	return -1;
}

POSIX(jbyte, inb, jshort port)
{
	errno = 0;
	return 0;
}

POSIX(void, outb, jbyte value, jshort port)
{
	errno = 0;
}

#endif

}
