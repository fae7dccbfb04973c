package com.bradato.util;

import com.bradato.sdk.BradatoRuntimeException;
import com.bradato.sdk.error.KernelError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.pool2.KeyedPooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericKeyedObjectPool;
import org.apache.commons.pool2.impl.GenericKeyedObjectPoolConfig;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.XPath;
import org.dom4j.io.DOMReader;
import org.dom4j.io.DOMWriter;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.util.PerThreadSingleton;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.dom.DOMXPath;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Utility class for manipulation of XML documents.
 * 
 *  
 */
public final class XMLUtils {

  // dom4j QName and DocumentFactory singletons are kept per thread
  static {
    // These properties are read by dom4j when its singletons are first created, so they must be
    // set before any QName or DocumentFactory use.
    System.setProperty("org.dom4j.QName.singleton.strategy", PerThreadSingleton.class.getName());
    System.setProperty("org.dom4j.DocumentFactory.singleton.strategy", PerThreadSingleton.class.getName());
  }
  
  /**
   * Shared across callers; writeXmlToStream uses it whenever no format is given, so mutating it
   * changes every default write.
   */
  private static OutputFormat defaultOutputFormat = new OutputFormat(null, false);
  static {
    defaultOutputFormat.setEncoding("UTF-8");
    defaultOutputFormat.setIndent(false);
    defaultOutputFormat.setSuppressDeclaration(false);
    defaultOutputFormat.setNewlines(false);
  }

  /** 
   * Protected constructor since this is a static only class 
   */
  protected XMLUtils() {
    // empty protected constructor (not instantiable)
  }

  /**
   * Construct a new document.
   * @return a new empty document
   */
  public static Document createDocument() {
    return DocumentFactory.getInstance().createDocument();
  }


  /**
   * Creates a dom4j document given a w3c DOM
   * @param dom The dom to wrap as a dom4j document
   * @return A dom4j document from a w3c DOM
   */
  public static Document createDocument(final org.w3c.dom.Document dom) {
    return new DOMReader().read(dom);
  }

  /**
   * Constructs a new document from a string.
   * @param xml a well-formed xml document in string form
   * @return a new document
   * @throws DocumentException if the document is not well-formed
   */
  public static Document createDocument(final String xml) throws DocumentException {
    return createDocument(xml, null);
  }


  /**
   * Constructs a new document from a string.
   * @param xmlString a well-formed xml document in string form
   * @param resolver an entity resolver to use during parsing to override the
   *        default resolver (NonValidatingEntityResolver if null).
   * @return a new document
   * @throws DocumentException if the document is not well-formed
   */
  public static Document createDocument(final String xmlString, EntityResolver resolver)
      throws DocumentException {
    if (resolver == null) {
      resolver = NonValidatingEntityResolver.getInstance();
    }
    SAXReader reader = new SAXReader();
    reader.setEntityResolver(resolver);
    return reader.read(new StringReader(xmlString));
  }


  /**
   * Load a file to a document.
   * @param file File to open
   * @return A document representing the file contents.
   * @throws FileNotFoundException if the file can't be found
   * @throws DocumentException if there's a problem in the parser
   */
  public static Document createDocument(final File file) 
      throws FileNotFoundException, DocumentException {
    return createDocument(file, 
        NonValidatingEntityResolver.getInstance(), false);
  }

  /**
   * Load a file to a Document using the given EntityResolver
   * @param file The filename to open
   * @param resolver The resolver to use for the open
   * @return A document from the file.
   * @throws FileNotFoundException if the file can't be found
   * @throws DocumentException if there's a problem with the parse
   */
  public static Document createDocument(final File file, final EntityResolver resolver)
      throws FileNotFoundException, DocumentException {
    return createDocument(new FileInputStream(file), resolver);
  }


  /**
   * Load a file to a Document using the given EntityResolver
   * @param file The filename to open
   * @param resolver The resolver to use for the open
   * @param validate ignored
   * @return A document from the file.
   * @throws FileNotFoundException if the file can't be found
   * @throws DocumentException if there's a problem with the parse
   */
  public static Document createDocument(final File file, final EntityResolver resolver,
      @SuppressWarnings("unused") boolean validate) 
          throws FileNotFoundException, DocumentException {
    // validate is ignored; this behaves exactly like the two-argument file overload.
    return createDocument(new FileInputStream(file), resolver);
  }

  /**
   * Load a document from a stream using a default NonValidatingEntityResolver.
   * @param stream of bytes for a complete XML document
   * @return The resulting Document
   * @throws DocumentException if there's a problem with the parse
   */
  public static Document createDocument(final InputStream stream) throws DocumentException {
    return createDocument(stream, NonValidatingEntityResolver.getInstance());
  }

