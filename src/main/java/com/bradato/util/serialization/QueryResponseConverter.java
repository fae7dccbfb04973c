/*
 * Converts a QueryResponse to and from an XStream element. marshal writes the timing and row-count
 * attributes, lets marshalMessage add the shared message data, then writes feedback, placements,
 * documents, facets and the originating QueryRequest as child elements. unmarshal reads the
 * attributes, calls unmarshalMessage, then rebuilds each part from the child elements by name.
 * totalRows travels as an attribute of the response but is stored on the document list once the
 * documents element is read.
 */
package com.bradato.util.serialization;

import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryPlacement;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.facet.FacetResponse;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.List;

/**
 * An XStream {@link Converter} for {@link QueryResponse} objects.
 */
public class QueryResponseConverter extends AbstractPlatformMessageConverter {

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canConvert(final Class clazz) {
        // Matches only the exact QueryResponse class.
        return QueryResponse.class.equals(clazz);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void marshal(final Object value, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        QueryResponse resp = (QueryResponse)value;
        
        addAttribute(writer, "time", resp.getSearchTime());
        addAttribute(writer, "workflowTime", resp.getWorkflowTime());
        addAttribute(writer, "totalRows", resp.getTotalRows());
        addAttribute(writer, "queryTimestamp", resp.getQueryTimestamp());

        marshalMessage(resp, writer, context, mapper);

        List<QueryFeedback> feedback = resp.getFeedback();
        // Feedback and placements are written only when non-empty. On read, each child is appended
        // with addFeedback or addPlacement.
        if (feedback.size() != 0) {
            writer.startNode("feedback");
            for (QueryFeedback f : feedback) {
                QueryFeedbackConverter.marshalNode(f, writer, context, mapper);
            }
            writer.endNode();
        }
        List<QueryPlacement> placements = resp.getPlacements();
        if (placements.size() != 0) {
            writer.startNode("placements");
            for (QueryPlacement placement : placements) {
                writer.startNode("placement");
                context.convertAnother(placement);
                writer.endNode();
            }
            writer.endNode();
        }
        
        long resultTime = resp.getResultTime();
        long highlightTime = resp.getHighlightTime();
        // The documents element is written in every case. Its time attribute is always present;
        // highlightTime appears only when it is non-zero.
        writer.startNode("documents");
        writer.addAttribute("time", Long.toString(resultTime));
        if (highlightTime != 0) {
            writer.addAttribute("highlightTime", Long.toString(highlightTime));
        }
        context.convertAnother(resp.getDocuments());
        writer.endNode();
        
        List<FacetResponse> facets = resp.getFacets();
        // Facets are written when there is at least one facet or a non-zero facet time, so a
        // timing can travel without any facets.
        if (facets.size() != 0 || resp.getFacetTime() != 0L) {
            writer.startNode("facets");
            addAttribute(writer, "time", resp.getFacetTime());
            for (FacetResponse facet : facets) {
                writer.startNode("facet");
                context.convertAnother(facet);
                writer.endNode();                
            }
            writer.endNode();
        }
        
        if (resp.getQueryRequest() != null) {
            writeSubObject(writer, context, "queryRequest", resp.getQueryRequest());
        }        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        QueryResponse resp = new QueryResponse(null);
        
        resp.setSearchTime(getAttribute(reader, "time", resp.getSearchTime()));
        resp.setWorkflowTime(getAttribute(reader, "workflowTime", resp.getWorkflowTime()));
        resp.setQueryTimestamp(getAttribute(reader, "queryTimestamp", resp.getQueryTimestamp()));
        // Held in a local because it is stored as numberFound on the document list, which only
        // exists once the documents element is read. A response without that element does not
        // receive it.
        long totalRows = getAttribute(reader, "totalRows", 0L);
        
        unmarshalMessage(resp, reader, context, mapper);

        while (reader.hasMoreChildren()) {
            reader.moveDown();
            
            String nodeName = reader.getNodeName();
            if ("documents".equals(nodeName)) {
                // Both times fall back to the response's current values when the attributes are
                // missing.
                resp.setResultTime(getAttribute(reader, "time", resp.getResultTime()));
                resp.setHighlightTime(getAttribute(reader, "highlightTime", resp.getHighlightTime()));
                SearchDocumentList docs = readSubObject(reader, context, resp, SearchDocumentList.class);
                docs.setNumberFound(totalRows);
                resp.setDocuments(docs);
            } else if ("facets".equals(nodeName)) {
                resp.setFacetTime(getAttribute(reader, "time", 0L));
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    // Each facet is appended to the list returned by getFacets, so that list must
                    // be mutable.
                    resp.getFacets().add((FacetResponse)context.convertAnother(resp, FacetResponse.class));
                    reader.moveUp();
                }
                
            } else if ("queryRequest".equals(nodeName)) {
                resp.setQueryRequest(readSubObject(reader, context, resp, QueryRequest.class));
                
            } else if ("feedback".equals(nodeName)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    resp.addFeedback(QueryFeedbackConverter.unmarshal(reader, context, mapper));
                    reader.moveUp();
                }
            } else if ("placements".equals(nodeName)) {
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    resp.addPlacement((QueryPlacement)context.convertAnother(resp, QueryPlacement.class));
                    reader.moveUp();
                }
            }

            // Returns from the child just handled, whatever its name, so the loop can move to the
            // next sibling.
            reader.moveUp();
        }
        return resp;
    }
}
