/*
 * Map from column name to value, used as query conditions.
 */
package com.torvirex.taximan.lib.db;

import java.util.HashMap;

@SuppressWarnings("serial")
public class QueryCriteria extends HashMap<String, Object>
{
    
    
    public QueryCriteria(Object... criteria)
    {
        // Reads alternating pairs, e.g. ("id", 5, "name", "x") gives {id=5, name=x}; a repeated
        // key keeps its last value.
        for ( int i = 0; i < criteria.length; )
        {
            String key = (String)criteria[i++];
            this.add(key, criteria[i++]);
        }
    }

	public QueryCriteria add(String name, Object value)
	{
		put(name, value);
		return this;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if ( ! (o instanceof QueryCriteria ) )
			return false;
		
		if ( o == this )
			return true;
		
		QueryCriteria other = (QueryCriteria)o;
		
		return other.entrySet().equals(entrySet());
	}
}