  /**
   * Load a document from a stream using the given EntityResolver
   * @param stream of bytes for a complete XML document
   * @param resolver the resolver to use (NonValidatingEntityResolver if null)
   * @return The resulting Document
   * @throws DocumentException if there's a problem with the parse
   */
  public static Document createDocument(final InputStream stream, EntityResolver resolver)
      throws DocumentException {
    if(resolver == null) {
      resolver = NonValidatingEntityResolver.getInstance();
    }
    final InputSource source = new InputSource(stream);

    SAXReader reader = new SAXReader(); 
    // Comments are kept in the parsed tree, unlike a plain SAXReader created elsewhere in this
    // class.
    reader.setIgnoreComments(false);
    reader.setEntityResolver(resolver);
    try {
      return reader.read(source);
    } finally {
      try {
        stream.close();
      } catch (IOException ex) {
        // squelch close exceptions
      }
    }
  }


  /**
   * Takes a dom4j document and returns its w3c equivalent
   * @param doc The dom4j document to convert
   * @return A w3c document
   */
  public static org.w3c.dom.Document createDocumentW3C(final Document doc) {
    final DOMWriter writer = new DOMWriter();
    try {
      return writer.write(doc);
    } catch(final Exception e) {
      throw new IllegalArgumentException("could not convert to w3c Document.", e);
    }
  }

  /**
   * Creates a dom4j element from a w3c compliant DOM element
   * @param elem The element to convert
   * @return The converted element
   */
  public static Element createElement(final org.w3c.dom.Element elem) {
    final org.w3c.dom.Document doc = createW3cDocument();
    // Importing into a fresh document is needed because a node from another document cannot be
    // appended directly.
    doc.appendChild(doc.importNode(elem, true));

    return new DOMReader().read(doc).getRootElement();
  }

  /**
   * Create a DOM W3C compliant Element from a supplied element
   * @param elem The element from which to create the new document.
   * @return A new element of the elem type
   */
  public static org.w3c.dom.Element createElement(final Element elem) {
    final Document doc = createDocument();
    // A copy is added because the element may already belong to another document.
    doc.add(elem.createCopy());
    final DOMWriter writer = new DOMWriter();
    try {
      final org.w3c.dom.Document d = writer.write(doc);
      // The document holds only the copied element, so the first child is that element.
      return  (org.w3c.dom.Element) d.getFirstChild();
    } catch (final DocumentException e) {
      throw new BradatoRuntimeException(KernelError.UNHANDLED_EXCEPTION, e, "Could not convert dom4j element");
    }
  }
  
  
  public static Document parse(String xml) throws DocumentException {
		return parse(xml, false);
	}
  
  /**
   * The pool neither blocks nor caps instances (-1 means no limit), so borrowObject always creates
   * a new reader rather than waiting when all are in use.
   */
  private static GenericKeyedObjectPoolConfig poolCfg = new GenericKeyedObjectPoolConfig() {{
  	setBlockWhenExhausted(false);
  	setMaxTotal(-1);
  	setMaxTotalPerKey(-1);
  	setMaxIdlePerKey(-1);
  	setMaxWaitMillis(-1);
  }};
  
  private static GenericKeyedObjectPool<Boolean, SAXReader> saxReaderPool = new GenericKeyedObjectPool<Boolean, SAXReader>(new SaxReaderPooledObjectFactory(), poolCfg);
  
  private static AtomicInteger readerCount = new AtomicInteger(0);
  
  /**
   * Borrowed readers must always go back to the pool, hence the return in finally; a failure to
   * return replaces any parse exception already in flight.
   */
  private static Document pooledParse(Object source, boolean validate) throws DocumentException {
   Document doc = null;
   SAXReader reader = null;
    try {
      // Readers are pooled per validate flag, so a validating reader configured with schema
      // features is never handed to a non-validating parse.
      reader = saxReaderPool.borrowObject(validate ? Boolean.TRUE: Boolean.FALSE);
      if (source instanceof InputStream) {
        doc = reader.read((InputStream) source);
      } else if (source instanceof Reader) {
        doc = reader.read((Reader) source);
      } else if (source instanceof InputSource) {
        doc = reader.read((InputSource) source);
      } else {
        // A source of any other type, including null, is rejected here, though a null source fails
        // with a NullPointerException wrapped as DocumentException.
        throw new DocumentException("Invalid data source class " + source.getClass().getName());
      }
    } catch (DocumentException de) {
      throw de;
    } catch (Exception ex) {
      throw new DocumentException(ex);
    } finally {
      try {
        if (reader != null) {
          saxReaderPool.returnObject(validate ? Boolean.TRUE: Boolean.FALSE, reader);
        }
      } catch (Exception ex) {
        throw new DocumentException(ex);
      }
    }
    return doc;
	}

