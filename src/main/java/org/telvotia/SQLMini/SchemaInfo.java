package org.telvotia.SQLMini;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Holds the tables of every schema visible through the connection metadata. tableList stays null
 * until readTableList runs.
 */
public class SchemaInfo
{
	private ArrayList<TableInfo> tableList;
	private Connection			 con;
	private DatabaseMetaData	 md;
	/**
	 * Upper-cased base names without schema, so isTable is case-insensitive and a name found in
	 * several schemas is stored once.
	 */
	private Set<String>			 allTables;
	/**
	 * @param con database connection
	 * @throws SQLException 
	 */
	SchemaInfo(Connection con, String s) throws SQLException
	{
		this.con = con;
		this.md = this.con.getMetaData();
		allTables = new TreeSet<String>();
	}
	
	/**
	 * load table list in a background thread,
	 * so that the UI is not blocked
	 */
	public void readTableListInBackground() {
		new SQLInfoReader(this).start();
	}
	
	/**
	 * get tables list for given schema
	 * @param schema
	 * @param catalog
	 * @return
	 * @throws SQLException 
	 */
	private ArrayList<TableInfo> getTablesInSchema(String schema, String catalog) throws SQLException {
		String[] types = {"TABLE","VIEW"};
		StringBuffer sb = new StringBuffer();
		ArrayList<TableInfo> tl = new ArrayList<TableInfo>();
		ResultSet tables = md.getTables(catalog, schema, null, types);
		tables.setFetchSize(1000);
		while (tables.next()) {
			String s = tables.getString("TABLE_NAME");
			// TableInfo calls equals and isEmpty on its schema, so a null schema is replaced by ""
			// before any TableInfo is built.
			if (schema == null)
				schema = "";
			// Log lines are collected and printed once after the loop instead of once per table.
			sb.append("Table: " + schema + "/" + s + "\n");
			TableInfo tbl = new TableInfo(md, catalog, schema, s);
			tl.add(tbl);
			allTables.add(tbl.getTableBaseName().toUpperCase());
		}
		tables.close();
		LogWindow.getLog().println(sb.toString());
		return tl;
	}
	/**
	 * read table and schema info from the database
	 * 
	 * @throws SQLException
	 */
	public void readTableList() throws SQLException 
	{	
		LogWindow.getLog().println("Table info:");
		// Repeated calls append to the existing list, so reading the same schemas twice lists
		// their tables twice.
		if (tableList == null) {
			tableList = new ArrayList<TableInfo>();
		}
		// Locks the same connection object as TableInfo.run, so schema listing and background
		// column loading never run metadata calls on this connection at the same time.
		synchronized (md.getConnection()) {
			//get schemas
			int cnt = 0;
			String s1 = null, s2 = null;
			ResultSet schemas = md.getSchemas();
			// The catalog column is read only when the schema result set has more than one column.
			boolean hasCatalog = schemas.getMetaData().getColumnCount() > 1;
			while (schemas.next()) {
				s1 = schemas.getString("TABLE_SCHEM");
				s2 = hasCatalog ? schemas.getString("TABLE_CATALOG") : null;
				LogWindow.getLog().println("Reading schema: "+s1+", catalog: "+s2);
				tableList.addAll(getTablesInSchema(s1, s2));
				cnt++;
			}
			// When the driver reports no schemas, tables are read with null schema and catalog,
			// which applies no schema or catalog filter.
			if (cnt == 0) {
				// no schema found, get tables at top level (one shema case probably)
				tableList.addAll(getTablesInSchema(null, null));
			} 
			schemas.close();
		}
	}
	

	/**
	 * search table definition by table name, supports fully qualified names
	 * 
	 * @param tableName
	 * @return
	 */
	TableInfo getTable(String tableName)
	{
		// The base name and the full name are compared case-insensitively. When several schemas
		// have the same base name, the first one in the list wins. Before the table list is read,
		// no table is found.
		if (tableList == null)
			return null;
		String s = tableName.toUpperCase();
		for (int i = 0; i < tableList.size(); i++) {
			TableInfo ti = tableList.get(i);
			// match table and schema names
			if (ti.getTableBaseName().toUpperCase().equals(s) || 
				    ti.getTableFullName().toUpperCase().equals(s))
				return ti;
		}
		return null; // table not found
	}
	
	ArrayList<TableInfo> getTables() {
		return tableList;
	}
	
