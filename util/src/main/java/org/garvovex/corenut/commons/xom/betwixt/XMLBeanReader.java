/*
 * Maps a DOM tree onto beans by reflection. read parses the stream, readElement builds one bean
 * per element, and findMethod resolves addX or setX from the XML name. Recursion follows the XML
 * nesting, and each child's class is the parameter type of the method that receives it. Parsing
 * and reflection errors come out as IOException, except runtime exceptions thrown inside an
 * invoked method, which pass through unchanged.
 */
package org.garvovex.corenut.commons.xom.betwixt;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.beanutils.ConvertUtils;
import org.garvovex.corenut.commons.xom.BeanReader;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 将XML读成Bean：根元素成为给定的类；属性交给setter；子元素&lt;x&gt;交给addX(..)，没有时交给setX(..)，
 * 参数为字符串或基本类型时取元素文本，否则按同样规则读成参数类型的新实例。
 */
public class XMLBeanReader implements BeanReader {

	private final Class rootClass;

	public XMLBeanReader(Class rootClass) {
		this.rootClass = rootClass;
	}

	public Object read(StreamSource source) throws IOException {
		try {
			// Only the byte stream of the StreamSource is read, so the source must carry an
			// InputStream.
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(source.getInputStream()).getDocumentElement();
			return readElement(root, rootClass);
		} catch (InvocationTargetException e) {
			// Unwraps failures from invoked methods: a runtime cause is rethrown as it is, and any
			// other cause is wrapped in an IOException.
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IOException(e.getCause());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private Object readElement(Element element, Class cls) throws Exception {
		// Each element's class needs an accessible no-arg constructor.
		Object bean = cls.newInstance();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr attr = (Attr) attrs.item(i);
			// Every attribute needs a one-argument setter; if there is none, NoSuchMethodException
			// is thrown and later wrapped in an IOException. ConvertUtils turns the text into the
			// setter's parameter type, so count="3" reaches setCount(int) as 3.
			Method setter = findMethod(cls, "set", attr.getName());
			setter.invoke(bean, ConvertUtils.convert(attr.getValue(), setter.getParameterTypes()[0]));
		}
		for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			// Only element children are handled, so text, comments and processing instructions
			// between them are skipped.
			if (node instanceof Element) {
				Element child = (Element) node;
				// addX is preferred over setX; when neither exists, the set lookup throws.
				Method method = findMethod(cls, "add", child.getTagName());
				if (method == null) {
					method = findMethod(cls, "set", child.getTagName());
				}
				Class type = method.getParameterTypes()[0];
				// A type with a registered ConvertUtils converter takes the child's trimmed text.
				// Any other type is built by recursion, e.g. <item name="a"/> for addItem(Item)
				// becomes new Item() with setName("a").
				method.invoke(bean, ConvertUtils.lookup(type) != null
						? ConvertUtils.convert(child.getTextContent().trim(), type)
						: readElement(child, type));
			}
		}
		return bean;
	}

	private Method findMethod(Class cls, String prefix, String name) throws NoSuchMethodException {
		// Only the first character is upper-cased: tag max-size gives setMax-size, and an empty
		// name would fail at charAt(0).
		String method_name = prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (Method method : cls.getMethods()) {
			// The first public method with this name and exactly one parameter wins; among
			// overloads, the winner depends on getMethods order, which is not fixed.
			if (method.getName().equals(method_name) && method.getParameterTypes().length == 1) {
				return method;
			}
		}
		// Only the add lookup may come back null; a failed set lookup throws.
		if ("add".equals(prefix)) {
			return null;
		}
		throw new NoSuchMethodException(cls.getName() + "." + method_name);
	}
}
