/*
 * Converts DictionaryInfo objects to and from an XStream element. Scalar settings go in
 * attributes: type, name, group, mode, expansion mode, timestamps, version, status, four boolean
 * flags and three term limits. Three optional lists go in locales, derivedFields and dataSources
 * children. Locales travel as language tags and derived fields as plain text. Each data-source
 * Query is written by the inherited `marshalNode` and read back through `getClass` and
 * `context.convertAnother`, so the Query's own converter decides its shape. `unmarshal` reads all
 * attributes while positioned on the info element, then walks the children by name.
 */
package com.bradato.util.serialization.dictionary;

import com.bradato.sdk.businesscenter.ChangeStatus;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.sdk.dictionary.DictionaryInfo;
import com.bradato.sdk.dictionary.DictionaryMode;
import com.bradato.sdk.dictionary.DictionaryType;
import com.bradato.sdk.dictionary.ExpansionMode;
import com.bradato.sdk.search.query.Query;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * An XStream converter for the com.bradato.sdk.dictionary.DictionaryInfo class.
 */
public class DictionaryInfoConverter extends AbstractConverter {
	/**
	 * Only the exact DictionaryInfo class is claimed, not subclasses.
	 */
	@SuppressWarnings("rawtypes")
  @Override
	public boolean canConvert(Class type) {
		return DictionaryInfo.class.equals(type);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		DictionaryInfo info = (DictionaryInfo) source;

		if(info.getDictionaryType() != null) {
			writer.addAttribute("dictionaryType", info.getDictionaryType().toString());
		}
		if(info.getDictionaryName() != null) {
			writer.addAttribute("dictionaryName", info.getDictionaryName());
		}
		if(info.getDictionaryGroup() != null) {
			writer.addAttribute("dictionaryGroup", info.getDictionaryGroup());
		}
		if(info.getDictionaryMode() != null) {
			writer.addAttribute("dictionaryMode", info.getDictionaryMode().toString());
		}
		// DEFAULT is omitted. On read, a missing expansion mode keeps what a new DictionaryInfo
		// holds.
		if(info.getExpansionMode() != ExpansionMode.DEFAULT) {
			writer.addAttribute("expansionMode", info.getExpansionMode().toString());
		}
		
		if(info.getLastModified() != null) {
			writer.addAttribute("lastModified", Long.toString(info.getLastModified().getTime()));
		}
		
		if(info.getLastApproved() != null) {
			writer.addAttribute("lastApproved", Long.toString(info.getLastApproved().getTime()));
		}

		if(info.getLastPublished() != null) {
			writer.addAttribute("lastPublished", Long.toString(info.getLastPublished().getTime()));
		}

		if(info.getVersion() != null) {
			writer.addAttribute("version", info.getVersion().toString());
		}
		
		if(info.getStatus() != null) {
			writer.addAttribute("status", info.getStatus().toString());
		}
		
		// Each flag is written only when true. `unmarshal` passes the fresh object's current value
		// as the fallback, so an absent flag keeps the constructor's value.
		if(info.isCaseSensitive()) {
			writer.addAttribute("caseSensitive", "true");
		}
		
		if(info.isPunctuationSensitive()) {
			writer.addAttribute("punctuationSensitive", "true");
		}
		
		if(info.isPartialMatches()) {
			writer.addAttribute("partialMatches", "true");
		}
		
		if(info.isAllowNumericTerms()) {
			writer.addAttribute("allowNumericTerms", "true");
		}

		// The three term limits are always written, zero included, e.g. a minimum length of 3
		// becomes "3".
		writer.addAttribute("minTermLength", Integer.toString(info.getMinTermLength()));
		writer.addAttribute("maxTermLength", Integer.toString(info.getMaxTermLength()));
		writer.addAttribute("minTermFrequency", Integer.toString(info.getMinTermFrequency()));
		
		if(info.getLocales() != null) {
			writer.startNode("locales");
			for(Locale locale : info.getLocales()) {
				writer.startNode("locale");
				// `toLanguageTag` gives a tag such as "en-US" for English in the US, and
				// `forLanguageTag` rebuilds the Locale from that tag on read.
				writer.setValue(locale.toLanguageTag());
				writer.endNode();
			}
			writer.endNode();
		}
		
		if(info.getDerivedFields() != null) {
		  writer.startNode("derivedFields");
		  for(String field : info.getDerivedFields()) {
			  writer.startNode("field");
			  writer.setValue(field);
			  writer.endNode();
		  }
		  writer.endNode();
		}
		
		if(info.getDataSources() != null) {
			writer.startNode("dataSources");
			for(Query query : info.getDataSources()) {
				// Each Query is written through the inherited helper using the shared mapper. On
				// read, the child's node name is passed back to `getClass` with the same mapper to
				// choose the class to build.
				marshalNode(query, writer, context, mapper);
			}
			writer.endNode();
		}
	}

