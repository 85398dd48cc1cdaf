/*
 * Holds one mutable String, passed as the name argument of Posix's native forkpty and openpty.
 */
package eu.elsavel.nativ.posix;

public class STRING
{
	protected String value;
	
	public STRING(String s)
	{
		this.value = s;
	}
	public STRING()
	{
		value = null;
	}
	
	/**
	 * Matches target literally, not as a regex, and leaves value unchanged: "a.b.c" with "." to
	 * "-" gives "a-b.c".
	 */
	public String replaceFirst(String target, String replacement)
	{	
		int indexof = value.indexOf(target);
		if(indexof < 0)
			return value;
		if(indexof == 0)
			return replacement+value.substring(indexof+target.length());
		
		return value.substring(0,indexof)+replacement+value.substring(indexof+target.length());
	}
	
	public String toString()
	{
		return value;
	}
}
