/*
 * Paging settings for a query. The page number and rows per page are given up front, and
 * setTotalRows then derives the page count, clamps the current page and computes the 1-based start
 * and end rows of that page. A rowsPerPage of -1 means no paging, and a currentPage of -1 means
 * the last page.
 */
package org.garvovex.corenut.pf.core;

import java.io.Serializable;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;

/**
 * 返回结果分页设置。
 * 
 */
public class PageOption implements QueryOption, Serializable {

	/**
	 * 序列版本
	 */
	private static final long serialVersionUID = -998597149816382017L;

	/*
	 * Default page option
	 */
	@AccessRestriction
	public final static PageOption NONE_PAGEOPTION = new PageOption(1, -1);

	private int currentPage = 1;

	private int pageCount = 1;

	private int rowsPerPage = -1;

	private int totalRows = 0;

	private int startRow = 1;

	private int endRow = 1;

	public PageOption() {
		this(1, -1);
	}

	public PageOption(int currentPage, int rowsPerPage) {

		// Any non-positive size becomes -1, the no-paging marker.
		if (rowsPerPage <= 0) {
			rowsPerPage = -1;
		}

		// -1 is kept as a request for the last page and is resolved in setTotalRows; every other
		// non-positive page becomes 1.
		if (currentPage <= 0 && currentPage != -1) {
			currentPage = 1;
		}

		this.rowsPerPage = rowsPerPage;
		this.currentPage = currentPage;
	}

	@AccessRestriction
	public PageOption(final int currentPage, final int rowsPerPage,
			final int totalRows) {
		this(currentPage, rowsPerPage);
		setTotalRows(totalRows);
	}

	public int getPageCount() {
		return pageCount;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	@AccessRestriction
	public void setRowsPerPage(final int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public int getTotalRows() {
		return totalRows;
	}

	@AccessRestriction
	public void setTotalRows(final int totalRows) {
		this.totalRows = totalRows;
		// 不分页时全部记录为一页
		final int rowsPerPage = this.rowsPerPage > 0 ? this.rowsPerPage : Math.max(totalRows, 1);

		// Ceiling division: 25 rows at 10 per page gives 3 pages. With no paging all rows form one
		// page, and 0 rows give 0 pages.
		pageCount = (totalRows + rowsPerPage - 1) / rowsPerPage;

		if (currentPage == -1) {
			currentPage = pageCount;
		}

		if (currentPage < 1) {
			currentPage = 1;
		}

		// With 0 rows pageCount is 0, so this sets currentPage to 0 even after the check above.
		if (currentPage > pageCount) {
			currentPage = pageCount;
		}

		// For example, page 3 of 25 rows at 10 per page gives startRow 21 and endRow min(30, 25) =
		// 25.
		startRow = (currentPage - 1) * rowsPerPage + 1;
		// startRow is negative only when currentPage is 0, which happens with 0 rows; startRow and
		// endRow both end up as 0.
		startRow = startRow < 0 ? 0 : startRow;

		endRow = startRow + rowsPerPage - 1;
		endRow = endRow > totalRows ? totalRows : endRow;

	}

	public int getStartRow() {
		return startRow;
	}

	@AccessRestriction
	public void setStartRow(final int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	@AccessRestriction
	public void setEndRow(final int endRow) {
		this.endRow = endRow;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	@AccessRestriction
	public void setCurrentPage(final int currentPage) {
		this.currentPage = currentPage;
	}

	@AccessRestriction
	public boolean isPagingData() {
		// True only when paging is on and the rows do not fit on one page.
		return getTotalRows() > getRowsPerPage() && getRowsPerPage() > 0;
	}
}
