/*
 * Serializable, field-less session object a client passes with each skeleton call.
 */
package org.garvovex.corenut.scm;

import java.io.Serializable;

/**
 * 客户端交给服务骨架的会话信息
 */
public class SessionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
