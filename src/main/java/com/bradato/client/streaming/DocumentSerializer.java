package com.bradato.client.streaming;

import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.IngestField;
import com.bradato.sdk.ingest.IngestFieldValue;
import com.bradato.sdk.token.TokenList;
import com.bradato.util.LocaleUtils;
import com.bradato.util.SerializationUtils;
import com.bradato.util.XMLUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Utility class for serializing and deserializing documents to and from an
 * bradato stream. It can handle any of the types that are supported as a field
 * value in the Bradato {@link IngestDocument} class.
 * <p>
 * Each document starts with an integer of flags, followed by the optional
 * id, correlation id and language tag, then the fields, and ends with a
 * field EOF marker. Each field and each field value starts with a byte of
 * flags describing what follows it.
 */
public class DocumentSerializer {

	//Represents the stream flags supported for an ingest document
	private static final int DOC_ID_FLAG = 0x0001;
	/**
	 * Only read, for older streams. writeDocument always writes the locale under DOC_LANGTAG_FLAG.
	 */
	@Deprecated private static final int DOC_LOCALE_FLAG = 0x0008;
	private static final int DOC_CORRELATION_ID_FLAG = 0x0010;
	private static final int DOC_ADD_MODE = 0x0080;
	private static final int DOC_DELETE_MODE = 0x0100;
	private static final int DOC_PARTIAL_MODE = 0x0200;
	private static final int DOC_CREATE_MODE = 0x0400;
	private static final int DOC_PARTIAL_APPEND_MODE = 0x0800;
	private static final int DOC_PARTIAL_REMOVE_MODE = 0x1000;
	private static final int DOC_LANGTAG_FLAG = 0x2000;
	private static final int DOC_EXT_FLAG = 0x80000000;
	//Represents the stream flags supported for an individual field
	private static final int FIELD_EOF = 0x0001;
	@Deprecated private static final int FIELD_LOCALE = 0x0002;
	private static final int FIELD_SINGLE_VALUE = 0x0004;
	private static final int FIELD_MULTI_VALUE = 0x0008;
	private static final int FIELD_LANGTAG = 0x0010;
	private static final int FIELD_EXT = 0x0080;
	
	//Represents the stream flags supported for a field value
	@Deprecated private static final int FIELD_VALUE_LOCALE = 0x0001;
	private static final int FIELD_VALUE_TOKENLIST = 0x0002;
	private static final int FIELD_VALUE_LANGTAG = 0x0004;
	private static final int FIELD_VALUE_EXT = 0x0080;
	
	//Object types
	private static final byte INTEGER_TYPE = 0x01;
	private static final byte LONG_TYPE = 0x02;
	private static final byte FLOAT_TYPE = 0x03;
	private static final byte DOUBLE_TYPE = 0x04;
	private static final byte TRUE_TYPE = 0x05;
	private static final byte FALSE_TYPE = 0x06;
	private static final byte POINT_TYPE = 0x07;
	private static final byte DATE_TYPE = 0x08;
	private static final byte STRING_TYPE = 0x09;
	private static final byte BIG_INTEGER_TYPE = 0x0A;
	private static final byte BIG_DECIMAL_TYPE = 0x0B;
	private static final byte XML_TYPE = 0x0C;
	private static final byte CONTENT_POINTER_TYPE = 0x0D;
	private static final byte BYTE_ARRAY_TYPE = 0x0E;
	private static final byte CIRCLE_TYPE = 0x0F;
	private static final byte ELLIPSE_TYPE = 0x10;
	private static final byte POLYGON_TYPE = 0x11;
	private static final byte RECTANGLE_TYPE = 0x12;
	private static final byte EXT_TYPE = (byte) 0xFF;
	

	/**
	 * Writes a single ingest document to the specified stream
	 * 
	 * @param out The target stream
	 * @param doc The object to write
	 * @throws IOException
	 */
	public void writeIngestDocument(final OutputStream out, final IngestDocument doc) throws IOException {
		// Reuses a caller's DataOutputStream rather than wrapping it a second time.
		if(out instanceof DataOutputStream)
			writeDocument((DataOutputStream) out, doc);
		else
			writeDocument(new DataOutputStream(out), doc);
	}
	
