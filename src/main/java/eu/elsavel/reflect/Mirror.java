package eu.elsavel.reflect;

public class Mirror
{
	/**
	 * Throws any throwable, checked ones too, without declaring it.
	 * */
	@SuppressWarnings("unchecked")
	public static <T extends Throwable> void propagateAnyway(Throwable tr) throws T
	{
		throw (T) tr;
	}
}