	/**
	 * Checks whether the specified string is a table name.
	 * The comparison is case insensitive and ignores schema prefix.
	 * Names are checked for the whole table list
	 * 
	 * @param name name to check
	 * @return true if table is in the table list
	 */
	public boolean isTable(String name) {
		String s = name.toUpperCase();
		return allTables.contains(s);
	}
	
	/**
	 * Returns list of all tables. Schema prefix is added to
	 * minimize possibility of name collisions.
	 * 
	 * @return all matching table names in the table list
	 */
	ArrayList<String> getTableList() {
		return getTableList("");
	}
		
	/**
	 * Returns table list filtered by given prefix.
	 * Comparison is case insensitive and ignores schema prefix.
	 * Schema prefix is added to the returned tables to
	 * minimize possibility of name collisions.
	 * 
	 * @param prefix prefix of table name
	 * @return all matching table names in the table list
	 */
	ArrayList<String> getTableList(String prefix) {
		ArrayList<String> al = new ArrayList<String>();
		// Before the table list is read, this returns an empty list.
		if (tableList == null)
			return al;
		// An empty prefix matches every table.
		String s = prefix.toUpperCase();
		for (int i = 0; i < tableList.size(); i++) {
			if (tableList.get(i).getTableBaseName().toUpperCase().startsWith(s)
					|| tableList.get(i).getTableFullName().toUpperCase().startsWith(s))
				al.add(tableList.get(i).getTableFullName());
		}
		return al;
	}

	/**
	 * Returns column ist filtered by column name and table list. Table names
	 * are read from given string (token list). Schema name is added to columns
	 * from tables that are from schema other than the current schema or has the
	 * same column name as another table.
	 * 
	 * @param columnName
	 *            column name or column prefix e.g. "a.b" to get columns with
	 *            table alias
	 * @param tableNames
	 *            string containing table names and aliases
	 * @return
	 */
	List<String> getColumnList(String columnName, String tableNames) {
		ArrayList<String> al = new ArrayList<String>();
		// '.' is a delimiter, so "s.t" yields the tokens "s" and "t", and each is looked up by
		// name on its own. Tokens that match no table, such as aliases, are skipped.
		StringTokenizer st = new StringTokenizer(tableNames, ",. \t\n\r\f");
		ArrayList<TableInfo> tl = new ArrayList<TableInfo>();
		TableInfo ti;
		String columnNameUpper = columnName.toUpperCase();
		// lastIndexOf splits "s.t.c" into the table "S.T" and the column prefix "C". If no such
		// table exists, the whole string is used as the column prefix for the listed tables.
		int p = columnNameUpper.lastIndexOf('.');
		if (p>=0) { // column name with table prefix
			ti = getTable(columnNameUpper.substring(0, p));
			if (ti != null && p+1<=columnNameUpper.length()) {
				return Arrays.asList(ti.getColumnsWithPrefix(columnNameUpper.substring(p+1)));
			}
		}			
		if (tableList != null) {
			// add tables from table list string
			while (st.hasMoreTokens()) {
				ti = getTable(st.nextToken());
				if (ti == null)
					continue;
				if (tl.contains(ti))
					continue; // duplicate
				tl.add(ti); // new table
				ti.getColumnsWithPrefix(""); // loads its columns, so tablesWithColumn below sees them
			}
			// scan matching tables, load the columns
			for (TableInfo ti1 : tl) {
				String[] s = ti1.getColumnsWithPrefix(columnNameUpper);
				for (int i = 0; i < s.length; i++) {
					// A plain column name held by more than one listed table is qualified with its
					// table's full name, e.g. ID in both A and B gives "A.ID" and "B.ID".
					if (tablesWithColumn(tl, s[i]) > 1)
						al.add(ti1.getTableFullName()+"."+s[i]);
					else
						al.add(s[i]);						
				}
			}
		}
		return al;
	}
		
	/**
	 * count number of occurrences of given column among given tables
	 * @param tl list of tables to check for column
	 * @param columnName
	 * @return number of tables in the list with given column
	 */
	int tablesWithColumn(List<TableInfo> tl, String columnName) {
		// hasColumn is an exact, case-sensitive match.
		int cnt = 0;
		for (TableInfo t : tl)
			if (t.hasColumn(columnName))
				cnt++;
		return cnt;
	}
}
