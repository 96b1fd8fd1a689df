/*
 * Lets a query reach its processing pipeline, result processors and sibling queries without
 * holding the manager itself.
 */
package org.garvovex.corenut.pf.core.model;

import org.garvovex.corenut.pf.core.PersistAction;
import org.garvovex.corenut.pf.core.ResultProcessor;

interface QueryContext {
    PersistAction getProcessorPipeline(String qryLang, String qryType, String dbType);

    ResultProcessor getResultProcessor(String id);

    Query getQueryCommand(String id);
}
