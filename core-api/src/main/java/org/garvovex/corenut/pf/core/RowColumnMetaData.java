/*
 * Holds one result-set column's metadata as given to the constructor; the name is only read
 * afterwards, while the type and the column number can still be changed through their setters.
 */
package org.garvovex.corenut.pf.core;

/**
 * 结果集中一列的元数据：列名、类型（java.sql.Types）、类型名以及从1开始的列序号。
 */
public class RowColumnMetaData {

	private String name;

	private int type;

	private String typeName;

	private int index;

	public RowColumnMetaData(final String name, final int type,
			final String typeName, final int index) {
		this.name = name;
		this.type = type;
		this.typeName = typeName;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(final int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(final int index) {
		this.index = index;
	}
}
