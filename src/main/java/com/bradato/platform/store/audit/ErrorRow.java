package com.bradato.platform.store.audit;

import java.io.Serializable;

/**
 * One row of the error summary that {@link AieSystemAuditApi#getErrorSummary} returns for an id.
 */
public class ErrorRow implements Serializable {

  /**
   * Changing this makes earlier serialized forms unreadable.
   */
  private static final long serialVersionUID = -2291561385020839124L;
}
