package com.bradato.sdk;

import com.bradato.sdk.error.ErrorCode;

/**
 * What the SDK's checked, runtime and IO exceptions have in common: an error code, the message as
 * given by the caller, and the serialized format arguments (the error context).
 */
public interface BradatoThrowable {

  /**
   * May be null. Then the message has no code in front.
   */
  ErrorCode getErrorCode();

  /**
   * @return the format arguments, each as a string, joined by "~~"; null when there were none
   */
  String getErrorContext();

  /**
   * @return the formatted message, without the error code in front
   */
  String getOriginalMessage();
}
