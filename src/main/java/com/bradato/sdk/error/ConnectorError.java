/*
 * Defines the fixed set of connector error codes, each a shared static instance built from the
 * category "CONNECTOR" and a number. Both constructors are private, so other classes cannot create
 * further codes and must use the constants below.
 */
package com.bradato.sdk.error;

/**
 * Error codes for connectors.
 *
 */
public final class ConnectorError extends ErrorCode {
  private static final long serialVersionUID = -3934330304265939732L;

  /**
   * Category string shared by every constant below.
   */
  private static final String CATEGORY_CONNECTOR = "CONNECTOR";

  // This class can't be instantiated explicitly.
  private ConnectorError() {

  }

  /**
   * Passes the shared category and the given number to the base error code; within this class the
   * number is the only value that differs between constants.
   */
  private ConnectorError(long num) {
    super(CATEGORY_CONNECTOR, num);
  }

  /**
   * Numbers run from 1 to 27 without gaps in declaration order, so a new code can take 28 without
   * clashing with an existing one.
   */
  public static final ErrorCode  COMMIT_ERROR = new ConnectorError(1);
  public static final ErrorCode  SEND_TO_CONSUMER_ERROR = new ConnectorError(2);
  public static final ErrorCode  SOURCE_CONNECTION_ERROR = new ConnectorError(3);
  public static final ErrorCode  CONFIGURATION_WARNING = new ConnectorError(4);
  public static final ErrorCode  ALREADY_CRAWLING = new ConnectorError(5);
  public static final ErrorCode  UNKNOWN_CRAWL_ERROR = new ConnectorError(6);
  public static final ErrorCode  WORKER_INTERRUPTED = new ConnectorError(7);
  public static final ErrorCode  CRAWL_FAILED_TO_START = new ConnectorError(8);
  public static final ErrorCode  UNKNOWN_CONNECTOR_ERROR = new ConnectorError(9);
  public static final ErrorCode  PARSING_ERROR = new ConnectorError(10);
  public static final ErrorCode  DELETE_BY_QUERY_FAILED = new ConnectorError(11);
  public static final ErrorCode  DELETE_FAILED = new ConnectorError(12);
  public static final ErrorCode  CRAWL_FAILED = new ConnectorError(13);
  public static final ErrorCode  NOT_CRAWLING = new ConnectorError(14);
  public static final ErrorCode  FEED_ERROR = new ConnectorError(15);
  public static final ErrorCode  CRAWL_FILE_FAILED = new ConnectorError(16);
  public static final ErrorCode  CRAWL_DIRECTORY_FAILED = new ConnectorError(17);
  public static final ErrorCode  CRAWL_DIRECTORY_NOT_FOUND = new ConnectorError(18);
  public static final ErrorCode  CONVERSION_ERROR = new ConnectorError(19);
  public static final ErrorCode  SHUTDOWN_ERROR = new ConnectorError(20);
  public static final ErrorCode  NO_DOCUMENT_ROOT_FOUND = new ConnectorError(21);
  public static final ErrorCode  NO_DOCUMENT_ID_FOUND = new ConnectorError(22);
  public static final ErrorCode  CRAWL_STOPPED = new ConnectorError(23);
  public static final ErrorCode  TIMEOUT_REACHED = new ConnectorError(24);
  public static final ErrorCode  CONNECTOR_DOES_NOT_EXIST = new ConnectorError(25);
  public static final ErrorCode  START_REQUESTED_ON_INVALID_NODE = new ConnectorError(26);
  public static final ErrorCode  FILESYSTEM_NOT_FOUND = new ConnectorError(27);
}