	public static Document parse(InputStream stream, boolean validate) throws DocumentException {
		return pooledParse(stream, validate);
	}
	
	public static Document parse(InputSource source, boolean validate) throws DocumentException {
		return pooledParse(source, validate);
	}
	
	public static Document parse(Reader r, boolean validate) throws DocumentException {
		return pooledParse(r, validate);
	}

	public static Document parse(String xml, boolean validate) throws DocumentException {
		return parse(new StringReader(xml), validate);
	}
  

  /**
   * Pretty prints an XML element into a stream
   * @param w the stream to which the XML is written.
   * @param n the node to write.
   * @throws IOException if one occurs.
   */
  public static void prettyPrint(final Writer w, final org.dom4j.Node n) throws IOException {
    prettyPrint(w, n, false);
  }
  
  public static void prettyPrint(final Writer w, final org.dom4j.Node n, boolean close) throws IOException {
    final OutputFormat format = OutputFormat.createPrettyPrint();
    format.setPadText(false);
    final XMLWriter writer = new XMLWriter(w, format);
    writer.write(n);
    // Without close the caller owns w and must flush it, since the XMLWriter may hold buffered
    // output.
    if (close) {
      writer.close();
      w.close();
    }
  }


  /**
   * Pretty prints an XML element to a string.
   * @param n node
   * @return pretty print version of the document
   */
  public static String prettyPrint(final org.dom4j.Node n) {
    final StringWriter sw = new StringWriter();
    try {
      prettyPrint(sw, n, false);
    } catch (IOException e) {
      // The cause is not attached; only the node's toString appears in the message.
      throw new RuntimeException("Error writing to string:" + n);
    }
    return sw.toString();
  }

  /**
   * Escapes XML characters in a string.
   * @param s the string to escape
   * @return the escaped string
   */
  public static String escape(final String s) {
    if (s == null) {
      return null;
    }
    final StringBuilder result = new StringBuilder();
    final StringCharacterIterator iterator = new StringCharacterIterator(s);

    for (char character =  iterator.current();
         character != CharacterIterator.DONE;
         character = iterator.next()) {

      switch (character) {
        case '<':
          result.append("&lt;");
          break;
        case '>':
          result.append("&gt;");
          break;
        case '\"':
          result.append("&quot;");
          break;
        case '\'':
          // Apostrophe uses a numeric reference, which both XML and HTML accept.
          result.append("&#039;");
          break;
        case '&':
          result.append("&amp;");
          break;
        default:
      //the char is not a special one
      //add it to the result as is (default case)
          result.append(character);
          break;
      }
  	}
    return result.toString();
  }


  /**
   * Resolve an XML path.
   * 
   * This method takes an XML path and looks for any occurrences of '..'
   * directories and normalizes the returned string. For example,
   * 
   * <pre>
   *   resolvePath( "/a/b/c" ) -&gt; "/a/b/c"
   *   resolvePath( "/a/./b" ) -&gt; "/a/b"
   *   resolvePath( "/a/b/.." ) -&gt; "/a"
   *   resolvePath( "/a/b/../c" ) -&gt; "/a/c"
   *   resolvePath( "/a/b/../../c" ) -&gt; "/c"
   *   resolvePath( "/a/b/../../../c" ) -&gt; "c"
   * </pre>
   * @param args List of path elements to append to one another
   * @return String representing the resolved XML path.
   * @see #joinPath(String[])
   */
  @SuppressWarnings("unchecked")
  public static String resolvePath(final String... args) {
    final String path = joinPath(args);
    final LinkedList<String> stack = new LinkedList<String>();
    final String[] paths = org.apache.commons.lang.StringUtils.splitPreserveAllTokens(path, '/');
    for(final String s : paths) {
      // "." is always skipped; "" and ".." are skipped or applied only when the stack has content,
      // so the first token is pushed as is.
      if(s.equals(".")) {
        continue;
      } else if(stack.size() > 0) {
        if(s.equals("")) {
          continue;
        } else if(s.equals("..")) {
          // ".." pops the previous segment; popping the leading "" root turns "/a/b/../../../c"
          // into "c" as documented.
          stack.removeLast();
          continue;
        }
      }
      stack.add(s);
    }
    // The result is interned, so equal resolved paths share one String instance.
    return org.apache.commons.lang.StringUtils.join(stack.iterator(), '/').intern();
  }

