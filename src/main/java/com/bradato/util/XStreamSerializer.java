package com.bradato.util;

import com.bradato.sdk.BradatoException;
import com.bradato.sdk.BradatoIOException;
import com.bradato.sdk.BradatoRemoteException;
import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.TransportException;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.util.BaseTypesMap;
import com.bradato.util.serialization.AbstractConverter;
import com.bradato.util.serialization.BradatoDateConverter;
import com.bradato.util.serialization.BradatoExceptionConverter;
import com.bradato.util.serialization.BradatoIOExceptionConverter;
import com.bradato.util.serialization.BradatoRemoteExceptionConverter;
import com.bradato.util.serialization.BradatoRuntimeExceptionConverter;
import com.bradato.util.serialization.ConcurrentConverterLookup;
import com.bradato.util.serialization.ErrorCodeConverter;
import com.bradato.util.serialization.TransportExceptionConverter;
import com.bradato.util.serialization.UseDefaultConverter;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.core.util.ClassLoaderReference;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.Dom4JReader;
import com.thoughtworks.xstream.io.xml.DomReader;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.w3c.dom.Element;

/**
 * Helper class for marshalling objects to JSON and XML.  This class encapsulates
 * a prepared Xstream object and provides methods to serialize and deserialize
 * using the prepared settings.
 */
public abstract class XStreamSerializer {
  /**
   * One XStream per driver id, shared by every serializer built with that id; nothing here ever
   * stores into this map, so each constructor call creates its own instance.
   */
  private static Map<String,XStream> xstreamMap = new HashMap<String,XStream>();
  private XStream xstream=null;

  private boolean defaultCompact = false;
  private final BradatoLogger log = BradatoLogger.getLogger(XStreamSerializer.class);

  /**
   * Each call re-registers converters, aliases and security rules on the chosen XStream, so a
   * shared instance receives them again for every new serializer.
   */
  protected XStreamSerializer(final String driverId, final HierarchicalStreamDriver driver) {
    // create a new Xstream if necessary.

    xstream = xstreamMap.get(driverId);

    if (xstream == null) {
      // The same lookup serves as both converter lookup and converter registry, so converters
      // registered later are seen by marshalling and unmarshalling alike.
      final ConcurrentConverterLookup lookup = new ConcurrentConverterLookup();
      // Construction runs in a privileged block so the class loader and reflection setup do not
      // depend on the caller's permissions.
      xstream = AccessController.doPrivileged(new PrivilegedAction<XStream>() {
        @Override
        public XStream run() {
          return new XStream(null, driver, new ClassLoaderReference(new CompositeClassLoader()),null,lookup,lookup) {
             @Override
             protected MapperWrapper wrapMapper(MapperWrapper next) {

                 return new MapperWrapper(next) {
                    @SuppressWarnings("unchecked")
                      @Override
                      public boolean isImmutableValueType(Class type) {
                      // Enums are treated as immutable values, so a repeated enum constant is
                      // written out in full each time instead of as a back-reference to its first
                      // occurrence.
                      return Enum.class.isAssignableFrom(type) ? true : super.isImmutableValueType(type);
                    }
                 };
             }
          };
        };});
    }

    // Priority -19 puts this converter just above XStream's very-low fallbacks, so it is asked
    // only after every normal converter has declined a type.
    xstream.registerConverter(new BradatoDefaultConverter(),-19);

    //Don't cache the Strings in memory, use new String instances instead.
    xstream.registerConverter(new NonCachingStringConverter());

    // Custom converters go through registerConverter so each one gets the mapper before XStream
    // can call it.
    registerConverter(ErrorCodeConverter.class);

    // Exceptions
    registerConverter(BradatoExceptionConverter.class);
    registerConverter(BradatoIOExceptionConverter.class);
    registerConverter(BradatoRuntimeExceptionConverter.class);
    registerConverter(BradatoRemoteExceptionConverter.class);
    registerConverter(TransportExceptionConverter.class);

    // Date
    xstream.registerConverter(new BradatoDateConverter());

    // A BaseTypesMap is written as a plain map; its Java serialization is closed on Java 17
    xstream.registerConverter(new MapConverter(xstream.getMapper(), BaseTypesMap.class));

    xstream.alias("bradatoException", BradatoException.class);
    xstream.alias("bradatoIOException", BradatoIOException.class);
    xstream.alias("bradatoRuntimeException", BradatoRuntimeException.class);
    xstream.alias("bradatoRemoteException", BradatoRemoteException.class);
    xstream.alias("transportException", TransportException.class);
    xstream.aliasType("errorCode",ErrorCode.class);
    xstream.alias("baseTypesMap", BaseTypesMap.class);

    // Restrict deserialization to the types XStream allows by default.
    XStream.setupDefaultSecurity(xstream);
    // But we need to be able to read our own classes, so trust anything in the com.bradato namespace.
    xstream.allowTypesByWildcard(new String[] {"com.bradato.**"});


  }

  /**
   * Turns XStream's unchecked resolve failure into the checked exception these deserialize methods
   * declare, keeping the original as the cause.
   */
  private ClassNotFoundException getClassNotFoundException(CannotResolveClassException xse) {
    return new ClassNotFoundException("Could not deserialize message with class type: " + xse.getMessage(), xse);
  }

