/*
 * Converts values to an int: numbers by intValue, booleans to 1 or 0, and anything else, null
 * included, to null.
 */
package eu.elsavel.reflect;

public enum CastTo
{
	Int
	{
		@Override
		public Object cast(Object o)
		{
			if(o instanceof Number)
			{
				return ((Number) o).intValue();
			}
			
			if(o instanceof Boolean)
			{
				return ((Boolean) o) ? 1 : 0;
			}
			
			return null;
		}
	};
	
	public abstract Object cast(Object o);
}