  /**
	 * The last part of a path may be an attribute reference, which is an @ sign followed
	 * by the attribute name.
	 * This method splits that last part off from the element path and returns the result in String[2]
	 * with the path in [0] and the attribute in [1] (or null).
	 * 
	 * @param path The path to split the attr from
	 * @return Attribute name (if any)
	 */
  public static String[] splitAttribute(String path) {
	  path = trim(path);
	  final String[] paths = splitLast(path, '/');
	  if (paths[1] == null) {
	  	return paths;
	  }
	  // paths[1] is non-null here but may be empty when path is exactly "/", since trim keeps the
	  // first character; that path has no attribute.
	  if (paths[1].startsWith("@")) {
	  	paths[1] = paths[1].substring(1);
	  	return paths;
	  }
	  // A last segment not starting with '@' returns the trimmed path whole with no attribute.
	  return new String[] { path, null };
	}
  
  /**
   * Splits a path at the last occurrence of the character (usually a /) into everything
   * before it and the last component.  If there is no such character, the string is returned
   * in index 0 and null in index 1.  An input string that ends on the character gets an
   * empty string in index 1.
   * For example, given the path "xyz/abc/def", the string would be split in this manner:
   * <pre>
   *  index 0: xyz/abc
   *  index 1: def
   * </pre>
   * @param path the path to split
   * @param c the separator character
   * @return the two strings
   */
  public static String[] splitLast(final String path, final char c) {
    if (path == null) {
      return new String[] { null, null };
    }
    for (int i = path.length() - 1; i > -1; i--) {
      if (path.charAt(i) == c) {
        return new String[] { path.substring(0, i), path.substring(i + 1) };  
      }
    }
    return new String[] { path, null };
  }

  /**
	 * Strips characters from the end of the path.
	 * @param path The path to trim
	 * @return trimmed path
	 */
	private static String trim(final String path) {
    if (path == null) {
      return null;
    } else if (path.length() == 0) {
      return path;
    }
    int pos = path.length() - 1;
    // pos stops at 0, so "///" trims to "/" and never to an empty string.
    while (path.charAt(pos) == '/' && pos > 0) {
      pos--;
    }
    return path.substring(0, pos + 1);
  }

  /**
   * Joins strings with a single '/' character.
   * 
   * A component starting with a slash discards everything joined before it.
   * For example:
   * 
   * <pre>
   *   joinPath( "" ) -&gt; ""
   *   joinPath( "abc" ) -&gt; "abc"
   *   joinPath( "/abc" ) -&gt; "/abc"
   *   joinPath( "abc", "def" ) -&gt; "abc/def"
   *   joinPath( "ab/c/", "/d/ef" ) -&gt; "/d/ef"
   *   joinPath( "/abc", "/ghi", "/def" ) -&gt; "/def"
   * </pre>
   * 
   * @param args List of components of the path to join
   * @return String representing the joined path.
   * @see #resolvePath(String[])
   */
  public static String joinPath(final String ... args) {
    final StringBuilder buffer = new StringBuilder();
    for(String s : args) {
      // Null and empty components are skipped without adding a separator.
      if(s == null || (s.length() <= 0)) {
        continue;
      } else if(buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '/') {
        buffer.append('/');
      }
      // An absolute component discards the buffer, including a separator just appended for it.
      if(s.charAt(0) == '/') {
        buffer.setLength(0);
      }
      buffer.append(s);
    }
    return buffer.toString();
  }

  
  /**
   * Creates a new w3c document (not a dom4j one).
   * @return A w3c document without nodes
   */
  public static org.w3c.dom.Document createW3cDocument() {
    final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = null;
    try {
      builder = factory.newDocumentBuilder();
    } catch (final ParserConfigurationException e) {
      throw new IllegalStateException("Erro setting up parser", e);
    }
    
    return builder.newDocument();
  }

  /**
   * Factory method for creating new elements.
   * @param name the QName of the element.
   * @return a new unattached element with the specified name.
   */
  public static Element createElement(final String name) {
    return DocumentFactory.getInstance().createElement(name);  
  }

  /**
   * Writes the specified document to the specified stream
   * @param stream the stream to write to.
   * @param document the document to write.
   * @param format the output format (optional, if null, default format is used).
   * @throws IOException if on error occurs.
   */
  public static void writeXmlToStream(final OutputStream stream, final Document document,
      final OutputFormat format) throws IOException {
    final OutputFormat of = (format != null) ? format : getDefaultOutputFormat();
    final XMLWriter writer = new XMLWriter(stream, of);
    // Entity references are written as references rather than expanded into text.
    writer.setResolveEntityRefs(false);
    writer.write(document);
    // Closing the writer also closes the caller's stream.
    writer.close();
  }

