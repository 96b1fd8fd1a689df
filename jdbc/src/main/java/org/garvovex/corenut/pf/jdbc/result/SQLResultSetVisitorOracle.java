/*
 * Oracle variant of the row reader. It fills a ResultProcessor row by row, runs each sub-query
 * with parameters read from the current row and stores each result back into the row. Date columns
 * are read as timestamps, and the ROWNUM column is left out of the column count of paged results
 * after the first page.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

import org.garvovex.corenut.commons.devprocess.CoverageMetric;
import org.garvovex.corenut.pf.core.OrderOption;
import org.garvovex.corenut.pf.core.PageOption;
import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.RowColumnMetaData;
import org.garvovex.corenut.pf.core.model.ParameterMap;
import org.garvovex.corenut.pf.core.model.SubQuery;
import org.garvovex.corenut.pf.core.model.SubQueryParaDef;

/**
 * JDBC result visitor implementation for Oracle.
 */
@CoverageMetric(metric = CoverageMetric.Level.FULL)
public class SQLResultSetVisitorOracle extends SQLResultSetVisitor {

	@Override
	protected void retrieveRowsFromRes(ResultSet rs, ResultProcessor resProcessor,
			PageOption pageOption, List<SubQuery> subQrys) throws SQLException {

		resProcessor.initialize();
		resProcessor.setPageOption(pageOption);
		while (rs.next()) {
			List<?> row = retrieveRowData(rs, resProcessor.getMetaDatas());
			resProcessor.startProcess(row);

			for (SubQuery sub_qry : subQrys) {
				SubQueryParaDef para_def = sub_qry.getSubQryParaDef();
				// The k-th value from the row's result properties becomes the k-th sub-query
				// parameter; fewer values than parameters fails on the list lookup.
				List<?> para_vals = resProcessor.getResultSnippet(para_def.getResultProperty());
				ParameterMap pm = new ParameterMap();
				for (int i = 0; i < para_def.getSubQueryParas().length; i++) {
					pm.put(para_def.getSubQueryParas()[i], para_vals.get(i));
				}
				Object sub_res = sub_qry.invoke(pm, resProcessor);
				resProcessor.setResultSnippet(para_def.getRtnProperty(), sub_res);
			}
			resProcessor.endProcess();
		}
	}

	/**
	 * Pages after the first carry the ROWNUM column (rn) of the paging SQL as their last column.
	 */
	@Override
	protected int getPageResColumnCount(ResultSetMetaData metadata, OrderOption orderOption,
			PageOption pageOption) throws SQLException {
		int columnCount = super.getPageResColumnCount(metadata, orderOption, pageOption);
		// Example: on page 2 with paging on, a base count of 6 gives 5; on page 1, or when paging
		// is off, the count stays 6.
		return pageOption.getCurrentPage() != 1 && pageOption.isPagingData() ? columnCount - 1 : columnCount;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object getColumnDataFromRes(ResultSet rs, RowColumnMetaData metaData)
			throws SQLException {
		Object oValue = super.getColumnDataFromRes(rs, metaData);
		// A Date is re-read as a Timestamp at the same index so any time-of-day part is not lost.
		if (oValue instanceof java.sql.Date) {
			oValue = rs.getTimestamp(metaData.getIndex());
		}

		return oValue;
	}
}
