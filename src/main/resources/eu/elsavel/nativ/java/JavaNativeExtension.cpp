/*
 * The natives of eu.elsavel.nativ.java.JavaNativeExtension. GccTools compiles this with gcc when the class loads.
 * Every native clears errno before its call, as Posix's do.
 */
#include <jni.h>
#include <errno.h>
#include <stdint.h>
#include <fcntl.h>
#include <sys/socket.h>

extern "C"
{

JNIEXPORT jint JNICALL Java_eu_elsavel_nativ_java_JavaNativeExtension_initSocket(JNIEnv *env, jclass cls, jint fd)
{
	errno = 0;
	return fcntl(fd, F_SETFD, FD_CLOEXEC);
}

JNIEXPORT jint JNICALL Java_eu_elsavel_nativ_java_JavaNativeExtension_accept(JNIEnv *env, jclass cls, jint fd, jlong sockaddr, jint addrlen)
{
	socklen_t len = addrlen;
	errno = 0;
	return accept(fd, (struct sockaddr *) (intptr_t) sockaddr, 0 == sockaddr ? NULL : &len);
}

}
