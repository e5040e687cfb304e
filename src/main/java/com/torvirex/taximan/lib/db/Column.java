/*
 * Describes one table column by name and value class; the name may be set later.
 */
package com.torvirex.taximan.lib.db;

public class Column<T>
{
	protected String mName;
	private Class<T> mType;
	
	public Column(Class<T> type)
	{
		mType = type;
	}
	
	public Column(String name, Class<T> type)
	{
		mName = name;
		mType = type;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName(String name)
	{
		mName = name;
	}
	
	public Class<T> getType()
	{
		return mType;
	}
}
