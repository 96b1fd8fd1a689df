/*
 * An ArrayList of Field that is also a QueryOption, so a list of columns can be passed along with
 * other query options; each constructor only delegates to ArrayList.
 */
package org.garvovex.corenut.pf.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 若干列的集合。
 * 
 */
public class FieldList extends ArrayList<Field> implements QueryOption {

	/**
	 * 版本号
	 */
	private static final long serialVersionUID = -3464616987971839637L;

	public FieldList() {

		super();
	}

	public FieldList(final Collection<? extends Field> c) {

		super(c);

	}

	public FieldList(final int initialCapacity) {

		super(initialCapacity);

	}

}