	/**
	 * Reads an ingest document from the provided stream.
	 * 
	 * @param is The stream to read the object from
	 * @return The deserialized object
	 */
	public IngestDocument readIngestDocument(final InputStream is) throws IOException {
		// DataInputStream does not buffer, so this wrapper reads no further than the end of this
		// document and the next one can be read from the same stream.
		final DataInputStream in = new DataInputStream(is);
		final int flags = in.readInt();
		// An absent id is read back as an empty string, and writeDocument writes no id for an
		// empty one.
		final String id = isSet(flags, DOC_ID_FLAG) ? SerializationUtils.readString(in) : "";
		
		final IngestDocument doc = new IngestDocument(id);		
		// Only one mode bit is expected. If several are set, the first match in this order wins,
		// and with none set the document keeps its default mode.
		if(isSet(flags, DOC_ADD_MODE))
			doc.setMode(DocumentMode.ADD);
		else if(isSet(flags, DOC_DELETE_MODE))
			doc.setMode(DocumentMode.DELETE);
		else if(isSet(flags, DOC_PARTIAL_MODE))
			doc.setMode(DocumentMode.PARTIAL);
		else if(isSet(flags, DOC_CREATE_MODE))
			doc.setMode(DocumentMode.CREATE);
		else if(isSet(flags, DOC_PARTIAL_APPEND_MODE))
			doc.setMode(DocumentMode.PARTIAL_APPEND_VALUES);
		else if(isSet(flags, DOC_PARTIAL_REMOVE_MODE))
			doc.setMode(DocumentMode.PARTIAL_REMOVE_VALUES);
		
		if(isSet(flags, DOC_CORRELATION_ID_FLAG))
			doc.setCorrelationId(readUUID(in));
		
		// The language tag takes precedence over the legacy locale when both bits are set.
		if(isSet(flags, DOC_LANGTAG_FLAG))
			doc.setLocale(readLanguageTag(in));
		else if(isSet(flags, DOC_LOCALE_FLAG))
			doc.setLocale(readLocale(in));
		
		IngestField field = readField(in);
		while(field != null) {
			doc.setField(field);
			field = readField(in);
		}
		
		return doc;
	}
	
	/**
	 * A mode outside these cases writes no mode bit. A null mode makes the switch throw
	 * NullPointerException.
	 */
	private int getFlag(final DocumentMode mode) {
		switch(mode) {
		case ADD:
			return DOC_ADD_MODE;
		case DELETE:
			return DOC_DELETE_MODE;
		case PARTIAL:
			return DOC_PARTIAL_MODE;
		case CREATE:
			return DOC_CREATE_MODE;
		case PARTIAL_APPEND_VALUES:
			return DOC_PARTIAL_APPEND_MODE;
		case PARTIAL_REMOVE_VALUES:
			return DOC_PARTIAL_REMOVE_MODE;
		default:
			return 0;
		}
	}
	
	private void writeDocument(final DataOutputStream out, final IngestDocument doc) throws IOException {
		final String id = doc.getId();
		final UUID correlationId = doc.getCorrelationId();
		final Locale locale = doc.getLocale();
		int flags = getFlag(doc.getMode());		
		flags = set(flags, DOC_ID_FLAG, id != null && id.length() > 0);
		flags = set(flags, DOC_LANGTAG_FLAG, locale != null);
		flags = set(flags, DOC_CORRELATION_ID_FLAG, correlationId != null);

		// Write the flags
		out.writeInt(flags);
		
		// Write in the ID if it is defined
		if(id != null && id.length() > 0)
			SerializationUtils.writeString(out, id);		
		if(correlationId != null)
			writeUUID(out, correlationId);
		if(locale != null)
			SerializationUtils.writeString(out, locale.toLanguageTag());		
		for(final IngestField f : doc)
			writeField(out, f);
		// Write the EOF flag for stream sanity
		out.writeByte(FIELD_EOF);		
	}
	
