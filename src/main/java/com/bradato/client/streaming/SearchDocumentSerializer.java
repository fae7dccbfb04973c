/*
 * Converts search documents to and from a compact binary form on data streams, recursing into
 * child documents and carrying relevancy features. Writing emits an int of flags, an optional
 * total-children long, the field records ended by a zero varint, then the feature list and the
 * child documents, and reading consumes the same sequence in the same order. Field names go on the
 * wire only once per serializer instance: the writer keeps name-to-id assignments and the reader
 * keeps id-to-definition entries across calls. Documents must therefore be read in the order they
 * were written, by a reader that has seen every earlier document of the stream.
 */
package com.bradato.client.streaming;

import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchField;
import com.bradato.sdk.search.SearchFieldValue;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.util.SerializationUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Streams documents to a stream.
 */
public final class SearchDocumentSerializer {
  
  /** Document has child documents */
  protected static final int DOC_CHILDREN_FLAG = 0x20;
  
  /** Document has a total children */
  protected static final int DOC_TOTAL_CHILDREN_FLAG = 0x40;

  /** Document has relevancy features */
  protected static final int DOC_FEATURES = 0x80;
  
  /** Flag indicting the end of the fields in a document */
  protected static final int FIELD_EOF = 0;

  /** Flag indicating the definition of a new field */
  protected static final int FIELD_DEF = 1;
  
  /**
   * Writer-side ids keyed by field name; they persist across write calls, so a name is sent as a
   * definition only the first time it is written.
   */
  private final Map<String,FieldDef> fieldDefs = new HashMap<String,FieldDef>();
  
  /**
   * Last id handed out; the pre-increment in writeField makes 3 the first real id, clear of the
   * end and definition markers.
   */
  private int maxFieldId = 2;

  /**
   * Reader-side definitions keyed by id, filled as definition records arrive and kept for later
   * documents.
   */
  private final Map<Integer,FieldDef> fields = new HashMap<Integer,FieldDef>();
  
  public void write(OutputStream out, SearchDocument doc) throws IOException {    
    // DataOutputStream does not buffer, so wrapping a plain stream anew on each call leaves no
    // bytes behind in the wrapper.
    if(out instanceof DataOutputStream) {
      writeDocument((DataOutputStream)out, doc);
    } else {
      writeDocument(new DataOutputStream(out), doc);
    }
  }

  public SearchDocument read(InputStream in) throws IOException {
    // DataInputStream reads only the bytes each call asks for, so a fresh wrapper per call does
    // not swallow data of the next document.
    if(in instanceof DataInputStream) {
      return readDocument((DataInputStream)in);
    }
    
    return readDocument(new DataInputStream(in));
  }

  private SearchDocument readDocument(DataInputStream in) throws IOException {
    SearchDocument doc = new SearchDocument();
    
    int flags = in.readInt();
  
    // The total-children long sits before the fields, matching the order writeDocument uses.
    if(isSet(flags,DOC_TOTAL_CHILDREN_FLAG)) {
      doc.setTotalChildren(in.readLong());
    }
    
    readFields(in,doc);
    
    if(isSet(flags,DOC_FEATURES)) {
      int featureCount = in.readInt();
      // A negative count is rejected before it becomes the vector's capacity.
      if(featureCount < 0) {
        throw new IOException("Invalid feature count: " + featureCount);
      }
      RelevancyFeatureVector features = new RelevancyFeatureVector(featureCount); 
      for(int i=0; i<featureCount; i++) {
        String name = SerializationUtils.readString(in);
        float value = in.readFloat();
        features.addFeature(name, value);
      }
      
      doc.setFeatures(features);
    }
    
    // Children follow the features and are read recursively, sharing the same id-to-definition
    // map.
    if(isSet(flags,DOC_CHILDREN_FLAG)) {
      int children = in.readInt();
      
      for(int i=0; i<children; i++) {
        doc.addChildDocument(readDocument(in));
      } 
    }
    
    return doc;
  }

  private void readFields(DataInputStream in, SearchDocument doc) throws IOException {
    FieldDef field;
    int nextId;
    boolean moreResults = true;

    // The first id is read up front; every branch below leaves the next unread id in nextId for
    // the following pass.
    nextId = SerializationUtils.readVInt(in);
    
    do {
      switch (nextId) {
      case FIELD_EOF:
        moreResults = false;
        break;
      case FIELD_DEF:
        field = readFieldDef(in);
        // Ids 0 and 1 are the end and definition markers, so a field claiming one of them could
        // not be told apart from them.
        if(field.fieldId <= FIELD_DEF) {
          throw new IOException("Invalid field id: " + field.fieldId);
        }
        
        fields.put(field.fieldId, field);
        
        nextId = SerializationUtils.readVInt(in);
        break;
      default:
        field = fields.get(nextId);
        if(field == null) {
          throw new IOException("Undefined field id: " + nextId);
        }
        // FieldDef.read consumes every consecutive value carrying this id and returns the first
        // different id, which the loop dispatches next.
        nextId = field.read(in, doc);
        break;
      }
    } while (moreResults);
    
  }

