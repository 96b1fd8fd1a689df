/*
 * Chooses the result processor for a query. A non-Select query gets a ManipulateResultProcessor. A
 * Select whose result class is a Collection gets a RowListProcessor built with the element type
 * parameters. Any other Select is mapped into one object by a SimpleORProcessor.
 */
package org.garvovex.corenut.pf.jdbc.result;

import java.util.Collection;

import org.garvovex.corenut.pf.core.ResultProcessor;
import org.garvovex.corenut.pf.core.ResultProcessorFactory;
import org.garvovex.corenut.pf.core.model.QueryType;

/**
 * [Description] <br>
 * SQL &  Stored procedure result processor factory<br>
 *
 */
public class SQLResultProcessorFactory implements ResultProcessorFactory {

    
    public ResultProcessor getResultProcessor(QueryType qryType,
            Class resClass, Class[] typeParameters) {
            if (!qryType.equals(QueryType.Select)){
                return new ManipulateResultProcessor();
            }
        if (Collection.class.isAssignableFrom(resClass)) {
            return new RowListProcessor(typeParameters);
        }else {
            return new SimpleORProcessor(resClass);
        }
    }

}