	/**
	 * Layout: header byte, name, optional language tag, value count only when there is more than
	 * one value, then the values.
	 */
	private void writeField(final DataOutputStream out, final IngestField field) throws IOException {		
		final Locale locale = field.getLocale();
		final int size = field.size();
		int header = 0;
		
		if(locale != null)
			header |= FIELD_LANGTAG;
		// A field with no values gets neither flag, and readField then returns it with no values.
		if(size == 1)
			header |= FIELD_SINGLE_VALUE;
		else if(size > 1)
			header |= FIELD_MULTI_VALUE;
		// Write the field header flags to the stream
		out.writeByte((byte) header);
		
		SerializationUtils.writeString(out, field.getName());
		
		if(locale != null)
			SerializationUtils.writeString(out, locale.toLanguageTag());

		// If we have multiple values, store the number of values for easy
		// data array allocation and streaming
		if(size > 1)
			SerializationUtils.writeVInt(out, size);
		
		for(int i = 0; i < size; i++)
			writeFieldValue(out, field.getValue(i));
	}
	
	private IngestField readField(final DataInputStream in) throws IOException {
		final int header = in.readByte() & 0xFF;

		// Any header other than exactly FIELD_EOF is treated as the start of a field.
		if(header != FIELD_EOF) {
			IngestField field = new IngestField(SerializationUtils.readString(in));		
			if((header & FIELD_LANGTAG) != 0)
				field.setLocale(readLanguageTag(in));
			else if((header & FIELD_LOCALE) != 0)
				field.setLocale(readLocale(in));
			
			if((header & FIELD_SINGLE_VALUE) != 0)
				field.addValue(readFieldValue(in));
			else if((header & FIELD_MULTI_VALUE) != 0) {
				final int size = SerializationUtils.readVInt(in);
				for(int i = 0; i < size; i++)
					field.addValue(readFieldValue(in));
			}
			
			return field;		
		}
		return null;		
	}
	
	/**
	 * The header byte comes first, then the value, then the optional language tag and token list;
	 * readFieldValue reads them back in the same order.
	 */
	private void writeFieldValue(final DataOutputStream out, final IngestFieldValue value) throws IOException {
		final Locale locale = value.getLocale();
		final TokenList tokens = value.getTokenList();		

		int flags = 0;
		flags = locale != null ? flags | FIELD_VALUE_LANGTAG : flags;
		flags = tokens != null ? flags | FIELD_VALUE_TOKENLIST : flags;
		out.writeByte((byte) flags);
		
		writeValue(out, value.getValue());
		if(locale != null)
			SerializationUtils.writeString(out, locale.toLanguageTag());
		if(tokens != null)
			tokens.writeExternal(out);
	}
	
	
	private IngestFieldValue readFieldValue(final DataInputStream in) throws IOException {
		final int header = in.readByte() & 0xFF;
		final IngestFieldValue value = readValue(in);
		
		if((header & FIELD_VALUE_LANGTAG) != 0)
			value.setLocale(readLanguageTag(in));
		else if((header & FIELD_VALUE_LOCALE) != 0)
			value.setLocale(readLocale(in));
		if((header & FIELD_VALUE_TOKENLIST) != 0)
			value.setTokenList(new TokenList().readExternal(in));
		
		return value;
	}
	
	/**
	 * Sixteen bytes: the most significant long, then the least significant.
	 */
	private static UUID readUUID(final DataInputStream in) throws IOException {
		final long most = in.readLong();
		final long least = in.readLong();
		return new UUID(most, least);
	}
	
	private static void writeUUID(final DataOutputStream out, final UUID value) throws IOException {
		out.writeLong(value.getMostSignificantBits());
		out.writeLong(value.getLeastSignificantBits());
	}
	
	protected static Locale readLanguageTag(final DataInputStream in) throws IOException {
		return Locale.forLanguageTag(SerializationUtils.readString(in));
	}
	
	protected static Locale readLocale(final DataInputStream in) throws IOException {
		return LocaleUtils.parseLocale(SerializationUtils.readString(in));
	}
	
	private static boolean isSet(final int flags, final int flag) {return (flags & flag) != 0;}
	private static int set(final int flags, final int flag, final boolean value) {return value ? flags | flag : flags;}
	
