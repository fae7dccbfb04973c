/*
 * Checks that factory params registered once can be fetched under their own class, under a
 * superclass, or under an implemented interface. ServiceFactory.reset is called after each test so
 * that these params do not carry over into other tests.
 */
package com.bradato.service;

import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

public class ServiceFactoryParamsTest {

  public static class BaseParams {
  }

  public static class CustomParams extends BaseParams implements AuthParams {
    @Override
    public String getUsername() {
      return "user";
    }

    @Override
    public String getPassword() {
      return "secret";
    }
  }

  @After
  public void reset() {
    ServiceFactory.reset(true);
  }

  @Test
  public void paramsAreFoundUnderTheirClassSuperclassesAndInterfaces() {
    CustomParams params = new CustomParams();
    ServiceFactory.setFactoryParams(params);
    assertSame(params, ServiceFactory.getFactoryParams(CustomParams.class));
    assertSame(params, ServiceFactory.getFactoryParams(BaseParams.class));
    assertSame(params, ServiceFactory.getFactoryParams(AuthParams.class));
  }
}
