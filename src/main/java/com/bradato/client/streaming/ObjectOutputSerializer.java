package com.bradato.client.streaming;

import com.bradato.sdk.search.SearchDocument;
import com.bradato.util.BradatoLogger;
import com.bradato.util.XMLSerializer;
import com.thoughtworks.xstream.io.StreamException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Class to write SearchDocument, String or other objects to an 
 * {@link OutputStream}.
 * Each object is preceded by a header byte that tells the deserializer
 * what type of object follows:
 * <pre>
 *   -0x01 - XStream XML, written as variable-length characters and terminated by a zero byte
 *   -0x02 - SearchDocument, written by the SearchDocumentSerializer
 *   -0x04 - Basic String, written with writeUTF
 * </pre>
 */
public class ObjectOutputSerializer implements StreamingObjectSerializer {
	/**
	 * Stream layout per object: one header byte, then the payload in the encoding that header
	 * names.
	 */
	private static final XMLSerializer XS = XMLSerializer.getInstance();
	private static final BradatoLogger log = BradatoLogger.getLogger(ObjectOutputSerializer.class);
	protected static final int XSTREAM_OBJECT = 0x01;
	protected static final int SEARCH_DOCUMENT = 0x02;
	protected static final int STRING_OBJECT = 0x04;
	
	private final SearchDocumentSerializer ds = new SearchDocumentSerializer();

	
	/**
	 * Serializes the provided object onto the stream
	 * 
	 * @see com.bradato.client.streaming.StreamingObjectSerializer#serialize(java.lang.Object, java.io.OutputStream)
	 */
	@Override
	public void serialize(final Object obj, final OutputStream out) throws IOException {
		if(obj instanceof SearchDocument) {
			//If SearchDocument, use the document serializer
			out.write(SEARCH_DOCUMENT);
			ds.write(out, (SearchDocument) obj);
		} else if(obj instanceof String) {
			//If String, simple package
			out.write(STRING_OBJECT);
			// writeUTF prefixes a two-byte length and throws UTFDataFormatException when the
			// encoded string exceeds 65535 bytes.
			new DataOutputStream(out).writeUTF((String) obj);
		} else {
			out.write(XSTREAM_OBJECT);
			try {
				XS.serialize(obj, new VCharWriter(out), true);
			} catch(StreamException e) {
				// XStream wraps writer failures. The underlying IOException is rethrown so callers
				// see the stream error itself.
				if(e.getCause() instanceof IOException)
					throw (IOException) e.getCause();
				throw e;
			}
			// Terminator that VCharReader stops at. A zero character inside the XML would end the
			// read at the same place.
			out.write(0);
		}
	}
	
	
	/**
	 * Deserializes an object from the specified stream. If the stream
	 * is at its end, null is returned
	 * 
	 * @see com.bradato.client.streaming.StreamingObjectSerializer#deserialize(java.io.InputStream)
	 */
	@Override
	public Object deserialize(InputStream in) throws IOException {
		//Read in the header. If -1, abort
		int header = in.read();
		// A clean end of stream before a header means no more objects, not an error.
		if(header < 0)
			return null;
		if(header == SEARCH_DOCUMENT)
			return ds.read(in);
		else if(header == STRING_OBJECT)
			return new DataInputStream(in).readUTF();
		else if(header == XSTREAM_OBJECT)
			return readObject(in);
		
		throw new IOException("Unknown Object Header: " + header);
	}
	
	/**
	 * Creates a new instance of an ObjectOutputSerializer
	 * @return new ObjectOutputSerializer instance
	 */
	public static ObjectOutputSerializer getInstance() {
		return new ObjectOutputSerializer();
	}
	
	
	/**
	 * Reads the next XStream object out of the current stream. If the stream
	 * ends while reading, this call returns null
	 * 
	 * @param in Stream to read object from
	 * @return Object on the stream, or null on end of stream
	 * @throws IOException
	 */
	protected static Object readObject(InputStream in) throws IOException {
		try {
			return XS.deserialize(new VCharReader(in));
		} catch (ClassNotFoundException e) {
			throw new IOException("Serialization Error", e);
		} catch(StreamException e) {
			// A stream that ends partway through an object is reported as null, the same result as
			// a clean end of stream.
			if(e.getCause() instanceof EOFException)
				return null;
			else if(e.getCause() instanceof IOException)
				throw (IOException) e.getCause();
			throw e;
		}
	}
	
	
	/**
	 * Internal writer that encodes each character directly onto the stream
	 * as a variable-length sequence of 7-bit groups, without buffering.
	 *
	 */
	private static final class VCharWriter extends Writer {
		private final OutputStream out;
		private int size = 0;
		
		/**
		 * Default constructor
		 * @param out
		 */
		public VCharWriter(final OutputStream out) {
			this.out = out;
		}
		
		@Override
		public void write(int c) throws IOException {
			while((c & 0xFFFFFF80) != 0) {
				size++;
				out.write(0x80 | (c & 0x7F));
				c >>>= 7;
			}			
			out.write(c);
			size++;
		}
		
		@Override
		public void write(final char[] cbuf, int off, int len) throws IOException {
			for(int i = 0; i < len; i++)
				write(cbuf[off + i]);
		}
		
		@Override
		public void write(final String str, int off, int len) throws IOException {
			for(int i = 0; i < len; i++)
				write(str.charAt(off + i));
		} 
		@Override
		public void flush() throws IOException {}		
		/**
		 * Does nothing, so the shared stream stays open for the objects that follow.
		 */
		@Override
		public void close() {}
	}
	
	/**
	 * Internal reader that decodes characters written by VCharWriter.
	 * A zero character or the end of the stream ends the input.
	 *
	 */
	private static final class VCharReader extends Reader {
		private final InputStream in;
		private boolean eos = false;
		
		/**
		 * Default constructor
		 * @param in
		 */
		public VCharReader(final InputStream in) throws IOException {
			this.in = in;
		}		
		
		/**
		 * Reassembles VCharWriter groups. For example, bytes E9 01 give 0x69 | (1 << 7) = 0xE9.
		 */
		private int internalRead() throws IOException {
			//Read in the integer
			int b = in.read();
			//Top bit means more bytes to read
			//Get rid of the top bit if set
			int c = b & 0x7F;
			int shift = 7;
			// The b > -1 test stops at end of stream in the middle of a sequence, and the b < 0
			// check below then ends the input.
			while((b & 0x80) != 0 && b > -1) {
				b = in.read();
				c |= (b & 0x7F) << shift;
				shift += 7;
			}
			//End of stream or zero terminator
			if(b < 0 || c == 0) {
				// Once set, every later read returns -1 without touching the stream, so the bytes
				// after the terminator are left for the next object.
				eos = true;
				return -1;
			}

			return c;			
		}
		
		@Override
		public int read() throws IOException {
			return eos ? -1 : internalRead();
		}
		
		@Override
		public int read(final char[] cbuf, int off, int len) throws IOException {
			if(eos)
				return -1;
			for(int i = 0; i < len; i++) {
				int c = internalRead();
				if(c < 0)
					return i == 0 ? -1 : i;
				cbuf[off + i] = (char) c;
			}
			return len;			
		}

		@Override
		public void close() throws IOException {}		
	}
}