  /**
   * Writes the specified document to the specified file
   * @param file the file to write to.
   * @param document the document to write.
   * @param format the output format (optional, if null, default format is used).
   * @throws IOException if on error occurs.
   */
  public static void writeXmlToFile(final File file, final Document document,
      final OutputFormat format) throws IOException {
    OutputStream stream = null;
    try {
      final File parent = file.getParentFile();
      if (parent != null) {
        FileUtils.createDirectory(parent);
      }
      stream = new FileOutputStream(file);
      writeXmlToStream(stream, document, format); 
    } finally {
      IOUtils.close(stream);
    }
  }
  
  
  private static OutputFormat getDefaultOutputFormat() {
    return defaultOutputFormat;
  }

  /**
   * Select a list of elements from the node matching an XPath expression
   * @param elem The parent element to search
   * @param xpath The XPath used to select elements
   * @return List of elements selected by the XPath
   */
  @SuppressWarnings("unchecked")
  public static List<Element> selectElements(final org.dom4j.Node elem, final String xpath) {
    if (elem == null || xpath == null) { 
      // allow an element or xpath to be null
      return new ArrayList<Element>(0);   
    }
    final List<Element> elements = elem.selectNodes(xpath);
    if (elements == null) {
      return new ArrayList<Element>(0);  
    }
    return elements;
  }
  
  /**
   * Fetches the first element from a list of elements using an XPath.
   * @param elem parent element to search within
   * @param xpath xpath to apply to element
   * @return the first element of those selected or null if the list is empty
   */
  @SuppressWarnings("unchecked")
  public static Element getFirstElement(final Element elem, final String xpath) {
    final List<Element> elements = elem.selectNodes(xpath);
    if (elements == null || elements.size() == 0) {
      return null;
    }
    return elements.get(0);
  }

  /**
   * Select a list of values from the node matching an XPath expression
   * @param elem The parent element to search
   * @param xpath The xpath to use
   * @return A list of values
   */
  @SuppressWarnings("unchecked")
  public static List<org.dom4j.Node> getNodes(final org.dom4j.Node elem, final String xpath) {
    final List<org.dom4j.Node> nodes = elem.selectNodes(xpath);
    if (nodes == null) {
      return new ArrayList<org.dom4j.Node>(); 
    }
    return nodes;
  }


  /**
   * Select a list of elements from the node matching an XPath expression
   * @param elem The parent element to search
   * @param xpath The xpath to use
   * @return A list of elements
   */
  @SuppressWarnings("unchecked")
  public static List<Element> getElements(final org.dom4j.Node elem, final String xpath) {
    final List<Element> nodes = elem.selectNodes(xpath);
    if (nodes == null) {
      return new ArrayList<Element>(); 
    }
    return nodes;
  }

  private static class DefaultNamespaceContext implements NamespaceContext {
    private final String uri;

    public DefaultNamespaceContext(String uri) {
      this.uri = uri;
    }

    @Override
    public String translateNamespacePrefixToUri(String prefix) {
      if("def".equals(prefix)) {
        return uri;
      } else {
        return null;
      }
    }
  }

  /**
   * Select a list of elements from the node matching an XPath expression.
   *
   * The namespace of the node's document root element (or of the node itself when it is
   * not attached to a document) is bound to the prefix "def" in the xpath. If nothing
   * matches, the xpath is evaluated again with all "def:" prefixes removed.
   *
   * @param elem The parent element to search
   * @param xpath The xpath to use
   * @return A list of elements
   */
  @SuppressWarnings("unchecked")
  public static List<Element> selectNodesInNodeNamespace(final org.dom4j.Node elem, final String xpath) {
    // XPath is compiled before any namespace context is set; the prefix "def" maps to the root or
    // node namespace and every other prefix resolves to null.
    XPath expr = DocumentFactory.getInstance().createXPath(xpath);
    
    // first we need to find the default namespace of the node.
    Document doc = elem.getDocument();
    // A detached non-element node keeps an empty URI, so "def:" resolves to no namespace.
    String nsUri = "";
    if(doc == null) {
      // not attached to a document: use the node's own namespace
      if(elem instanceof Element) {
        nsUri = ((Element)elem).getNamespaceURI();
      }
    } else {
      nsUri = doc.getRootElement().getNamespaceURI();
    }

    expr.setNamespaceContext(new DefaultNamespaceContext(nsUri));
    
    
    
    List<Element> nodes = expr.selectNodes(elem);
    if(nodes.size() == 0) {
      // The fallback strips "def:" textually from the whole expression, including any occurrence
      // inside string literals.
      nodes = elem.selectNodes(xpath.replaceAll("def:", ""));
    }
    return nodes;
  }