	/**
	 * Inserts object into stream with type information so that the
	 * Object can be read later using the readValue call
	 * 
	 * @param out Stream to insert object into
	 * @param value Object to insert
	 * @throws IOException
	 */
	protected void writeValue(final DataOutputStream out, final Object value) throws IOException {
		
		//Handle primitive numeric objects
		if(value instanceof Integer) {
			out.writeByte(INTEGER_TYPE);
			out.writeInt((Integer) value);
		} else if(value instanceof Long) {
			out.writeByte(LONG_TYPE);
			out.writeLong((Long) value);
		} else if(value instanceof Float) {
			out.writeByte(FLOAT_TYPE);
			out.writeFloat((Float) value);
		} else if(value instanceof Double) {
			out.writeByte(DOUBLE_TYPE);
			out.writeDouble((Double) value);
		//Handle some simple objects
		} else if(value instanceof Boolean) {
			if((Boolean) value)
				out.writeByte(TRUE_TYPE);
			else
				out.writeByte(FALSE_TYPE);
		} else if(value instanceof Point) {
			out.writeByte(POINT_TYPE);
			out.writeDouble(((Point) value).getX());
			out.writeDouble(((Point) value).getY());
		} else if(value instanceof Date) {
			// Stored as epoch milliseconds.
			out.writeByte(DATE_TYPE);
			out.writeLong(((Date) value).getTime());
		} else if(value instanceof Polygon) {
			out.writeByte(POLYGON_TYPE);
			((Polygon) value).writeExternal(out);
		} else if(value instanceof Circle) {
			out.writeByte(CIRCLE_TYPE);
			((Circle) value).writeExternal(out);
		} else if(value instanceof Ellipse) {
			out.writeByte(ELLIPSE_TYPE);
			((Ellipse) value).writeExternal(out);	
		} else if(value instanceof Rectangle) {
			out.writeByte(RECTANGLE_TYPE);
			((Rectangle) value).writeExternal(out);
		} else if(value instanceof BigInteger) {
			// Stored as decimal text, which the String constructors in readValue turn back into
			// the same value and, for BigDecimal, the same scale.
			out.writeByte(BIG_INTEGER_TYPE);
			SerializationUtils.writeString(out, value.toString());
		} else if(value instanceof BigDecimal) {
			out.writeByte(BIG_DECIMAL_TYPE);
			SerializationUtils.writeString(out, value.toString());
		//Handle more complex objects
		} else if(value instanceof ByteArrayContentPointer) {
			out.writeByte(BYTE_ARRAY_TYPE);
			writeByteArray(out, (ByteArrayContentPointer) value);
		} else if(value instanceof ContentPointer) {
			out.writeByte(CONTENT_POINTER_TYPE);
			writeContentPointer(out, (ContentPointer) value);
		} else if(value instanceof Document) {
			out.writeByte(XML_TYPE);
			SerializationUtils.writeString(out, XMLUtils.prettyPrint((Document) value, 0));
		//Default to writing the object out as a string
		} else {
			// Any other type comes back from readValue as a String, so its original class is lost.
			out.writeByte(STRING_TYPE);
			SerializationUtils.writeString(out, value.toString());
		}
	}
	
