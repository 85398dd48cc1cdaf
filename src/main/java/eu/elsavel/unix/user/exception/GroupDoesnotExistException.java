/*
 * Signals that a named group does not exist; being a UnixUserException, a catch of it or of
 * UnixException also takes this one.
 */
package eu.elsavel.unix.user.exception;

public class GroupDoesnotExistException extends UnixUserException
{
	private static final long serialVersionUID = 1L;

	public GroupDoesnotExistException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public GroupDoesnotExistException(String message)
	{
		super(message);
	}

	public GroupDoesnotExistException(Throwable cause)
	{
		super(cause);
	}
}
