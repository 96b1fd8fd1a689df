package org.garvovex.corenut.commons.util;

/**
 * Ant风格的路径匹配器，路径分隔符可设置。
 */
public class AntPathMatcher extends org.springframework.util.AntPathMatcher {
}
