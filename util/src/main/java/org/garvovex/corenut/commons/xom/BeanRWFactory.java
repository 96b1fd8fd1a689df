/*
 * Hands out a new BeanReaderBuilder on each call and keeps no state.
 */
package org.garvovex.corenut.commons.xom;

/**
 * XML与Bean读写器的工厂。
 */
public class BeanRWFactory {

	public BeanReaderBuilder newBeanReaderBuilder() {
		return new BeanReaderBuilder();
	}
}
