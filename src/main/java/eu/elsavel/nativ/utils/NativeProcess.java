/*
 * Holds a process id and the /proc directory path built from it.
 */
package eu.elsavel.nativ.utils;

public class NativeProcess
{
	private final int pid;
	String base;
	
	public NativeProcess(int pid)
	{
		this.pid = pid;
		base = "/proc/"+pid;
	}
	


	public static void main(String[] args)
	{
		
	}
}
