/*
 * Signals that a user does not exist; being a UnixUserException, a catch of it or of UnixException
 * also takes this one.
 */
package eu.elsavel.unix.user.exception;

public class UserDoesnotExistException extends UnixUserException
{
	private static final long serialVersionUID = 1L;

	public UserDoesnotExistException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UserDoesnotExistException(String message)
	{
		super(message);
	}

	public UserDoesnotExistException(Throwable cause)
	{
		super(cause);
	}
}
