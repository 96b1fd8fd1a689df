package org.garvovex.corenut.pf.core;

import java.util.List;

import org.garvovex.corenut.commons.devprocess.AccessRestriction;
import org.garvovex.corenut.pf.core.model.ParameterMap;

/**
 * <p>Description: embedded query function definition </p>
 *
 */
@AccessRestriction(pattern = "org.garvovex.corenut.pf")
public interface EmbedQueryFunction {

	/**
	 * Execute the function with the string parameters
	 * @param paraNameList The parameters names of the functions
	 * @param paraVal The parameter values of map structure
	 * @return The value executed with parameters delivered in
	 * @throws DaoException
	 */
    public Object execute(List paraNameList, ParameterMap paraVal)
        throws DaoException;

}
