package com.bradato.util.serialization;

import com.bradato.sdk.esb.WorkflowQueue;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * XStream converter for {@link WorkflowQueue} objects.
 */
public class WorkflowQueueConverter extends AbstractConverter {
    
    /**
     * The name of the node containing workflows in a queue.
     */
    public static final String WORKFLOW_QUEUE = "workflows";

    /** {@inheritDoc} */
    @SuppressWarnings("rawtypes")
    public boolean canConvert(Class type) {
        return WorkflowQueue.class.equals(type);
    }

    /** {@inheritDoc} */
    public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
        marshal((WorkflowQueue) source, writer, context, mapper);
    }

    /** {@inheritDoc} */
    public WorkflowQueue unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
        return unmarshal(reader, context, mapper);
    }

    /**
     * Marshals a {@link WorkflowQueue} object to an XML node.
     * @param queue The queue to marshal.
     * @param writer An XML writer for writing to an XML document.
     * @param context The marshalling context.
     * @param mapper Maps class names to XML tag names.
     */
    public static void marshalNode(final WorkflowQueue queue, final HierarchicalStreamWriter writer, final MarshallingContext context, Mapper mapper) {
        // Writes no node for a null queue, or for an empty queue that does not route immediately;
        // the reader then needs its own default for a missing node.
        if (queue != null && (queue.size() > 0 || queue.isRouteImmediately())) {
            writer.startNode(WORKFLOW_QUEUE);
            marshal(queue, writer, context, mapper);
            writer.endNode();
        }
    }

    /**
     * Marshals a {@link WorkflowQueue} object to an XML node.
     * @param queue The queue to marshal.
     * @param writer An XML writer for writing to an XML document.
     * @param context The marshalling context.
     * @param mapper Maps class names to XML tag names.
     * @throws NullPointerException if {@code queue} is {@code null}
     */
    public static void marshal(final WorkflowQueue queue, final HierarchicalStreamWriter writer, final MarshallingContext context, Mapper mapper) {
        // The routeImmediately attribute is written only when true, since unmarshal reads a
        // missing one as false.
        boolean routeImmediately = queue.isRouteImmediately();
        if (routeImmediately) {
            writer.addAttribute("routeImmediately", Boolean.toString(routeImmediately));
        }
        addAttribute(writer, "forceOnQueue", queue.getForceOnQueue());
        // Workflow order is kept by writing one "workflow" child each, appended back in the same
        // order.
        for (String workflow : queue) {
            writer.startNode("workflow");
            writer.addAttribute("name", workflow);
            writer.endNode();
        }
    }

    /**
     * Unmarshals a {@link WorkflowQueue} from an XML node.
     * @param reader An XML reader for reading an XML document.
     * @param context The unmarshalling context.
     * @param mapper Maps XML tag names to class names.
     * @return The unmarshalled object.
     */
    public static WorkflowQueue unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context, Mapper mapper) {
        boolean routeImmediately = getAttribute(reader, "routeImmediately", false);
        String forceOnQueue = getAttribute(reader, "forceOnQueue", (String) null);
        WorkflowQueue workflows = new WorkflowQueue(routeImmediately, forceOnQueue);
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            // Child node names are not checked; a child with no name attribute appends null.
            workflows.append(reader.getAttribute("name"));
            reader.moveUp();
        }
        return workflows;

    }

}
