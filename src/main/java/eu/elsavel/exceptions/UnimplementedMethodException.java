/*
 * Unchecked exception with only a message, so callers need not declare it.
 */
package eu.elsavel.exceptions;

public class UnimplementedMethodException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public UnimplementedMethodException(String message)
	{
		super(message);
	}
}
