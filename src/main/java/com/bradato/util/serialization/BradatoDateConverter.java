/*
 * Converts java.util.Date values to and from a single UTC text value with millisecond precision.
 * The same pattern is used in both directions, so a written date reads back to the same instant.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.KernelError;
import com.bradato.util.DateUtils;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

import java.text.ParseException;
import java.util.Date;

public class BradatoDateConverter extends AbstractSingleValueConverter{

   @SuppressWarnings("rawtypes")
   @Override
   public boolean canConvert(Class clazz) {
      // Only the exact Date class matches, so subclasses such as java.sql.Timestamp are left to
      // other converters.
      if(clazz == Date.class){ 
         return true; 
      }else{
         return false;
      }
   }

   @Override
   public Object fromString(String s) {
      try {
         return DateUtils.parseDate(s, "yyyy-MM-dd'T'HH:mm:ss.SSS", DateUtils.UTC);
      } catch (ParseException pe) {
         throw new BradatoRuntimeException(KernelError.CODE_ERROR, pe, "Illegal Date String %s", s);
      }
   }

   @Override
   public String toString(Object o) {
      return DateUtils.formatDate((Date)o, "yyyy-MM-dd'T'HH:mm:ss.SSS", DateUtils.UTC);
   }

}
