/*
 * Wraps a single ProcessingResult in a processingResult child element and leaves its body to
 * whatever converter the context picks for that class. A message with a null result writes no
 * child, and reading it back gives a message holding null.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.esb.ProcessingResult;
import com.bradato.sdk.esb.ProcessingResultMessage;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * XStream converter for the ProcessingResultMessage object.
 */
public class ProcessingResultMessageConverter extends AbstractConverter {

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    ProcessingResultMessage prm = (ProcessingResultMessage) source;

    ProcessingResult pr = prm.getProcessingResult();
    if(pr!=null) {
      writer.startNode("processingResult");
      context.convertAnother(pr);
      writer.endNode();
    }
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    ProcessingResult pr = null;

    // Every child is converted as a ProcessingResult whatever its name. With several children the
    // last one wins, and with none the result stays null.
    while(reader.hasMoreChildren()) {
      reader.moveDown();
      pr = (ProcessingResult) context.convertAnother(null, ProcessingResult.class);
      reader.moveUp();
    }

    return new ProcessingResultMessage(pr);
  }

  @Override
  public boolean canConvert(Class type) {
    return ProcessingResultMessage.class.equals(type);
  }

}
