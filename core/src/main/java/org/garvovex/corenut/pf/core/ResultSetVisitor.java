package org.garvovex.corenut.pf.core;

import java.util.List;

import org.garvovex.corenut.pf.core.model.SubQuery;

/**
 * R is the raw result type; paging, ordering and sub-queries are supplied with each visit.
 */
public interface ResultSetVisitor<R> {
	/**
	 * Visits a raw query result and hands it to the result processor.
	 * 
	 * @param rs
	 * @param pageOption
	 * @param orderOpt
	 * @param resultProcessor
	 * @param subQrys
	 */
	public void visit(R rs,PageOption pageOption,OrderOption orderOpt,
			ResultProcessor resultProcessor,List<SubQuery> subQrys);
}
