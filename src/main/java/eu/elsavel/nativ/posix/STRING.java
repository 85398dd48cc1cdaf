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
	
	public String replaceFirst(String mit, String mire)
	{	
		int indexof = value.indexOf(mit);
		if(indexof < 0)
			return value;
		if(indexof == 0)
			return mire+value.substring(indexof+mit.length());
		
		return value.substring(0,indexof)+mire+value.substring(indexof+mit.length());
	}
	
	public String toString()
	{
		return value;
	}
}
