/*
 * Creates a new XMLBeanReader for the given root class on each call, with no caching.
 */
package org.garvovex.corenut.commons.xom;

import org.garvovex.corenut.commons.xom.betwixt.XMLBeanReader;

/**
 * 为给定的根类构造{@link BeanReader}。
 */
public class BeanReaderBuilder {

	public BeanReader getBeanReader(Class rootClass) {
		return new XMLBeanReader(rootClass);
	}
}
