/*
 * Keeps entries in a list in insertion order and finds keys by linear scan, so each put and lookup
 * takes time proportional to the size. put updates a matching entry in place or appends a new one.
 * entrySet is a live view over the same list, and AbstractMap builds get and remove on it.
 */
package eu.elsavel.collection.map;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A map for a few entries, kept in a list.
 * */
public class SmallMap<K, V> extends AbstractMap<K, V>
{
	protected final List<Entry<K, V>> entries = new ArrayList<>();
	
	@Override
	public V put(K key, V value)
	{
		for(Entry<K, V> e:entries)
		{
			// Objects.equals lets a null key match an entry whose key is null, so null works as a
			// key.
			if(Objects.equals(key, e.getKey()))
			{
				return e.setValue(value);
			}
		}
		
		entries.add(new SimpleEntry<>(key, value));
		return null;
	}
	
	@Override
	public Set<Entry<K, V>> entrySet()
	{
		return new AbstractSet<Entry<K, V>>()
		{
			@Override
			public Iterator<Entry<K, V>> iterator()
			{
				return entries.iterator();
			}
			
			@Override
			public int size()
			{
				return entries.size();
			}
		};
	}
}
