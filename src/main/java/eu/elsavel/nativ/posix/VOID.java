/*
 * Holds one mutable long value behind a plain getter and setter.
 */
package eu.elsavel.nativ.posix;

public class VOID
{
	protected long value;
	
	public long getValue()
	{
		return value;
	}
	
	public void setValue(long val)
	{
		this.value = val;
	}
}
