/*
 * Writes any ContentPointer as a single element whose text is the pointer id, with the store name
 * and, for content-store pointers, a cached size as attributes. getCachedSize supplies -1 for
 * pointers that have no cached size, and marshal uses that to leave the attribute out. Unmarshal
 * always rebuilds a ContentStoreContentPointer from the id and store name, whatever the original
 * pointer type was.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.api.ContentStoreContentPointer;
import com.bradato.sdk.ingest.ContentPointer;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * A converter class to convert a {@link com.bradato.sdk.ingest.ContentPointer} and it always leaves a content pointer as lazy.
 */
public class ContentPointerConverter extends AbstractConverter {

    /**
     * @see com.thoughtworks.xstream.converters.Converter#canConvert(java.lang.Class)
     */
    @Override
    public boolean canConvert(final Class type) {
        return ContentPointer.class.isAssignableFrom(type);
    }

    /**
     * Only content-store pointers carry a cached size; -1 marks every other kind so marshal can
     * skip the attribute.
     */
    private long getCachedSize(final ContentPointer cp) {
        if (cp instanceof ContentStoreContentPointer) {
            return ((ContentStoreContentPointer) cp).getCachedSize();
        }
        return -1;
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object, com.thoughtworks.xstream.io.HierarchicalStreamWriter, com.thoughtworks.xstream.converters.MarshallingContext)
     */
    @Override
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        final ContentPointer cp = (ContentPointer) source;
        if (cp.getStoreName() != null) {
            writer.addAttribute("storeName", cp.getStoreName());
        }
        final long cachedSize = getCachedSize(cp);
        // A size of 0 is still written; only negative values, such as the -1 from getCachedSize,
        // are dropped.
        if (cachedSize >= 0) {
            writer.addAttribute("cachedSize", Long.toString(cachedSize));
        }
        // The id becomes the element's text, written after both attributes; a null id writes no
        // text.
        if (cp.getId() != null) {
            writer.setValue(cp.getId());
        }
    }

    /**
     * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader, com.thoughtworks.xstream.converters.UnmarshallingContext)
     */
    @Override
    public ContentPointer unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        final String storeName = reader.getAttribute("storeName");
        final String cachedSize = reader.getAttribute("cachedSize");
        final String id = reader.getValue();
        // The result is always a ContentStoreContentPointer; Long.parseLong throws
        // NumberFormatException when cachedSize is not a number.
        final ContentStoreContentPointer cp = new ContentStoreContentPointer(storeName, id);
        if (cachedSize != null) {
            cp.setCachedSize(Long.parseLong(cachedSize));
        }
        return cp;
    }

}
