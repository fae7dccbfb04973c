package com.bradato.client.streaming;

import com.bradato.sdk.BradatoException;

/**
 * Abstract Basis class for supporting Streaming Record iterator, for now limited to field and fieldValue
 * iteration (only).
 *
 */


public abstract class StreamingRecordIteratorAbstract
{

  protected boolean            hasMoreResults    = true;

  /**
   * Both arrays start empty, and an index of -1 means before the first entry.
   */
  protected String[]           fieldNameArray    = new String[] {};

  protected int                fieldNameIndex    = -1;

  protected Object[]           fieldValueArray   = new Object[] {};

  protected int                fieldValueIndex   = -1;


  /**
   * Hook called when iteration moves to a new field.
   */
  protected abstract void implFirstValue() throws BradatoException;


  /**
   * Fetches the next value object from {@link #fieldValueArray}.
   * 
   * @return Object
   */
  protected abstract Object implFetchValue();


  /**
   * Counts the leading non-null entries of {@link #fieldValueArray}.
   */
  public int getNumValues()
  {
    int retval = 0;

    if (fieldValueArray == null)
    {
      return 0;
    }

    // Counting stops at the first null, so {a, b, null, c} gives 2. The clamp in the return never
    // changes the loop result.
    for (retval = 0; retval < fieldValueArray.length; retval++)
    {
      if (fieldValueArray[retval] == null)
      {
        break;
      }
    }

    return Math.max(0, Math.min(retval, fieldValueArray.length));
  }


  /**
   * Reset iteration methods.
   */
  public final void reset()
  {
    // Only the indexes are rewound. The arrays and hasMoreResults stay as they are.
    fieldNameIndex = -1;
    fieldValueIndex = -1;
  }

  // =================================================================
  // Helper Methods.
  // =================================================================


  protected final boolean implSimpleNextFieldOfRecord() throws BradatoException
  {
    final boolean ret;
    
    // With an empty name array, -1 < -1 is false, so this returns false at once. A null name also
    // ends iteration, but the index has already moved onto it.
    if (fieldNameIndex < fieldNameArray.length - 1)
    {
      if (fieldNameArray[++fieldNameIndex] != null)
      {
        ret = true;
        // The value index is reset before the hook, so the new field's values start at -1.
        fieldValueIndex = -1;
        implFirstValue();
      }
      else
      {
        ret = false;
      }
    }
    else {
      ret = false;
    }

    return ret;
  }
  

  /**
   * Returns the current field name, if possible.
   *
   * @return the current field name, or null if there is no current field.
   */
  public String getFieldname() throws BradatoException
  {
    return fieldNameIndex >= 0 && fieldNameIndex < fieldNameArray.length ? fieldNameArray[fieldNameIndex] : null;
  }


  /**
   * Returns the next value of the current field.
   *
   * @return Returns the next field value. If there are no more values, null is returned
   */
  protected final Object implNextValue()
  {
    final Object retObject;
    // This test also passes with fieldValueIndex -1 on an empty array, so implFetchValue must cope
    // with having no value.
    if (fieldValueIndex <= fieldValueArray.length - 1)
    {
     retObject = implFetchValue();
    }
    else {
      retObject = null;
    }

    return retObject;
  }


  /**
   * Returns the next value of the current field.
   *
   * @return Returns the next field value. If there are no more values, null is returned
   */
  public final Object nextValue() throws BradatoException
  {
    return implNextValue();
  }

}
