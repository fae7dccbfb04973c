/*
 * Writes a BradatoException as child elements for the message, error code, optional context, cause
 * and stack trace, and rebuilds it from those elements when reading. Reading accepts the children
 * in any order; if a child repeats, the later one wins. The rebuilt object comes from
 * newBradatoException, so a subclass can produce a different instance from the same parsed values.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.error.ErrorCode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BradatoExceptionConverter extends AbstractConverter {

   @Override
   @SuppressWarnings({ "rawtypes" })
   public boolean canConvert(Class type) {
      // Only this exact class matches; subclasses such as BradatoIOException need their own
      // converter.
      return BradatoException.class.equals(type);
   }

   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      BradatoException ae = (BradatoException)source;
      // The original message is written rather than getMessage(), and it is read back as plain
      // text into the constructor's message argument.
      writeSubObject(writer, context, "detailMessage", ae.getOriginalMessage());
      writeSubObject(writer, context, "errorCode", ae.getErrorCode());
      // errorContext is written only when present; when it is absent, unmarshal leaves it null.
      if (ae.getErrorContext() != null) {
         writeSubObject(writer, context, "errorContext", ae.getErrorContext());
      }
      writeThrowable(writer, context, "cause", ae.getCause());
      writeSubObject(writer, context, "stackTrace", ae.getStackTrace());
   }

   @Override
   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      String msg = null;
      ErrorCode ec = null;
      String errorContext = null;
      Throwable cause = null;
      StackTraceElement[] trace = null;
      // Unrecognized child elements are entered and left without being read, so extra elements do
      // not break parsing.
      while (reader.hasMoreChildren()) {
         reader.moveDown();
         if (reader.getNodeName().equals("detailMessage")) {
            msg = reader.getValue(); 
         }
         else if ("errorCode".equals(reader.getNodeName()))
         {
            ec = readSubObject(reader, context, null, ErrorCode.class);
         }
         else if ("errorContext".equals(reader.getNodeName()))
         {
            errorContext = reader.getValue();
         }
         else if (reader.getNodeName().equals("cause")) {
            cause = readThrowable(reader, context, null);
         }
         else if (reader.getNodeName().equals("stackTrace")) {
            trace = readSubObject(reader, context, null, StackTraceElement[].class);
         }
         reader.moveUp();
      }

      // Any element that was missing arrives here as null, and the constructor receives all four
      // values as read.
      BradatoException e = newBradatoException(errorContext, ec, cause, msg);
      // This replaces the trace from the constructor with the written one; without a stackTrace
      // element the constructor's trace stays.
      if (trace != null) {
         e.setStackTrace(trace);
      }
      return e;
   }

   /**
    * Override point: a subclass converter can return its own exception type while reusing the
    * parsing in unmarshal.
    */
   protected BradatoException newBradatoException(String context, ErrorCode code, Throwable cause, String message) {
      return new BradatoException(context, code, cause, message);
   }


}
