/*
 * Enumerates the value kinds a Bucket can be tagged with.
 */
package com.torvirex.taximan.lib.db;

public enum DataType
{
	STRING,
	INT,
	LONG,
	DATETIME,
	FLOAT,
	DOUBLE
}
