/*
 * Converts a DictionaryEntry to and from an XStream element. All of its scalar properties are
 * attributes, and its payloads form a payloads child list. `marshal` writes each attribute only
 * when its value is set. `unmarshal` reads every attribute first, while the reader still sits on
 * the entry element, and only then steps into children. Enums are written with `toString` and read
 * back by upper-casing for `valueOf`; dates travel as epoch milliseconds; each payload carries an
 * optional value and an optional integer boost.
 */
package com.bradato.util.serialization.dictionary;

import com.bradato.sdk.businesscenter.ChangeStatus;
import com.bradato.sdk.businesscenter.RevisionStatus;
import com.bradato.sdk.dictionary.DictionaryEntry;
import com.bradato.sdk.dictionary.DictionaryPayload;
import com.bradato.sdk.dictionary.DictionaryType;
import com.bradato.sdk.dictionary.ExpansionMode;
import com.bradato.util.serialization.AbstractConverter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An XStream converter for the com.bradato.sdk.dictionary.DictionaryEntry class.
 */
public class DictionaryEntryConverter extends AbstractConverter {
	/**
	 * Only the exact DictionaryEntry class is claimed, not subclasses.
	 */
	@SuppressWarnings("rawtypes")
  @Override
	public boolean canConvert(Class type) {
		return DictionaryEntry.class.equals(type);
	}
	
	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		DictionaryEntry entry = (DictionaryEntry) source;
		
		// All attributes are emitted before the payloads child is started, since XStream requires
		// attributes to precede child nodes.
		if(entry.getDictionaryType() != null) {
			writer.addAttribute("dictionaryType", entry.getDictionaryType().toString());
		}

		if(entry.getDictionaryName() != null) {
			writer.addAttribute("dictionaryName", entry.getDictionaryName());
		}

		if(entry.getDictionaryGroup() != null) {
			writer.addAttribute("dictionaryGroup", entry.getDictionaryGroup());
		}

		// Dates are stored as `getTime` milliseconds, e.g. a Date 1500 ms after the epoch is
		// written "1500". `Long.parseLong` and `new Date` restore it on read.
		if(entry.getLastModified() != null) {
			writer.addAttribute("lastModified", Long.toString(entry.getLastModified().getTime()));
		}
		
		if(entry.getLastApproved() != null) {
			writer.addAttribute("lastApproved", Long.toString(entry.getLastApproved().getTime()));
		}

		if(entry.getLastPublished() != null) {
			writer.addAttribute("lastPublished", Long.toString(entry.getLastPublished().getTime()));
		}

		if(entry.getVersion() != null) {
			writer.addAttribute("version", entry.getVersion().toString());
		}
		
		if(entry.getStatus() != null) {
			writer.addAttribute("status", entry.getStatus().toString());
		}

		if(entry.getEntryId() != null) {
			writer.addAttribute("entryId", entry.getEntryId());
		}
		
		if(entry.getTerm() != null) {
			writer.addAttribute("term", entry.getTerm());
		}
		
		// The DEFAULT expansion mode is left out. On read, a missing attribute leaves the
		// expansion mode as a freshly constructed DictionaryEntry holds it.
		if(entry.getExpansionMode() != ExpansionMode.DEFAULT) {
			writer.addAttribute("expansionMode", entry.getExpansionMode().toString());
		}
		
		if(entry.getPayload() != null) {
			writer.startNode("payloads");
			// Each payload becomes an empty payload element carrying only attributes; a null value
			// or null boost is simply omitted.
			for(DictionaryPayload payload : entry.getPayload()) {
				writer.startNode("payload");
				if(payload.getValue() != null) {
				   writer.addAttribute("value", payload.getValue());
				}
				if(payload.getBoost() != null) {
				   writer.addAttribute("boost", payload.getBoost().toString());
				}
				writer.endNode();
			}
			writer.endNode();
		}
	}

	@Override
	public DictionaryEntry unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		DictionaryEntry entry = new DictionaryEntry();

		// Plain string attributes are copied as they are, so an absent attribute sets the property
		// to null.
		entry.setDictionaryName(reader.getAttribute("dictionaryName"));
		entry.setDictionaryGroup(reader.getAttribute("dictionaryGroup"));
		entry.setEntryId(reader.getAttribute("entryId"));
		entry.setTerm(reader.getAttribute("term"));
		String type = reader.getAttribute("dictionaryType");
		if(type != null) {
			// `valueOf` on the upper-cased text throws IllegalArgumentException if no
			// DictionaryType constant has that name; the same holds for the version, status and
			// expansion mode below.
			entry.setDictionaryType(DictionaryType.valueOf(type.toUpperCase()));
		}
		String version = reader.getAttribute("version");
		if(version != null) {
			entry.setVersion(RevisionStatus.valueOf(version.toUpperCase()));
		}
		String status = reader.getAttribute("status");
		if(status != null) {
			entry.setStatus(ChangeStatus.valueOf(status.toUpperCase()));
		}
		String expansionMode = reader.getAttribute("expansionMode");
		if(expansionMode != null) {
			entry.setExpansionMode(ExpansionMode.valueOf(expansionMode.toUpperCase()));
		}

		String lastModified = reader.getAttribute("lastModified");
		if(lastModified != null) {
			entry.setLastModified(new Date(Long.parseLong(lastModified)));
		}

		String lastApproved = reader.getAttribute("lastApproved");
		if(lastApproved != null) {
			entry.setLastApproved(new Date(Long.parseLong(lastApproved)));
		}

		String lastPublished = reader.getAttribute("lastPublished");
		if(lastPublished != null) {
			entry.setLastPublished(new Date(Long.parseLong(lastPublished)));
		}
		
		// Only a payloads child is recognised; any other child is entered and left again without
		// being read.
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			if("payloads".equals(reader.getNodeName())) {
			  List<DictionaryPayload> payload = new ArrayList<DictionaryPayload>();
			  while(reader.hasMoreChildren()) {
				  reader.moveDown();
				  DictionaryPayload p = new DictionaryPayload();
				  p.setValue(reader.getAttribute("value"));
				  String boost = reader.getAttribute("boost");
				  // Without a boost attribute the payload keeps its default boost. A present but
				  // non-numeric boost makes `Integer.parseInt` throw NumberFormatException.
				  if(boost != null) {
					  p.setBoost(Integer.parseInt(boost));
				  }
				  payload.add(p);
				  reader.moveUp();
			  }
			  // An empty payloads element sets an empty list, whereas a missing element leaves the
			  // payload property untouched.
			  entry.setPayload(payload);
			}
			
			reader.moveUp();
		}
		
		return entry;
	}
}
