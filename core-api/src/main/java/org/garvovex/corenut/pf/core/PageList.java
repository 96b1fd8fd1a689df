/*
 * Abstract ArrayList of result rows with a JDBC-like cursor, typed column getters, and paging and
 * ordering options that are set from outside. The cursor methods move the cursor only when the
 * target row exists; otherwise they return false and leave it where it was. The getters read the
 * row at the cursor: a row that is a List is indexed by column, and any other row is returned
 * whole. The paging getters delegate to the PageOption, so setPageOption must be called before
 * them.
 */
package org.garvovex.corenut.pf.core;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.garvovex.corenut.commons.exception.ErrorCode;

public abstract class PageList<E> extends ArrayList<E> {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = -6307998441277798307L;

	public enum PageListError {
		@ErrorCode(comment = "Page option and column meta datas can't be null")
		INVALID_CONSTRUCT_PARA,

		@ErrorCode(comment = "Invalid column name or index [${1}], no such column!")
		INVALID_COLUMN
	}

	// 当前游标
	protected int cursor;

	// 分页选项
	protected PageOption pageOption;

	// 顺序选项
	protected OrderOption orderOption;

	/*********************************************************************************************************************************************************************
	 * * * CONSTRUCTOR * * *
	 ********************************************************************************************************************************************************************/

	public PageList() {
		super();
	}

	public PageList(final Collection c) {
		super(c);
	}

	public PageList(final int initialCapacity) {
		super(initialCapacity);
	}

	/*********************************************************************************************************************************************************************
	 * * * CURSOR MOVEMENT * * *
	 ********************************************************************************************************************************************************************/

	/**
	 * 游标移动至首记录。如果存在首记录则移动游标至首记录并返回true；否则返回false。
	 * 
	 * @return 如果存在首记录则移动游标至首记录并返回true；否则返回false。
	 */
	public boolean first() {
		if (isEmpty()) {
			return false;
		}

		cursor = 0;
		return true;
	}

	/**
	 * 游标移动至尾记录。如果存在尾记录则移动游标至尾记录并返回true；否则返回false
	 * 
	 * @return 如果存在尾记录则移动游标至尾记录并返回true；否则返回false。
	 */
	public boolean last() {
		if (isEmpty()) {
			return false;
		}

		cursor = size() - 1;
		return true;
	}

	/**
	 * 游标移动至下一个记录处。
	 * 
	 * @return 如果游标移动下一个记录处返回true；否则返回false
	 */
	public boolean next() {
		// Movement stops at the last row. For example, with 3 rows and the cursor at 2 this
		// returns false, while from cursor 1 it moves to 2.
		if (isEmpty() || cursor == size() - 1) {
			return false;
		}

		cursor++;
		return true;
	}

	/**
	 * 游标移动至前一个记录处。
	 * 
	 * @return 如果游标移动前一个记录处返回true；否则返回false
	 */
	public boolean previous() {
		// Movement stops at row 0, and the cursor is never made negative.
		if (isEmpty() || cursor == 0) {
			return false;
		}

		cursor--;
		return true;
	}

	/**
	 * 游标移动至指定序号记录处。
	 * 
	 * @param row
	 *            指定记录序号。
	 * @return 如果游标移动至指定序号记录处返回true；否则返回false
	 */
	public boolean absolute(final int row) {
		// Rows are 0-based, so with 3 rows only 0, 1 and 2 are accepted.
		if (isEmpty() || row < 0 || row >= size()) {
			return false;
		}

		cursor = row;
		return true;
	}

	/*********************************************************************************************************************************************************************
	 * * * GET VALUE * * *
	 ********************************************************************************************************************************************************************/

	protected Object getColumnValue(final int column) {
		// Reads the row at the cursor, which starts at 0. On an empty list ArrayList.get throws
		// IndexOutOfBoundsException.
		Object obj = get(cursor);
		if (obj instanceof List) {
			List list = (List) obj;
			// Column indices are 0-based positions within the row list.
			return list.get(column);
		} else {
			// A non-list row counts as a single-value row, so the column index is ignored.
			return obj;
		}
	}

	public String getString(final int column) {
		return (String) getColumnValue(column);
	}

	public int getInt(final int column) {
		// This is an unboxing cast. A null value throws NullPointerException, and a value of
		// another type, such as a Long, throws ClassCastException; no conversion is done.
		return (Integer) getColumnValue(column);
	}

	public long getLong(final int column) {
		return (Long) getColumnValue(column);
	}

	public float getFloat(final int column) {
		return (Float) getColumnValue(column);
	}

	/**
	 * Returns the boxed Double, so a null column value comes back as null instead of failing.
	 */
	public Double getDouble(final int column) {
		return (Double) getColumnValue(column);
	}

	public short getShort(final int column) {
		return (Short) getColumnValue(column);
	}

	public BigDecimal getBigDecimal(final int column) {
		return (BigDecimal) getColumnValue(column);
	}

	public Object getObject(final int column) {
		return getColumnValue(column);
	}

	public boolean getBoolean(final int column) {
		return (Boolean) getColumnValue(column);
	}

	/*********************************************************************************************************************************************************************
	 * * * OTHERS * * *
	 ********************************************************************************************************************************************************************/

	public void setOrderOption(final OrderOption orderOption) {
		this.orderOption = orderOption;
	}

	public void setPageOption(final PageOption pageOption) {
		this.pageOption = pageOption;
	}

	/**
	 * 返回分页总页数
	 * 
	 * @return 分页总页数
	 */
	public int getPageCount() {
		// Throws NullPointerException if setPageOption was never called.
		return pageOption.getPageCount();
	}

	/**
	 * 返回当前页号
	 * 
	 * @return 当前页号
	 */
	public int getCurrentPage() {
		return pageOption.getCurrentPage();
	}

	/**
	 * 返回总结果数
	 * 
	 * @return 总结果数
	 */
	public int getTotalRowCount() {
		// These values are filled in by PageOption.setTotalRows, so they mean something only after
		// the total row count has been set there.
		return pageOption.getTotalRows();
	}

	/**
	 * 返回当前页的起始行号
	 * 
	 * @return 起始行号
	 */
	public int getStartRowNumber() {
		return pageOption.getStartRow();
	}

	/**
	 * 返回当前页的结束行号
	 * 
	 * @return 结束行号
	 */
	public int getEndRowNumber() {
		return pageOption.getEndRow();
	}

	/**
	 * 返回排序选项
	 * 
	 * @return 排序选项
	 */
	public OrderOption getOrderOption() {
		return orderOption;
	}

}
