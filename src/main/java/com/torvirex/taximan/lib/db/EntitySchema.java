/*
 * Abstract base describing how a model class maps to a table: its table name, its ordered columns
 * and which of them form the primary key. newInstance creates empty model objects by reflection.
 */
package com.torvirex.taximan.lib.db;

import java.util.ArrayList;

public abstract class EntitySchema<T extends Model>
{
	protected Class<T> mModelClass;
	protected String mTableName;
	protected ArrayList<Column> mColumns = new ArrayList<Column>();
	protected ArrayList<Column> mPKColumns = new ArrayList<Column>();

	public EntitySchema(Class<T> modelClass)
	{
		mModelClass = modelClass;
	}
	
	public T newInstance() throws IllegalAccessException, InstantiationException
	{
		// Requires an accessible no-argument constructor; otherwise reflection throws.
		return mModelClass.newInstance();
	}
	
	public Class<T> getModelClass()
	{
		return mModelClass;
	}
	
	public String getTableName()
	{
		return mTableName;
	}
	
	public void setTableName(String v) {
		mTableName = v;
	}

	public ArrayList<String> getColumnNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for ( Column x : mColumns )
		{
			names.add(x.getName());
		}
		return names;
	}
	
	public ArrayList<Column> getColumns()
	{
		return mColumns;
	}
	
	public Column getColumn(String name) {
		for ( Column x : mColumns )
		{
			// Returns the first column with that name, or null if none matches.
			if ( x.getName().equals(name) )
				return x;
		}
		return null;
	}
	
	public void addColumn(Column col)
	{
		getColumns().add(col);
	}
	
	public void addPrimaryKeyColumn(Column col)
	{
		// Primary-key columns also go into the full column list, so getColumns and getColumnNames
		// include them.
		addColumn(col);
		mPKColumns.add(col);
	}
	
	public ArrayList<Column> getPrimaryKeyColumns() {
		return mPKColumns;
	}
}
