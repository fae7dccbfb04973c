/*
 * Marshals and unmarshals objects field by field by handing each call to an XStream
 * ReflectionConverter built from the inherited mapper. Both marshal and unmarshal call init first,
 * so the delegate exists before it is used.
 */
package com.bradato.util.serialization;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.converters.reflection.ReflectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public abstract class AbstractBradatoReflectionConverter extends AbstractPlatformMessageConverter {

        private ReflectionConverter reflectionConverter = null;

        @Override
        public void marshal(Object source, HierarchicalStreamWriter writer,
                        MarshallingContext context) {
                init();
                reflectionConverter.marshal(source, writer, context);
        }

        /**
         * Builds the delegate only once, on the first marshal or unmarshal. The mapper must
         * already be set by then, and a later change to the mapper does not reach a delegate that
         * already exists.
         */
        private void init() {
                if (reflectionConverter == null) {
                	reflectionConverter = new ReflectionConverter(super.mapper,
                                new PureJavaReflectionProvider());
                }
        }

        @Override
        public Object unmarshal(HierarchicalStreamReader reader,
                        UnmarshallingContext context) {
                init();
                return reflectionConverter.unmarshal(reader, context);
        }

}
