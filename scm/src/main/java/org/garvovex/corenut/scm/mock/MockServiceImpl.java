/*
 * Always returns the constant OK, which MockTest asserts on.
 */
package org.garvovex.corenut.scm.mock;

public class MockServiceImpl implements MockService{

  public String hello(){
    return "OK";
  }
}
