/*
 * Defines model building error codes under the category "MODEL_BUILDING" as shared instances that
 * other classes cannot construct. The numbers fall in two bands, 1 to 8 and 100 to 104, and
 * message formatting is inherited unchanged from the base class.
 */
package com.bradato.sdk.error;

/**
 * Error codes around Model Building operations
 */
public final class ModelBuildingError extends ErrorCode {

  private static final long serialVersionUID = -3943303340256397398L;

  /**
   * Category of these error codes.
   */
  private static final String   CATEGORY_MODEL_BUILDING = "MODEL_BUILDING";


  /**
   * Creates an error code from the constant ModelBuildingError.CATEGORY_MODEL_BUILDING and a numerical ID.
   */
  private ModelBuildingError(long num) {
    // Only the number passed here differs between the constants below.
    super(CATEGORY_MODEL_BUILDING,num);
  }

  private ModelBuildingError() {}

  public static final ErrorCode MODEL_BUILDING_FAILED = new ModelBuildingError(1);
  public static final ErrorCode MODEL_BUILDING_CONVERGENCE_FAILED = new ModelBuildingError(2);
  public static final ErrorCode ERROR_SAVING_MODEL = new ModelBuildingError(3);
  public static final ErrorCode WARNING_LOADING_MODEL = new ModelBuildingError(4);
  public static final ErrorCode ERROR_LOADING_MODEL = new ModelBuildingError(5);
  public static final ErrorCode MODEL_VERSION_MISMATCH = new ModelBuildingError(6);
  public static final ErrorCode INTERRUPTED_WHILE_BUILDING_MODEL = new ModelBuildingError(7);
  public static final ErrorCode MISSING_ENTITY_SENTIMENT_MODEL = new ModelBuildingError(8);

  /**
   * The second band starts at 100; the gap after 8 leaves room for the first band to grow, and a
   * new code in either band needs a number not already used.
   */
  public static final ErrorCode NOT_ENOUGH_LABELS = new ModelBuildingError(100);
  public static final ErrorCode TOO_MANY_LABELS = new ModelBuildingError(101);
  public static final ErrorCode NOT_ENOUGH_TRAINING_DATA = new ModelBuildingError(102);
  public static final ErrorCode TOO_MUCH_TRAINING_DATA = new ModelBuildingError(103);
  public static final ErrorCode UNBALANCED_TRAINING_DATA = new ModelBuildingError(104);

}
