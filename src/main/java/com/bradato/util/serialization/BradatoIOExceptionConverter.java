package com.bradato.util.serialization;

import com.bradato.sdk.BradatoIOException;
import com.bradato.sdk.error.ErrorCode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class BradatoIOExceptionConverter extends AbstractConverter {

   @Override
   @SuppressWarnings("rawtypes")
   public boolean canConvert(Class type) {
      // Only this exact class matches, which keeps BradatoException's converter from claiming it.
      return BradatoIOException.class.equals(type);
   }

   @Override
   public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
      BradatoIOException e = (BradatoIOException)source;
      // The original message is used here for the same reason as in BradatoExceptionConverter: the
      // rebuilt exception adds the code and context to the text itself.
      writeSubObject(writer, context, "detailMessage", e.getOriginalMessage());
      writeSubObject(writer, context, "errorCode", e.getErrorCode());
      if (e.getErrorContext() != null) {
         writeSubObject(writer, context, "errorContext", e.getErrorContext());
      }
      writeThrowable(writer, context, "cause", e.getCause());
      writeSubObject(writer, context, "stackTrace", e.getStackTrace());
   }

   @Override
   public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      String msg = null;
      ErrorCode code = null;
      String errorContext = null;
      Throwable cause = null;
      StackTraceElement[] trace = null;
      // This parses the same element layout as BradatoExceptionConverter. Missing children stay
      // null, and unknown ones are skipped.
      while(reader.hasMoreChildren()){
         reader.moveDown();
         if(reader.getNodeName().equals("detailMessage")){
            msg = reader.getValue(); 
         }
         else if(reader.getNodeName().equals("errorCode")){
            code = readSubObject(reader, context, null, ErrorCode.class);
         }
         else if (reader.getNodeName().equals("errorContext")) {
            errorContext = reader.getValue();
         }
         else if(reader.getNodeName().equals("cause")){
            cause = readThrowable(reader, context, null);
         }
         else if(reader.getNodeName().equals("stackTrace")) {
            trace = readSubObject(reader, context, null, StackTraceElement[].class);
         }
         reader.moveUp();
      }

      BradatoIOException e = new BradatoIOException(errorContext, code, cause, msg);
      // The written trace replaces the one taken when the exception was built here; without a
      // stackTrace element that one stays.
      if (trace != null) {
         e.setStackTrace(trace);
      }
      return e;
   }

}