  /**
   * Select a single element from the node using an XPath expression,
   * resolved as in {@link #selectNodesInNodeNamespace(org.dom4j.Node, String)}.
   * @param elem The parent element to search
   * @param xpath The xpath to use
   * @return The first matching element, or null if not found
   */
  public static Element selectSingleNodeInNodeNamespace(final org.dom4j.Node elem, final String xpath) {
    final List<Element> els = selectNodesInNodeNamespace(elem, xpath);
    if (els.size() > 0) {
      return els.get(0);
    }
    return null;
  }

  
  /**
   * Looks for a single node at the given XPath query.
   * @param elem the parent element.
   * @param xpath the xpath query to resolve.
   * @return the node matching the query or null if no match.
   */
  @SuppressWarnings("unchecked")
  public static org.dom4j.Node getFirstNode(final org.dom4j.Node elem, final String xpath) {
    final List<org.dom4j.Node> nodes = elem.selectNodes(xpath);
    if (nodes == null || nodes.size() == 0) {
      return null;
    }
    return nodes.get(0);
  }

  /**
   * returns the first node's value from an xpath, or null if it was not found.
   * @param elem Element to find the node in
   * @param xpath The xpath to use to find the node
   * @return The text value of the first matching node.
   */
  public static String getFirstNodeValue(final org.dom4j.Node elem, final String xpath) {
    return getFirstNodeValue(elem, xpath, null);
  }

  /**
   * returns the first node's value from an xpath, or the specified default if none was found.
   * @param elem Element to find the node in
   * @param xpath The xpath to use to find the node
   * @param def the default text value to return if none found
   * @return The text value of the first matching node.
   */
  public static String getFirstNodeValue(final org.dom4j.Node elem, final String xpath, final String def) {
    final org.dom4j.Node valNode = getFirstNode(elem, xpath);
    if (valNode != null) {
      if (valNode.getText() != null) {
        return valNode.getText();
      }
    }
    return def;  
  }

  public static boolean getBoolean(final Element elem, final String attrName, final boolean defValue) {
    return ObjectUtils.toBooleanValue(elem.attributeValue(attrName), defValue);
  }
  
  public static int getInteger(final Element elem, final String attrName, final int defaultValue) {
    final String value = elem.attributeValue(attrName);
    if (value != null) {
      try {
        // Any parse failure, such as "12a" or a value beyond int range, falls back to the default.
        return Integer.parseInt(value);
      } catch(RuntimeException e) {
        return defaultValue;
      }
    }
    return defaultValue;
  }
  
  /**
   * Does nothing.  Does not attempt to actually fetch external entities.
   */
  public final static class NonValidatingEntityResolver implements EntityResolver  {

