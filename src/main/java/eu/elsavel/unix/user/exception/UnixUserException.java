/*
 * Checked exception under UnixException that GroupAlredyExistException,
 * GroupDoesnotExistException, InsufficientPermissionException and UserDoesnotExistException
 * extend, so one catch handles all four.
 */
package eu.elsavel.unix.user.exception;

import eu.elsavel.unix.UnixException;

public class UnixUserException extends UnixException
{
	private static final long serialVersionUID = 1L;

	public UnixUserException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnixUserException(String message)
	{
		super(message);
	}

	public UnixUserException(Throwable cause)
	{
		super(cause);
	}
}
