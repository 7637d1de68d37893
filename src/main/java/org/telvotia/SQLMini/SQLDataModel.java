/*
 * Reads a JDBC ResultSet fully into memory and presents it as a read-only Swing table model. Model
 * column 0 is a generated row number, and model column c maps to index c-1 of each stored row
 * array. Blobs are kept as wrappers carrying their length, while display values turn nulls and
 * blobs into text. sortBy reorders the stored rows in place through a RowComparator, and saveCvs
 * writes the data columns as CSV.
 */
package org.telvotia.SQLMini;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class SQLDataModel implements TableModel {
	
	private ArrayList<Object[]> allRows;
	private int columnCount;
	/**
	 * Index 0 of these column arrays is the row number column, so each has one more slot than the
	 * result set has columns.
	 */
	int rowMaxLineCount[];
	String colMaxLine[];
	Class<?> columnClass[];
	String columnName[];
	String columnType[];
	boolean ascending;
	private int lastSortColumnIndex;
	SQLDataModel(ResultSet rs){
		super();
		allRows=new ArrayList<Object[]>();
		try {
			ResultSetMetaData rsm=rs.getMetaData();
			columnCount=rsm.getColumnCount();
			columnClass=new Class<?>[columnCount+1];
			columnName=new String[columnCount+1];
			columnType=new String[columnCount+1];
			//skip row number column
			columnClass[0]=Number.class;//row number column
			columnName[0]="#";
			for(int c=0;c<columnCount;c++){
				columnName[c+1]=rsm.getColumnName(c+1);
				columnType[c+1]=rs.getMetaData().getColumnTypeName(c+1);
				// Character types get their precision appended, for example VARCHAR becomes
				// VARCHAR(40), for the header tooltip.
				if(columnType[c+1].toUpperCase().contains("CHAR"))
					columnType[c+1]+="("+rs.getMetaData().getPrecision(c+1)+")";				
			}
			// An interrupted thread stops reading early, leaving the rows read so far.
			while(rs.next() && (!Thread.currentThread().isInterrupted())){
				Object r[]=new Object[columnCount];
				for(int c=0;c<columnCount;c++){
					Object v=rs.getObject(c+1);
					r[c]=v;
					if((columnClass[c+1]==null)&&(v!=null)) {
						try {
							String className = rsm.getColumnClassName(c+1);
							columnClass[c+1]=Class.forName(className);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					// Date and timestamp columns are re-read with the typed getters, so sorting
					// and display see those exact types.
					if(columnClass[c+1]==Date.class)
						r[c]=rs.getDate(c+1);
					if(columnClass[c+1]==Timestamp.class)
						r[c]=rs.getTimestamp(c+1);
					if(v instanceof Blob)
						r[c]=new BlobRepresentation((Blob)v,((Blob)v).length());
				}
				allRows.add(r);
			}
			// Runs only after every row is read; if an SQLException is thrown earlier, the count
			// stays at the result set's column count.
			columnCount++;//consider row number column
		} catch (SQLException e) {
			e.printStackTrace(LogWindow.getLog());
		}
	}
		
	public void addTableModelListener(TableModelListener listener) {
		
	}

	public Class<?> getColumnClass(int columnIndex) {
		Class<?> cClass=columnClass[columnIndex];
		if(cClass==null) cClass=String.class;
		return cClass;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public String getColumnName(int columnIndex) {
		return columnName[columnIndex];
	}

	public String getColumnDescription(int c){
		String s="";
		if(c==0)
			s="Row #";
		else
			s="<html>"+columnName[c]+"<br>"+columnType[c]+"<html>";
		return s;
	}
	
	public int getRowCount() {
		return allRows.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object r;
		if(columnIndex==0)
			r=Integer.toString(rowIndex+1);
		else {
			Object[] row=allRows.get(rowIndex);
			r=getValueAsString(row[columnIndex-1]);
		}
		return r;
	}
	protected Object getValueAsString(Object val){
		Object r=val;
		if (r==null) r="(null)";
		else if (r instanceof BlobRepresentation){
			// A blob of 1024 bytes shows as {blob(1024)}.
			r="{blob("+((BlobRepresentation)r).blobLength+")}";
		}
		return r;
	}
	public Blob getBlobAt(int rowIndex,int columnIndex){
		Object val=null;
		if(columnIndex!=0) {
			Object row[]=allRows.get(rowIndex);
			val=row[columnIndex-1];
		}
		Blob res=null;
		if (val instanceof BlobRepresentation) {
			res=((BlobRepresentation)val).blob;
		}
		return res;
	}
	public Object getObjectAt(int rowIndex,int columnIndex){
		Object val=null;
		if(columnIndex==0) 
			val=null;
		else 
			val=(allRows.get(rowIndex))[columnIndex-1];
		return val;
	}
	public Object[] getRow(int rowIndex){
		return allRows.get(rowIndex);
	}
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void removeTableModelListener(TableModelListener listener) {
		LogWindow.getLog().println("removeTableModelListener()");
		
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		LogWindow.getLog().println("setValueAt()");
	}
	public void sortBy(int sortColumn) {
		// A repeated click on the same column flips the direction, while a new column keeps the
		// current direction.
		if(this.lastSortColumnIndex==sortColumn) ascending=!ascending;
		RowComparator rc;
		if((allRows.size()>0)&&(allRows.get(0).length>0)){
			// sortColumn is a data index (row number excluded), and the column's first non-null
			// value picks the comparison mode.
			Object sample=null;
			// Scans down to the first non-null value; if the whole column is null, the sample
			// stays null.
			for(int r=0;r<allRows.size()&&sample==null;r++) sample=allRows.get(r)[sortColumn];
			rc=new RowComparator(sortColumn,ascending,sample);
			Collections.sort(allRows,rc);
		}
		lastSortColumnIndex=sortColumn;
	}
	private void writeCsvCell(PrintWriter out,Object v,int col){
		StringBuffer s=new StringBuffer(v==null?"(null)":v.toString());
		// double every quote character
		for (int c=0;c<s.length();c++)
			if(s.charAt(c)=='"') s.insert(c++,'"');
		// Quoting is added only for commas or quotes, so "a""b" is written while plain values stay
		// bare.
		if((s.indexOf(",")>=0)||(s.indexOf("\"")>=0)){
			out.write("\"");
			out.write(s.toString());
			out.write("\"");			
		}else{
			out.write(s.toString());
		}
		// The last column ends the record with a newline instead of a comma.
		if(col<getColumnCount()-1) out.write(',');
		else out.write('\n');
	}
	public void saveCvs(PrintWriter out) throws IOException {
		for(int c=1;c<getColumnCount();c++){
			writeCsvCell(out,getColumnName(c),c);
		}
		for(int r=0;r<getRowCount();r++){
			for(int c=1;c<getColumnCount();c++){
				// Values go through getValueAt, so the CSV holds "(null)" and "{blob(n)}" texts
				// rather than the raw objects.
				writeCsvCell(out,getValueAt(r,c),c);
			}
		}
	}
	class BlobRepresentation{
		Blob blob;
		String blobLength;
		public BlobRepresentation(Blob b,long blobLength) {
			this.blob=b;
			this.blobLength=Long.toString(blobLength);
		}
		
	}
}
