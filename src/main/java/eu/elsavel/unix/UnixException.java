/*
 * Checked root exception for the Unix errors here; UnixUserException and its subclasses extend it,
 * so one catch takes them all.
 */
package eu.elsavel.unix;

public class UnixException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UnixException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnixException(String message)
	{
		super(message);
	}

	public UnixException(Throwable cause)
	{
		super(cause);
	}
}
