/*
 * Writes an ErrorCode as two attributes, category and code, and on read looks the pair up through
 * ErrorCode.getErrorCode. When the lookup returns null, unmarshal builds the private
 * ClientErrorCode from the same values, so unknown codes still deserialize. canConvert accepts
 * ErrorCode and any subclass.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.error.ErrorCode;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter for the {@link ErrorCode} class.
 */
public class ErrorCodeConverter extends AbstractConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        return ErrorCode.class.isAssignableFrom(type);
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ErrorCode code = (ErrorCode) source;
        // Both values are attributes, so an error code becomes an empty element; the numeric code
        // is written in decimal by Long.toString.
        writer.addAttribute("category", code.getCategory());
        writer.addAttribute("code", Long.toString(code.getCode()));
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final String category = reader.getAttribute("category");
        // A missing or non-numeric code attribute makes Long.parseLong throw
        // NumberFormatException.
        final long code = Long.parseLong(reader.getAttribute("code"));
        ErrorCode errorCode = ErrorCode.getErrorCode(category, code);
        // A pair that getErrorCode does not return, e.g. category "x" with code 7, still yields an
        // ErrorCode carrying those values instead of failing.
        if (errorCode == null) {
            errorCode = new ClientErrorCode(category, code);
        }
        return errorCode;
    }

    /**
     * A dummy error code that may be used on the client to indicate an error occurred that
     * is not one of the known codes.
     */
    private static final class ClientErrorCode extends ErrorCode {
        private static final long serialVersionUID = 6290126693638552282L;

        /**
         * Instances are created only by unmarshal, for codes that getErrorCode does not return,
         * and always with false as the third argument.
         */
        public ClientErrorCode(final String category, final long code) {
            super(category, code, false);
        }
    }

}
