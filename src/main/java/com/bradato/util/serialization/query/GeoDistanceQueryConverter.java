/*
 * Converts a GeoDistanceQuery with every value held in attributes on a single element: field,
 * center longitude and latitude, distance and units, followed by boost and parameters. unmarshal
 * sets only the values whose attributes are present, so anything missing keeps the value
 * GeoDistanceQuery's constructor gives it.
 */
package com.bradato.util.serialization.query;

import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class GeoDistanceQueryConverter extends AbstractQueryConverter {
	public static final String ALIAS = "geoDistanceQuery";

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class clazz) {
		return GeoDistanceQuery.class.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		GeoDistanceQuery query = (GeoDistanceQuery) source;

		if (query.getField() != null) {
			writer.addAttribute("field", query.getField());
		}
		if (query.getCenter() != null) {
			// Longitude is written before latitude, matching the argument order used with the
			// Point constructor in unmarshal.
			writer.addAttribute("longitude", Double.toString(query.getCenter().getLongitude()));
			writer.addAttribute("latitude", Double.toString(query.getCenter().getLatitude()));
		}
		// Distance is always written, even when it is 0.0, which Double.toString renders as "0.0".
		writer.addAttribute("distance", Double.toString(query.getDistance()));
		// Only export the units attribute if it's not the default
		if (query.getDistanceUnits() != GeoDistanceQuery.DEFAULT_DISTANCE_UNITS) {
			// Units are written with toString and read back with DistanceUnits.fromExternal, so
			// those two must agree on the text form.
			writer.addAttribute("units", query.getDistanceUnits().toString());
		}
		marshalBoost(query, writer);
		marshalParameters(query, writer, context);
	}

	@Override
	public GeoDistanceQuery unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		GeoDistanceQuery query = new GeoDistanceQuery();
		query.setField(reader.getAttribute("field"));
		String lon = reader.getAttribute("longitude");
		String lat = reader.getAttribute("latitude");
		String distance = reader.getAttribute("distance");
		String units = reader.getAttribute("units");
		// The center is set only when both coordinates are present; if either one is missing the
		// center stays as constructed.
		if (lon != null && lat != null) {
			// Double.parseDouble throws NumberFormatException on malformed text, which aborts the
			// whole unmarshal.
			query.setCenter(new Point(Double.parseDouble(lon), Double.parseDouble(lat)));
		}
		if (distance != null) {
			query.setDistance(Double.parseDouble(distance));
		}
		if (units != null) {
			query.setDistanceUnits(DistanceUnits.fromExternal(units));
		}
		unmarshalBoost(query, reader);
		// Parameters are read in one call, since no other kind of child element is expected here.
		unmarshalParameters(query, reader, context);
		return query;
	}
}