    private static final NonValidatingEntityResolver INSTANCE = new NonValidatingEntityResolver();
    private NonValidatingEntityResolver() {
    }
    public static NonValidatingEntityResolver getInstance() {
      return INSTANCE;
    }
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) {
      // Every external entity resolves to empty input, so parsing never fetches DTDs or other
      // external files.
      return new InputSource(new ByteArrayInputStream(new byte[] {}));
    }
  }
  
  /**
   * DocumentBuilder is not thread-safe, so each thread gets its own instance; the same holds for
   * the TransformerFactory below.
   */
  private static ThreadLocal<DocumentBuilder> validatingDocumentBuilder = new ThreadLocal<DocumentBuilder>() {
    @Override
    protected DocumentBuilder initialValue() {
      try {
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setValidating(true);
        dbFactory.setNamespaceAware(true);
        // Validation is on but external entities are turned off, and the no-op resolver hands back
        // empty input for an external DTD (which validation would load), so no file or URL is read.
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setXIncludeAware(false);
        dbFactory.setExpandEntityReferences(false);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        dBuilder.setEntityResolver(noOpEntityResolver);
        return dBuilder;
      } catch (ParserConfigurationException e) {
        throw new RuntimeException("Error setting up XML parser", e);
      }
    }
  };
  
  private static final EntityResolver noOpEntityResolver = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
 	};
  
  private static ThreadLocal<DocumentBuilder> nonValidatingDocumentBuilder = new ThreadLocal<DocumentBuilder>() {
    @Override
    protected DocumentBuilder initialValue() {
      try {
        final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        dbFactory.setValidating(false);
        dbFactory.setNamespaceAware(true);
        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
        dBuilder.setEntityResolver(noOpEntityResolver);
        return dBuilder;
      } catch (ParserConfigurationException e) {
        throw new RuntimeException("Error setting up XML parser", e);
      }
    }
  };
  
  private static ThreadLocal<TransformerFactory> transformerFactory = new ThreadLocal<TransformerFactory>() {
    @Override
    protected TransformerFactory initialValue() {
      return TransformerFactory.newInstance();
    }
  };

  
  /**
   * Transforms the given XML object using the given XSLT
   * 
   * The object is turned into XML with
   * {@code XMLSerializer.getInstance().serialize}
   * 
   * @param input The object to transform as XML
   * @param xsltFile The stream for the xslt used to transform the input object
   * @param out The stream used to output the transformed XML
   * @throws IOException if serialization or the transformation fails
   */
  public static void transform(final Object input, InputStream xsltFile, OutputStream out) throws IOException {
    // Serialization runs through an output-stream consumer; closing the stream inside it marks the
    // end of input for the transformer.
    IOUtils.OutputStreamConsumer oc = new IOUtils.OutputStreamConsumer() {
      @Override
      public void write(OutputStream s) throws IOException {
        XMLSerializer.getInstance().serialize(input, s);
        s.close();
      }  
    };
    
    InputStream in = IOUtils.toInputStream(oc);
    
    Source xmlSource = new StreamSource(in);
    Source xsltSource = new StreamSource(xsltFile);
    Result result = new StreamResult(out);
    
    try {
      // Create transformer based on the xslt
      Transformer trans = transformerFactory.get().newTransformer(xsltSource);
      // Perform the transformation, write results to out
      trans.transform(xmlSource, result);
    } catch(TransformerException te) {
      throw new IOException("Error running transformation", te);
    } finally {
      in.close();
    }
  }

  /**
   * readerCount is never incremented in this class, so this returns 0 unless changed elsewhere.
   */
  public static int getSAXReaderPoolCount() {
  	return readerCount.get();
  }
  
  /**
   * Readers are never destroyed or validated specially, so a reader left in a bad state is reused.
   */
  private static class SaxReaderPooledObjectFactory implements KeyedPooledObjectFactory<Boolean, SAXReader> {

    @Override
    public PooledObject<SAXReader> makeObject(final Boolean key) throws Exception {
      SAXReader reader = new SinglyConfiguredSAXReader(key);
      if (key) {
        try {
          // A parser without schema validation support is tolerated; the reader is still used,
          // just without that feature.
          reader.setFeature("http://apache.org/xml/features/validation/schema", true);
        } catch(final SAXException e) {
          BradatoLogger.getLogger(XMLUtils.class).ignoreException(e, "setting validation feature");
        }
        try {
          reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch(final SAXException e) {
          BradatoLogger.getLogger(XMLUtils.class).ignoreException(e, "setting external entity features");
        }
      } else {
        // Only the non-validating key gets the no-op resolver; the validating key instead disables
        // external entity features.
        reader.setEntityResolver(NonValidatingEntityResolver.getInstance());
      }
      
      return new DefaultPooledObject<SAXReader>(reader);
    }

    @Override
    public void destroyObject(final Boolean key, final PooledObject<SAXReader> p) throws Exception {}

    @Override
    public boolean validateObject(final Boolean key, final PooledObject<SAXReader> p) {
      return true;
    }

    @Override
    public void activateObject(final Boolean key, final PooledObject<SAXReader> p) throws Exception {
      // Each borrow clears handlers a previous caller may have added, so one parse cannot leak
      // handlers into the next.
      p.getObject().resetHandlers();
    }

    @Override
    public void passivateObject(final Boolean key, final PooledObject<SAXReader> p) throws Exception {}
    
  }
  
  public static class SinglyConfiguredSAXReader extends SAXReader {
  
    
    public SinglyConfiguredSAXReader(final boolean validate) {
      super(validate);
    }
    
    /**
     * This override only delegates, so reader configuration is the same as a plain SAXReader.
     */
    @Override
    protected void configureReader(final XMLReader reader, final DefaultHandler handler) throws DocumentException {
      super.configureReader(reader, handler);
    }
    
  }
  
  
  public static final Namespace XSI = Namespace.get("xsi", "http://www.w3.org/2001/XMLSchema-instance");
  
  public static final QName SCHEMA_LOCATION = QName.get("schemaLocation", XSI);
  
  public static void mergeSchemaLocations(final Document src, final Document dest) {
    // Both roots must be present; attributeValue falls back to "" so a missing schemaLocation
    // yields one empty token rather than null.
    final String[] srcLocations = src.getRootElement().attributeValue(SCHEMA_LOCATION, "").split("\\s+");
    final String destLocationsString = dest.getRootElement().attributeValue(SCHEMA_LOCATION,  "");
    final String[] destLocations = destLocationsString.split("\\s+");
    StringBuilder sb = new StringBuilder(destLocationsString);
    // entries come in namespace / location pairs
    for (int i = 0; i + 1 < srcLocations.length; i=i+2) {
      if (!contains(srcLocations[i], destLocations)) {
        sb.append(" ").append(srcLocations[i]).append(" ").append(srcLocations[i+1]);
      }
    }
     // sb starts as the existing dest value, so an empty dest with no src pairs leaves the
     // attribute unset, while any existing value is written back unchanged.
     if (sb.length() > 0) {
      dest.getRootElement().addAttribute(SCHEMA_LOCATION, sb.toString());
    }
  }
 
  private static boolean contains(final String search, final String[] list) {
    for (String s: list) {
      if (org.apache.commons.lang.StringUtils.equals(search, s)) {
        return true;
      }
    }
    return false;
  }
  
  @SuppressWarnings("unchecked")
  public static void changeNamespace(final Element el, final Namespace namespace) {
    el.setQName(new QName(el.getName(), namespace));
    for (Object nd : el.elements()) {
      if (nd instanceof Element) {
        changeNamespace((Element)nd, namespace);
      }
    }
  }
  
  /**
   * Parses the given input source as xml returning the resulting w3c DOM
   */
  public static org.w3c.dom.Document parseAsW3c(final InputSource xml, boolean validate) throws SAXException, IOException {
    org.w3c.dom.Document doc;
    if (validate) {
      doc = validatingDocumentBuilder.get().parse(xml);
    } else {
      doc = nonValidatingDocumentBuilder.get().parse(xml);
    }
    // normalize merges adjacent text nodes so callers see one text node per run of text.
    doc.normalize();
    return doc;
  }

  public static org.w3c.dom.Document parseAsW3c(final InputStream xml) throws SAXException, IOException {
    return parseAsW3c(new InputSource(xml), false);
  }

  public static org.w3c.dom.Document parseAsW3c(final File xml) throws SAXException, IOException {
  	return parseAsW3c(new FileInputStream(xml));
  }

  public static org.w3c.dom.Document parseAsW3c(final InputStream xml, boolean validate) throws SAXException, IOException {
    return parseAsW3c(new InputSource(xml), validate);
  }

  public static org.w3c.dom.Document parseAsW3c(final File xml, boolean validate) throws SAXException, IOException {
  	return parseAsW3c(new FileInputStream(xml), validate);
  }

  public static org.w3c.dom.Document parseAsW3c(final String xml) throws SAXException, IOException {
    return parseAsW3c(new InputSource(new StringReader(xml)), false);
  }

  public static org.w3c.dom.Document parseAsW3c(final String xml, boolean validate) throws SAXException, IOException {
    return parseAsW3c(new InputSource(new StringReader(xml)), validate);
  }
  
  public static String prettyPrint(org.w3c.dom.Node n) {
    return prettyPrint(n, 2);
  }
  
  public static String prettyPrint(org.w3c.dom.Node n, int indent) {
    try {
      Transformer transformer = transformerFactory.get().newTransformer();
      // Zero or a negative indent yields unindented output.
      if (indent > 0) {
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The indent-amount key is specific to Xalan-based transformers; others may ignore it.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(indent));
      }
      DOMSource source = new DOMSource(n);
      StringWriter sw = new StringWriter();
      StreamResult result = new StreamResult(sw);
      transformer.transform(source, result);
      return sw.toString();
    } catch (Exception e) {
      throw new RuntimeException("Error pretty printing xml", e);
    }
    
    
  }
  
  /**
   * Selects the first node matching an xpath expression from the given subject node.
   * @param n the subject node
   * @param xpath the xpath expression
   * @return the node matching or null if no match
   */
  public static Object selectSingleNode(org.w3c.dom.Node n, String xpath) throws JaxenException {
    return new DOMXPath(xpath).selectSingleNode(n);
  }
  
  /**
   * Selects all nodes which match the xpath expression
   */
  public static List<?> selectNodes(org.w3c.dom.Node n, String xpath) throws JaxenException {
    return new DOMXPath(xpath).selectNodes(n);
  }

}
