package org.telvotia.SQLMini;

import java.util.Comparator;

class RowComparator implements Comparator<Object[]>{
	private int currentSortColumnIndex;
	private boolean ascending;
	/**
	 * Set from one sample value, the column's first non-null one, so every value in the column is
	 * assumed to share its type. If the sample is not Comparable, or the column is NULL in every
	 * row, every pair compares equal and the sort keeps the existing order.
	 */
	private boolean isComparable;
	public RowComparator(int sortColumn,boolean ascending,Object val){
		this.currentSortColumnIndex=sortColumn;
		this.ascending=ascending;
		isComparable=(val instanceof Comparable);
	}
	public int compare(Object[] o1, Object[] o2) {
		int result=0;
		Object v1=o1[currentSortColumnIndex];
		Object v2=o2[currentSortColumnIndex];
		if(isComparable){
			Comparable<Object> key1=(Comparable<Object>)v1;
			// Nulls order before non-null values.
			if((key1==null)||(v2==null)){
				if(v2!=null) result=-1;
				else if(key1!=null) result=1;
				else result=0;
			}else
				result=key1.compareTo(v2);
		}
		// Sign is flipped when ascending is set.
		if (ascending) result=-result;
		return result;
	}
	

}
