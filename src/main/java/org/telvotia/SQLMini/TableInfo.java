package org.telvotia.SQLMini;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * class for table metadata
 */
class TableInfo extends Thread
{
	private ArrayList<String>	columns;
	private ArrayList<String>	columnsDefintion;
	private ArrayList<String>	columnsNullable;
	private ArrayList<String>	primaryKeys;
	private String				tableName;
	private String				schema;
	private String				catalog;
	private String				username;
	private DatabaseMetaData	md;	
	/**
	 * A Thread may be started only once. This flag turns repeated start calls into no-ops instead
	 * of IllegalThreadStateException.
	 */
	private boolean alreadyStarted = false;
	/**
	 * create new table metadata
	 * 
	 * @param md database metadata
	 * @param catalog catalog name or null
	 * @param schema schema name
	 * @param tableName table name
	 * @throws SQLException
	 */
	TableInfo(DatabaseMetaData md, String catalog, String schema, String tableName) 
	throws SQLException
	{
		this.tableName = tableName;
		this.md = md;
		this.schema = schema;
		this.catalog = catalog;
		this.username = md.getUserName();
		columns = new ArrayList<String>();
		columnsDefintion = new ArrayList<String>();
		columnsNullable = new ArrayList<String>();
		primaryKeys = new ArrayList<String>();
	}
	/**
	 * Returns list of columns filtered by given prefix.
	 * This is invoked on every keystroke so it should start reading in the background
	 * thread immediately when called and then wait if the data is not already loaded.
	 * 
	 * @param prefix column name prefix
	 */
	String[] getColumnsWithPrefix(String prefix)
	{
		// For a table with no columns this runs every time, but start returns at once and join
		// returns immediately after the thread has ended.
		if (columns.size() == 0) {
			start(); // read columns in the background, and wait for completion
			try {
				join();
			} catch (InterruptedException e) {	}
		}
		ArrayList<String> al = new ArrayList<String>();
		for (String s : columns) {
			if (s.toUpperCase().startsWith(prefix.toUpperCase())) {
				// Rule: the current user's schema gives "COL", an empty schema gives "TABLE.COL",
				// and any other schema gives "SCHEMA.TABLE.COL". For example, HR, EMP, ID read by
				// another user gives "HR.EMP.ID".
				if (schema.equals(username))
					al.add(s);
				else {
					if (schema.isEmpty())
						al.add(tableName + "." + s);
					else
						al.add(schema + "." + tableName + "." + s);
				}
			}
		}
		return al.toArray(new String[0]);
	}
	
	/**
	 * get number of columns in the table
	 * @return
	 */
	int getColumnCount()  {
		return columns.size();
	}
	
	/**
	 * returns column definition at given index
	 * @param index
	 * @return
	 */
	String getColumnDefinition(int index)  {
		return columnsDefintion.get(index);
	}

	/**
	 * returns column nullable flag at given index
	 * @param index
	 * @return
	 */
	String getColumnNullable(int index)  {
		return columnsNullable.get(index);
	}
	

	/**
	 * returns column name at given index
	 * @param index
	 * @return
	 */
	String getColumnName(int index)  {
		return columns.get(index);
	}
	
	/**
	 * get table name
	 * 
	 * @return table name without schema prefix
	 */
	String getTableBaseName() { return tableName;}
	
	/**
	 * get full table name
	 * 
	 * @return table name with schema prefix unless the schema is empty or the current user's
	 */
	String getTableFullName() {
		if (schema.equals(username) || schema.length() == 0)
			return tableName;
		return schema + "." + tableName; 
	}
	
	/**
	 * checks whether table has given column
	 * @param columnName
	 * @return
	 */
	boolean hasColumn(String columnName) {
		// Exact, case-sensitive match against the names the driver returned.
		return columns.contains(columnName);
	}
	
	/**
	 * start loading column list in the background
	 */
	@Override
	public synchronized void start() {
		if (alreadyStarted)
			return;
		alreadyStarted = true;
		// Columns that are already loaded need no thread, but the flag still marks the object as
		// started.
		if (columns.size() > 0)
			return;
		LogWindow.getLog().println("reading columns in backround");
		super.start();
	}
	/**
	 * load columns in the background
	 */
	@Override
	public void run()	{
		LogWindow.getLog().println("Reading columns of " + schema + "/" + getTableBaseName());			
		try {
			// Shares the connection lock with SchemaInfo.readTableList, so metadata calls on one
			// connection do not interleave.
			synchronized (md.getConnection()) {
				
				ResultSet rs = md.getColumns(catalog, schema, tableName, null);
				rs.setFetchSize(50);
				while (rs.next()) {
					LogWindow.getLog().print(".");
					LogWindow.getLog().flush();
					// The three lists are appended in the same pass, so index i refers to the same
					// column in each. A definition looks like "VARCHAR (20)".
					columns.add(rs.getString("COLUMN_NAME"));
					StringBuffer sb = new StringBuffer();
					sb.append(rs.getString("TYPE_NAME"));
					sb.append(" (");
					sb.append(rs.getString("COLUMN_SIZE"));
					sb.append(')');
					// Only columnNoNulls shows "NOT NULL". Nullable and unknown both show an empty
					// cell.
					columnsNullable.add(rs.getInt("NULLABLE")==DatabaseMetaData.columnNoNulls?"NOT NULL":"");
					columnsDefintion.add(sb.toString());
				}
				rs.close();
				
				rs = md.getPrimaryKeys(catalog, schema, tableName);				
				while (rs.next()) {
					primaryKeys.add(rs.getString("COLUMN_NAME"));
				}				
				rs.close();
			}
		} catch (SQLException x) {
			// On failure, rows read so far are kept and the primary key list may be empty.
			LogWindow.getLog().println(
					"could not read columns of table " + getTableBaseName());
			x.printStackTrace(LogWindow.getLog());
		}
		LogWindow.getLog().println("done");
	}
	public boolean isPrimaryKeyColumn(String string) {
		return primaryKeys.contains(string);
	}	
}
