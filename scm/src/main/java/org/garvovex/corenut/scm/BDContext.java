/*
 * Marks an interface under the system context key BDSystemContext and exposes the DataSource
 * available through it.
 */
package org.garvovex.corenut.scm;

import javax.sql.DataSource;

@SystemContext(contextKey = "BDSystemContext")
public interface BDContext{

	DataSource dataSource();
}