	/**
	 * Comparison ignores case: "TRUE" gives true, any other non-null text such as "yes" gives
	 * false, and null returns `defaultValue`.
	 */
	private boolean parseBoolean(String s, boolean defaultValue) {
		if(s != null) {
			return "true".equals(s.toLowerCase());
		} else {
			return defaultValue;
		}
	}
	
	@Override
	public DictionaryInfo unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		DictionaryInfo info = new DictionaryInfo();

		// All attributes are read here, before `moveDown`, because `getAttribute` applies to the
		// node the reader currently sits on.
		info.setDictionaryName(reader.getAttribute("dictionaryName"));
		info.setDictionaryGroup(reader.getAttribute("dictionaryGroup"));
		String type = reader.getAttribute("dictionaryType");
		if(type != null) {
			info.setDictionaryType(DictionaryType.valueOf(type.toUpperCase()));
		}
		String mode = reader.getAttribute("dictionaryMode");
		if(mode != null) {
			info.setDictionaryMode(DictionaryMode.valueOf(mode.toUpperCase()));
		}
		String version = reader.getAttribute("version");
		if(version != null) {
			info.setVersion(RevisionStatus.valueOf(version.toUpperCase()));
		}
		String status = reader.getAttribute("status");
		if(status != null) {
			info.setStatus(ChangeStatus.valueOf(status.toUpperCase()));
		}

		String lastModified = reader.getAttribute("lastModified");
		if(lastModified != null) {
			info.setLastModified(new Date(Long.parseLong(lastModified)));
		}

		String lastApproved = reader.getAttribute("lastApproved");
		if(lastApproved != null) {
			info.setLastApproved(new Date(Long.parseLong(lastApproved)));
		}

		String lastPublished = reader.getAttribute("lastPublished");
		if(lastPublished != null) {
			info.setLastPublished(new Date(Long.parseLong(lastPublished)));
		}
		
		String expansionMode = reader.getAttribute("expansionMode");
		if(expansionMode != null) {
			info.setExpansionMode(ExpansionMode.valueOf(expansionMode.toUpperCase()));
		}

		// The fallback for each flag is read from the newly constructed info, so only a present
		// attribute changes it.
		info.setCaseSensitive(parseBoolean(reader.getAttribute("caseSensitive"), info.isCaseSensitive()));
		info.setPunctuationSensitive(parseBoolean(reader.getAttribute("punctuationSensitive"), info.isPunctuationSensitive()));
		info.setAllowNumericTerms(parseBoolean(reader.getAttribute("allowNumericTerms"), info.isAllowNumericTerms()));
		info.setPartialMatches(parseBoolean(reader.getAttribute("partialMatches"), info.isPartialMatches()));
		
		// A present but non-numeric limit makes `Integer.parseInt` throw NumberFormatException; an
		// absent one keeps the constructor's value.
		String minTermFrequency = reader.getAttribute("minTermFrequency");
		if(minTermFrequency != null) {
			info.setMinTermFrequency(Integer.parseInt(minTermFrequency));
		}
		String minTermLength = reader.getAttribute("minTermLength");
		if(minTermLength != null) {
			info.setMinTermLength(Integer.parseInt(minTermLength));
		}
		String maxTermLength = reader.getAttribute("maxTermLength");
		if(maxTermLength != null) {
			info.setMaxTermLength(Integer.parseInt(maxTermLength));
		}
		
		// Children named locales, dataSources and derivedFields are read; any other child is
		// skipped by the closing `moveUp`.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			
			if("locales".equals(reader.getNodeName())) {
			  List<Locale> locales = new ArrayList<Locale>();
			  while(reader.hasMoreChildren()) {
				  reader.moveDown();
				  locales.add(Locale.forLanguageTag(reader.getValue()));
				  reader.moveUp();
			  }
			  info.setLocales(locales);
			} else if(reader.getNodeName().equals("dataSources")) {
				List<Query> dataSources = new ArrayList<Query>();
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					// `convertAnother` gets a null parent and the class resolved from the child's
					// node name. The cast throws ClassCastException if the resulting object is not
					// a Query.
					dataSources.add((Query) context.convertAnother(null, getClass(mapper, reader.getNodeName())));
					reader.moveUp();
				}
				info.setDataSources(dataSources);
			} else if(reader.getNodeName().equals("derivedFields")) {
				List<String> fields = new ArrayList<String>();
				while(reader.hasMoreChildren()) {
					reader.moveDown();
					fields.add(reader.getValue());
					reader.moveUp();
				}
				// An empty derivedFields element yields an empty list; a missing element leaves
				// the property unset.
				info.setDerivedFields(fields);				
			}
			
			// Returns the reader from the list element to the info element before the next sibling
			// is examined.
			reader.moveUp();
		}
		
		return info;
	}	
}