  private void writeDocument(DataOutputStream out, SearchDocument doc) throws IOException {
    int childCount = doc.getChildDocumentCount();
    long totalChildren = doc.getTotalChildren();
    RelevancyFeatureVector features = doc.getFeatures();
    
    int flags = 0;
    // Example: a document with two children, an unset total (-1) and a feature vector gets 0x20 |
    // 0x80 = 0xA0.
    flags = set(flags, DOC_CHILDREN_FLAG, childCount != 0);
    flags = set(flags, DOC_TOTAL_CHILDREN_FLAG, totalChildren != -1L);
    flags = set(flags, DOC_FEATURES, features != null);
    
    out.writeInt(flags);
    
    // -1 marks an unset total, so only other values are written and flagged.
    if(totalChildren != -1L) {
      out.writeLong(totalChildren);
    }
    
    // Example: a first document with title (one value) and tags (two values) writes
    // 1,3,"title",3,v,1,4,"tags",4,v,4,v then 0; a later document with only a title writes just
    // 3,v,0.
    for(SearchField f : doc) {
      writeField(out, f);
    }
    
    // End
    SerializationUtils.writeVInt(out, FIELD_EOF);
    
    if(features != null) {
      out.writeInt(features.size());
      for(int i=0; i<features.size(); i++) {
        SerializationUtils.writeString(out, features.getFeatureName(i));
        out.writeFloat(features.getFeatureValue(i));
      }
    }
    
    // Children come after the features, the same order readDocument expects.
    if(childCount != 0) {
      out.writeInt(childCount);
      for(SearchDocument d : doc.getChildDocuments()) {
        writeDocument(out,d);
      }
    }
  }

  private FieldDef readFieldDef(DataInputStream in) throws IOException {
    int fieldId = SerializationUtils.readVInt(in);
    String name = SerializationUtils.readString(in);
    return new FieldDef(fieldId, name);
  }

  private void writeFieldDef(DataOutputStream out, FieldDef field) throws IOException {
    SerializationUtils.writeVInt(out, FIELD_DEF);
    SerializationUtils.writeVInt(out, field.fieldId);
    SerializationUtils.writeString(out, field.name);
  }
  
  private void writeField(DataOutputStream out, SearchField field) throws IOException {
    String name = field.getName();
    FieldDef def = fieldDefs.get(name);
    // The definition record goes out before the first value so the reader knows the id by the time
    // it sees it.
    if(def == null) {
      def = new FieldDef(++maxFieldId, name);
      writeFieldDef(out, def);
      fieldDefs.put(name, def);      
    } 
    
    def.write(out, field);
  }
  
  private static boolean isSet(int flags, int flag) {
    return (flags & flag) != 0;
  }
  
  private static int set(int flags, int flag, boolean value) {
    // Only ever sets a bit; a false value leaves the flags as they were.
    return value ? flags | flag : flags; 
  }
  
  protected static final class FieldDef {
    protected final int fieldId;
    protected final String name;

    public FieldDef(int fieldId, String name) {
      this.fieldId = fieldId;
      this.name = name;
    }

    /**
     * Each value gets its own id prefix, which is how the reader groups consecutive values into
     * one field; a field with no values writes nothing here, so reading does not recreate it.
     */
    public final void write(DataOutputStream out, SearchField field) throws IOException {
      int size = field.size();
      for(int i=0 ;i<size; i++) {
        SerializationUtils.writeVInt(out, fieldId);
        field.getValue(i).writeExternal(out);
      }
    }

    /**
     * The caller has already consumed this field's id, hence the do-while reads at least one
     * value; it stops at the first id that differs and hands that id back for dispatch.
     */
    public final int read(DataInputStream in, SearchDocument doc) throws IOException {
      SearchField field = new SearchField(name);
      int nextId = fieldId;
      
      do {
      	field.addValue(new SearchFieldValue().readExternal(in));
        nextId = SerializationUtils.readVInt(in); 
      } while (nextId == fieldId);
      
      doc.setField(field);
      
      return nextId;
    }
  }
}
