/*
 * Stand-in for the maker's JNDI library (org.garvovex.jndi), which is not served:
 * an InitialContext made from the given environment properties.
 */
package org.garvovex.jndi;

import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class SolidInitialContext extends InitialContext {

	public SolidInitialContext(Properties environment) throws NamingException {
		super(environment);
	}
}
