/*
 * Serializes a ProcessingResult as optional clientId and component attributes, then one docData
 * child per document entry and one msgData child per message entry. Both kinds of entry share the
 * Data fields: date, code and msg attributes plus errCode and ex children. The private marshal
 * writes those fields and unmarshalCommon reads them. Unmarshal builds the result from clientId
 * and component, then adds the entries in stream order.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.esb.ProcessingResult;
import com.bradato.sdk.esb.ProcessingResultCode;
import com.bradato.sdk.ingest.DocumentMode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Date;
import java.util.UUID;

/**
 * XStream converter for the ProcessingResult object.
 */
public class ProcessingResultConverter extends AbstractConverter {

  @Override
  public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
    ProcessingResult pr = (ProcessingResult) source;
    // clientId is written only when present; on read, a missing attribute leaves the UUID null.
    if(pr.getClientId()!=null) {
      addAttribute(writer, "clientId", pr.getClientId());
    }
    addAttribute(writer, "component", pr.getComponent());
    
    // Both lists are iterated without a null check, so getDocData and getMsgData must return
    // non-null collections.
    for(ProcessingResult.DocData dd : pr.getDocData() ) {
      writer.startNode("docData");
      addAttribute(writer, "id", dd.id);
      if(dd.correlationId!=null) {
        addAttribute(writer, "correlationId", dd.correlationId);
      }
      // Writes the constant's name(), which DocumentMode.valueOf parses back with exact case on
      // read.
      addAttribute(writer, "mode", dd.mode.name());
      // The entry's own attributes go first, then the shared Data attributes, then the errCode and
      // ex children.
      marshal(dd, writer, context);
      writer.endNode();
    }
    for(ProcessingResult.MsgData md : pr.getMsgData()) {
      writer.startNode("msgData");
      addAttribute(writer, "id", md.id);
      addAttribute(writer, "msgClass", md.msgClass);
      marshal(md, writer, context);
      writer.endNode();
    }
  }
  
  private void marshal(ProcessingResult.Data data, HierarchicalStreamWriter writer, final MarshallingContext context) {
    // The date is stored as epoch milliseconds, for example 1000 for one second past the epoch,
    // and unmarshalCommon rebuilds it with new Date(Long.parseLong(...)).
    addAttribute(writer, "date", data.date.getTime());
    addAttribute(writer, "code", data.code.name());
    addAttribute(writer, "msg", data.msg);
    
    // These children come after every attribute, and unmarshalCommon matches them by node name in
    // either order.
    writeSubObject(writer, context, "errCode", data.errorCode);
    writeThrowable(writer, context, "ex", data.ex);
    
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    UUID clientId = null;
    String clientIdStr = reader.getAttribute("clientId");
    if(clientIdStr!=null) {
      // A malformed clientId makes UUID.fromString throw IllegalArgumentException.
      clientId = UUID.fromString(clientIdStr);
    }
    ProcessingResult pr = new ProcessingResult(clientId, reader.getAttribute("component"));
    // Children other than docData and msgData are stepped over, and entries are added in the order
    // they appear.
    while(reader.hasMoreChildren()) {
      reader.moveDown();
      String type = reader.getNodeName();
      if(type.equals("docData")) {
        // A missing mode attribute makes valueOf throw NullPointerException, and an unknown name
        // makes it throw IllegalArgumentException.
        DocumentMode mode = DocumentMode.valueOf(reader.getAttribute("mode"));
        UUID correlationId = null;
        String correlationIdStr = reader.getAttribute("correlationId");
        if(correlationIdStr!=null) {
          correlationId = UUID.fromString(correlationIdStr);
        }
        ProcessingResult.DocData dd = new ProcessingResult.DocData(
            mode,
            reader.getAttribute("id"),
            correlationId);
        // Must run while the reader is still on the entry node, because it reads that node's
        // attributes and descends into its children.
        unmarshalCommon(reader, context, dd);
        pr.addDocumentData(dd);
      }
      else if(type.equals("msgData")) {
        ProcessingResult.MsgData md = new ProcessingResult.MsgData();
        md.id = reader.getAttribute("id");
        md.msgClass = reader.getAttribute("msgClass");
        unmarshalCommon(reader, context, md);
        pr.addMessageData(md);
      }
      // Returns to the ProcessingResult node so hasMoreChildren checks the next sibling.
      reader.moveUp();
    }
    return pr;
  }
  
  private void unmarshalCommon(HierarchicalStreamReader reader, UnmarshallingContext context, ProcessingResult.Data d) {
    // code is required: a missing attribute makes valueOf throw NullPointerException.
    d.code = ProcessingResultCode.valueOf(reader.getAttribute("code"));
    d.msg = reader.getAttribute("msg");
    String dt = reader.getAttribute("date");
    // date is optional; without the attribute, d.date keeps the value the Data object was
    // constructed with.
    if(dt!=null) {
      d.date = new Date(Long.parseLong(dt));
    }

    while(reader.hasMoreChildren()) {
      reader.moveDown();
      String node = reader.getNodeName();
      if (node.equals("ex")) {

        d.ex = readThrowable(reader, context, null);
      } else if (node.equals("errCode")) {
        d.errorCode = readSubObject(reader, context, null, ErrorCode.class);
      }
      reader.moveUp();
    }

  }

  @Override
  public boolean canConvert(Class type) {
    return ProcessingResult.class.equals(type);
  }

}
