package com.bradato.util.serialization;

import com.bradato.sdk.geo.DistanceUnits;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

/**
 * Utilities to simplify the implementation of xstream converters.
 */
public final class ConverterUtils {

    private ConverterUtils() {
    }

    /**
     * Reads a {@link DistanceUnits} attribute, defaulting to kilometers when it is absent.
     *
     * @param reader a reader
     * @param attribute the attribute to read
     * @return the units read, or {@link DistanceUnits#KILOMETERS} if the attribute is missing
     */
    public static DistanceUnits getDistanceUnits(final HierarchicalStreamReader reader, final String attribute) {
        final String value = reader.getAttribute(attribute);

        // A missing attribute defaults to kilometers, so writers may leave the attribute out for
        // that unit.
        return (value == null) ? DistanceUnits.KILOMETERS : DistanceUnits.fromExternal(value);
    }

}
