/*
 * Signals that the caller lacks permission for an action; being a UnixUserException, a catch of it
 * or UnixException also takes this.
 */
package eu.elsavel.unix.user.exception;

public class InsufficientPermissionException extends UnixUserException
{
	private static final long serialVersionUID = 1L;

	public InsufficientPermissionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InsufficientPermissionException(String message)
	{
		super(message);
	}

	public InsufficientPermissionException(Throwable cause)
	{
		super(cause);
	}
}
