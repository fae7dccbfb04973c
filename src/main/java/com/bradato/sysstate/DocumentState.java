/*
 * Describes where a single document or message currently is in processing: its status, the
 * component and thread handling it, its ids, its URI and its size. Instances are plain mutable
 * beans, and JAXB reads and writes the fields directly because of the FIELD access type, so the
 * field names rather than the getters define the XML. Equality and hashing use documentId alone,
 * while ordering compares messageId first and documentId second. As a result, two states with the
 * same document id are equal even when their message ids differ.
 */
package com.bradato.sysstate;

import com.bradato.sdk.esb.MessageId;
import com.bradato.util.ObjectUtils;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Provides information about the current processing state of a document.
 */
@XmlType
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class DocumentState implements Comparable<DocumentState>, Serializable {
    private static final long serialVersionUID = 3883664237855858938L;
    
    /**
     * Processing status of the document; the state field holds InitialState until setState changes
     * it.
     */
    public enum Status {
        /** The document is in transit between components. */
        Queued,
        /** The message is in the queue waiting to be received by a component. */
        Queuing,
        /** The message is being processed by a component. */
        MessageIsBeingProcessed,
        /** The current document is being processed by the component. */
        ProcessingDocument,
        /** The initial state, used when it is not known what processing state the message is in. */
        InitialState};

        /**
         * Role of the thread handling the document; it stays Unknown until setThreadType is
         * called.
         */
        public enum ThreadType {
            Worker, Manager, Receiver, Unknown
        };

        @XmlElement(defaultValue="InitialState")
        private Status state = Status.InitialState;

        private String componentName = null;

        @XmlElement(defaultValue="Unknown")
        private ThreadType threadType = ThreadType.Unknown;

        private String threadName;


        /**
         * Starts as a placeholder rather than null because equals and hashCode call methods on it.
         * For the same reason, setDocumentId must not be given null.
         */
        private String documentId = "?";
        private MessageId messageId = null;
        /**
         * Default text that toString prints until setFromOrToUri is called.
         */
        private String fromOrToUri = "-- on queue --";
        /**
         * Size of document, else 0.
         */
        private float docSize = 0;
        
        private String messageClass; // null for document-related messages, else the class of the message.
        
        public float getDocumentSize() {
            return docSize;
        }
        
        public void setDocumentSize(float docSize) {
            this.docSize = docSize;
        }
        
        public Status getState() {
            return state;
        }

        public void setState(Status state) {
            this.state = state;
        }


        public String getComponentName() {
            return componentName;
        }

        public void setComponentName(String componentName) {
            this.componentName = componentName;
        }

        public ThreadType getThreadType() {
            return threadType;
        }

        public void setThreadType(ThreadType threadType) {
            this.threadType = threadType;
        }

        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String docId) {
            this.documentId = docId;
        }


        public MessageId getMessageId() {
            return messageId;
        }

        public void setMessageId(MessageId msgId) {
            this.messageId = msgId;
        }

        public String getFromOrToUri() {
            return fromOrToUri;
        }

        public void setFromOrToUri(String fromOrToUri) {
            this.fromOrToUri = fromOrToUri;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DocumentState)) {
                return false;
            }
            // Compares documentId only; messageId, state and every other field are ignored.
            return this.documentId.equals(((DocumentState) obj).documentId);
        }

        @Override
        public int hashCode() {
            return documentId.hashCode();
        }

        @Override
        public int compareTo(DocumentState o) {
            // A null argument returns 1, placing this instance after it.
            if (o == null) {
                return 1;
            }
            // Orders by messageId, with documentId as the tie-breaker; both comparisons go through
            // ObjectUtils.compareTo.
            int c = ObjectUtils.compareTo(this.messageId, o.messageId);
            if (c != 0) {
                return c;
            }
            return ObjectUtils.compareTo(this.documentId, o.documentId);
        }

        public String getThreadName() {
            return threadName;
        }

        public void setThreadName(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public String toString() {
            // When messageClass is set, the third pair is labeled messageType and shows the class;
            // otherwise it is labeled docid and shows documentId. For example, messageClass "X"
            // prints "messageType: X".
            return String.format("[uri: %s, msgId: %s, %s: %s, state: %s, componentName: %s, threadType: %s, threadName: %s]", 
                    fromOrToUri, messageId, (messageClass != null) ? "messageType" : "docid", (messageClass != null) ?  messageClass :  documentId,
                    state, componentName, threadType, threadName);
        }

        public String getMessageClass() {
            return messageClass;
        }

        public void setMessageClass(String messageClass) {
            this.messageClass = messageClass;
        }
}