	/**
	 * Reads the next object out of the current stream. Unknown type
	 * markers cause an {@link IllegalStateException}.
	 * 
	 * @param in Stream to read object from
	 * @return Object on the stream in appropriate format based on its type marker
	 * @throws IOException
	 */
	protected IngestFieldValue readValue(final DataInputStream in) throws IOException {
		// The header is a signed byte. EXT_TYPE is -1 and still matches its case, and the error
		// message masks with 0xFF to show, for example, 0xff rather than a sign-extended value.
		final byte header = in.readByte();
		switch(header) {
		case INTEGER_TYPE:
			return new IngestFieldValue(Integer.valueOf(in.readInt()));
		case LONG_TYPE:
			return new IngestFieldValue(Long.valueOf(in.readLong()));
		case FLOAT_TYPE:
			return new IngestFieldValue(Float.valueOf(in.readFloat()));
		case DOUBLE_TYPE:
			return new IngestFieldValue(Double.valueOf(in.readDouble()));
		case TRUE_TYPE:
			return new IngestFieldValue(Boolean.TRUE);
		case FALSE_TYPE:
			return new IngestFieldValue(Boolean.FALSE);
		case POINT_TYPE:
			// Java evaluates arguments left to right, so x is read before y, matching the write
			// order.
			return new IngestFieldValue(new Point(in.readDouble(), in.readDouble()));
		case DATE_TYPE:
			return new IngestFieldValue(new Date(in.readLong()));
		case STRING_TYPE:
			return new IngestFieldValue(SerializationUtils.readString(in));
		case BIG_INTEGER_TYPE:
			return new IngestFieldValue(new BigInteger(SerializationUtils.readString(in)));
		case BIG_DECIMAL_TYPE:
			return new IngestFieldValue(new BigDecimal(SerializationUtils.readString(in)));
		case XML_TYPE:
			return new IngestFieldValue(readXml(in));
		case CONTENT_POINTER_TYPE:
			return new IngestFieldValue(readContentPointer(in));
		case BYTE_ARRAY_TYPE:
			return new IngestFieldValue(readByteArray(in));
		case CIRCLE_TYPE:
			return new IngestFieldValue(new Circle().readExternal(in));
		case ELLIPSE_TYPE:
			return new IngestFieldValue(new Ellipse().readExternal(in));
		case POLYGON_TYPE:
			return new IngestFieldValue(new Polygon().readExternal(in));
		case RECTANGLE_TYPE:
			return new IngestFieldValue(new Rectangle().readExternal(in));
		case EXT_TYPE:
			return readExtendedValue(in);
		default:
			throw new IllegalStateException("Object Type 0x" + Integer.toHexString(header & 0xFF) + " Not Supported");
		}
	}
	
	/**
	 * Reads an extended object off the stream. Default implementation is to 
	 * throw an exception. This call is not intended for users of this class.
	 * 
	 * @param in Stream to read object from
	 * @return Object read from stream if possible
	 * @throws IOException
	 */
	private IngestFieldValue readExtendedValue(final DataInputStream in) throws IOException {
		throw new IllegalStateException("Object Type 0xff Not Supported");
	}
	
	private static Document readXml(final DataInputStream in) throws IOException {
		try {
			return XMLUtils.parseAsW3c(SerializationUtils.readString(in));
		} catch (SAXException e) {
			throw new IOException("SAX Error", e);
		}
	}
	
	/**
	 * Pointers that are not store pointers are written with -1. readContentPointer always builds a
	 * ContentStoreContentPointer, so they come back as that type.
	 */
	private static long getCachedSize(final ContentPointer cp) {
		if(cp instanceof ContentStoreContentPointer)
			return ((ContentStoreContentPointer) cp).getCachedSize();
		return -1;
	}
	
	private static void writeContentPointer(final DataOutputStream out, final ContentPointer value) throws IOException {
		SerializationUtils.writeString(out, value.getStoreName());
		SerializationUtils.writeString(out, value.getId());
		out.writeLong(getCachedSize(value));
	}

	private static ContentPointer readContentPointer(final DataInputStream in) throws IOException {
		final String storeName = SerializationUtils.readString(in);
		final String id = SerializationUtils.readString(in);
		final ContentStoreContentPointer cp = new ContentStoreContentPointer(storeName, id);
		cp.setCachedSize(in.readLong());
		return cp;
	}
	
	private static void writeByteArray(final DataOutputStream out, final ByteArrayContentPointer value) throws IOException {
		SerializationUtils.writeString(out, value.getId());
		if(value.getBytes() != null) {
			SerializationUtils.writeVInt(out, value.getBytes().length);
			out.write(value.getBytes());
		} else {
			// Null bytes are written as length zero and read back as an empty array, not null.
			SerializationUtils.writeVInt(out, 0);
		}		
	}
	
	private static ContentPointer readByteArray(final DataInputStream in) throws IOException {
		final String id = SerializationUtils.readString(in);
		final int length = SerializationUtils.readVInt(in);
		// The array is allocated from the stream's length before any bytes are read.
		final byte[] bytes = new byte[length];
		try {
			in.readFully(bytes);
		} catch (EOFException e) {
			throw new IOException("Truncated Byte Array", e);
		}
		return new ByteArrayContentPointer(id, bytes);
	}
}