  /**
   * Input is always decoded as UTF-8, matching what serialize(Object, OutputStream) writes.
   */
  public Object deserialize(InputStream is) throws ClassNotFoundException {
    try {
      return xstream.fromXML(new InputStreamReader(is, "UTF-8"));
    } catch (final UnsupportedEncodingException e) {
      // UTF-8 is always supported, so this branch cannot return null in practice.
      return null;
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  public Object deserialize(Reader r) throws ClassNotFoundException {
    try {
      return xstream.fromXML(r);
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  /**
   * Deserializes the object passed as an XML string.
   * @param xml raw xml to deserialize
   * @return Object result of deserialization.
   * @throws ClassNotFoundException if the deserialization process fails because of a class lookup issue.
   */
  public Object deserialize(String xml) throws ClassNotFoundException {
    try {
      return xstream.fromXML(xml);
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  /**
   * Deserializes the object held in a dom4j <code>Document</code>.
   * @param doc document to deserialize
   * @return Object result of deserialization.
   * @throws ClassNotFoundException if the deserialization process fails because of a class lookup issue.
   */
  public Object deserialize(Document doc) throws ClassNotFoundException {
    try {
      return  xstream.unmarshal(new Dom4JReader(doc));
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  public Object deserialize(Element elem) throws ClassNotFoundException {
    try {
      return  xstream.unmarshal(new DomReader(elem));
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  public Object deserialize(org.dom4j.Element elem) throws ClassNotFoundException {
    try {
      return  xstream.unmarshal(new Dom4JReader(elem));
    } catch (final CannotResolveClassException xse) {
      throw getClassNotFoundException(xse);
    }
  }

  /**
   * Uses the current default compact setting, which setCompact can change for later calls.
   */
  public void serialize(Object o, OutputStream os) {
    serialize(o, os, defaultCompact);
  }

  /**
   * The writer is not flushed or closed here, so buffered output may not yet reach the stream when
   * this returns.
   */
  public void serialize(Object o, OutputStream os, boolean compact) {
    try {
      serialize(o, new OutputStreamWriter(os, "UTF-8"), compact);
    } catch (final UnsupportedEncodingException ex) {
      // Unreachable for UTF-8; if it did happen nothing would be written and no error raised.
      log.ignoreException(ex);
    }
  }

  public void serialize(Object o, Writer w) {
    serialize(o, w, defaultCompact);
  }

  /**
   * Compact output has no whitespace between elements; pretty output is indented and split across
   * lines.
   */
  public void serialize(Object o, Writer w, boolean compact) {
    if (compact){
      xstream.marshal(o, new CompactWriter(w));
    } else {
      xstream.marshal(o, new PrettyPrintWriter(w));
    }
  }

  public String serialize(Object o) {
    final StringWriter sw = new StringWriter();
    serialize(o, sw);
    return sw.toString();
  }

  public String serialize(Object o, boolean compact) {
    final StringWriter sw = new StringWriter();
    serialize(o, sw, compact);
    return sw.toString();
  }

  public boolean isCompact(){
    return defaultCompact;
  }

  public void setCompact(boolean compact){
    this.defaultCompact = compact;
  }

  /**
   * fromString hands back the parsed string itself, so equal strings in the input stay separate
   * instances.
   */
  protected static class NonCachingStringConverter extends AbstractSingleValueConverter {
    @SuppressWarnings("unchecked")
    @Override
    public boolean canConvert(Class type) {
      return type.equals(String.class);
    }

    @Override
    public Object fromString(String str) {
      return str;
    }
  }

  public void addAlias(String name, Class<?> type) {
  	xstream.alias(name, type);
  }

  public void addAliasType(String name, Class<?> type) {
    xstream.aliasType(name, type);
  }

  /**
   * The converter type needs an accessible no-arg constructor; any failure to create it becomes an
   * IllegalArgumentException.
   */
  public void registerConverter(Class<? extends AbstractConverter> converterType) {
    AbstractConverter conv;
    try {
      conv = converterType.newInstance();
    } catch (final Exception e) {
      throw new IllegalArgumentException("Error creating converter", e);
    }
    conv.setMapper(xstream.getMapper());
    xstream.registerConverter(conv);
  }

  public Converter getConverter(Class<?> clazz) {
    return xstream.getConverterLookup().lookupConverterForType(clazz);
  }

  /**
   * Fallback converter that rejects com.bradato classes lacking a dedicated converter.
   */
  protected static class BradatoDefaultConverter implements Converter {
    private BradatoLogger log = BradatoLogger.getLogger(this.getClass());

    /**
     * Returning false lets the remaining lower-priority converters handle the type. A com.bradato
     * type reaching here fails the whole marshal or unmarshal call instead of quietly falling back
     * to reflection.
     */
    @SuppressWarnings("unchecked")
	  @Override
    public boolean canConvert(Class type) {
      // Classes marked with UseDefaultConverter are left to XStream's own converters;
      // any other com.bradato class reaching this point has no converter registered.
      if (UseDefaultConverter.class.isAssignableFrom(type)) {
        return false;
      } else if (type.getName().startsWith(("com.bradato."))) {
        log.error(KernelError.NOT_SERIALIZABLE, "Serialization not implemented for '%s'", type.getName());
        throw new RuntimeException("Serialization not implemented for '" + type.getName() +"'");
      }
      return false;
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer, MarshallingContext context) {
      throw new RuntimeException("Serialization not implemented for '" + value + "'");
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
      // Never reached while canConvert returns false or throws for every type.
      return null;
    }
  }
}
