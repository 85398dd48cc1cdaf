package eu.elsavel.nativ.java.socket;

/**
 * Connect any java socket with a native socket in 0(1).
 * 
 * Of course if its the intention.
 * 
 * */
public interface FileDescriptorHolder
{
	/**
	 * The native descriptor number; negative when there is none.
	 */
	public int getFd();
}
