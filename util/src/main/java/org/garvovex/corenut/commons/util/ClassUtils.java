/*
 * Collects interfaces by walking up the superclass chain. For each class it recurses depth-first
 * into every interface's super-interfaces, and the result keeps the order in which interfaces were
 * first seen.
 */
package org.garvovex.corenut.commons.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的辅助方法。
 */
public class ClassUtils {

	/**
	 * @return 类、其父类实现的所有接口，以及这些接口的父接口
	 */
	public static List<Class> getAllImplementedInterfaces(Class cls) {
		List<Class> interfaces = new ArrayList<Class>();
		for (Class c = cls; c != null; c = c.getSuperclass()) {
			addInterfaces(c, interfaces);
		}
		return interfaces;
	}

	private static void addInterfaces(Class cls, List<Class> interfaces) {
		for (Class interf : cls.getInterfaces()) {
			// The contains check stops duplicates and repeated recursion. For example, if A
			// implements List and its superclass implements Collection, Collection is added once,
			// while List is traversed.
			if (!interfaces.contains(interf)) {
				interfaces.add(interf);
				addInterfaces(interf, interfaces);
			}
		}
	}
}
