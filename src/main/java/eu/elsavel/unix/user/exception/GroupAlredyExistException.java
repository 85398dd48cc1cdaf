/*
 * Signals that a group already exists; being a UnixUserException, a catch of it or of
 * UnixException also takes this one.
 */
package eu.elsavel.unix.user.exception;

public class GroupAlredyExistException extends UnixUserException
{
	private static final long serialVersionUID = 1L;

	public GroupAlredyExistException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public GroupAlredyExistException(String message)
	{
		super(message);
	}

	public GroupAlredyExistException(Throwable cause)
	{
		super(cause);
	}
}
