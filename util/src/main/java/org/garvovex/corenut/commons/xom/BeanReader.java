/*
 * Contract for reading an XML stream source into an object graph, reporting failures as
 * IOException.
 */
package org.garvovex.corenut.commons.xom;

import java.io.IOException;

import javax.xml.transform.stream.StreamSource;

/**
 * 将XML读成Bean的读取器。
 */
public interface BeanReader {

	Object read(StreamSource source) throws IOException;
}
