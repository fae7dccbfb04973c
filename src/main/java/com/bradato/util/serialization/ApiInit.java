/*
 * Builds the XML serialization setup for API objects once, when the class is first initialized.
 * The static block fills the serializer list, then registers converter classes, element-name
 * aliases and alias types, and finally reads the error-code classes. Each registration goes
 * through one of three static helpers. Every helper loops over the shared serializers list, so all
 * listed serializers receive the same configuration. A serializer appended to that list after the
 * static block has run gets none of these registrations. The public helpers can also be called
 * later to add converters or aliases to every listed serializer.
 */
package com.bradato.util.serialization;

import com.bradato.client.streaming.StreamRequestInfoConverter;
import com.bradato.client.streaming.StreamResponseConverter;
import com.bradato.sdk.admin.Ping;
import com.bradato.sdk.admin.Shutdown;
import com.bradato.sdk.admin.ShutdownImmediately;
import com.bradato.sdk.error.CgiApiError;
import com.bradato.sdk.error.ConnectorError;
import com.bradato.sdk.error.ContentStoreError;
import com.bradato.sdk.error.DictionaryError;
import com.bradato.sdk.error.ErrorCode;
import com.bradato.sdk.error.IndexEngineError;
import com.bradato.sdk.error.IndexWorkflowError;
import com.bradato.sdk.error.KernelError;
import com.bradato.sdk.error.LinguisticProcessingError;
import com.bradato.sdk.error.PlatformError;
import com.bradato.sdk.error.PropertyStoreError;
import com.bradato.sdk.error.QueryParserError;
import com.bradato.sdk.error.ReplicationError;
import com.bradato.sdk.error.SchemaError;
import com.bradato.sdk.error.SearchClientError;
import com.bradato.sdk.error.SearchEngineError;
import com.bradato.sdk.error.SearchWorkflowError;
import com.bradato.sdk.error.TransportError;
import com.bradato.sdk.esb.ExceptionResponse;
import com.bradato.sdk.esb.MessageHistory;
import com.bradato.sdk.esb.MessageId;
import com.bradato.sdk.esb.MessageList;
import com.bradato.sdk.esb.MessageMetadata;
import com.bradato.sdk.esb.ProcessingResult;
import com.bradato.sdk.esb.PropertiesMessage;
import com.bradato.sdk.esb.StringMessage;
import com.bradato.sdk.esb.WorkflowQueue;
import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.ingest.Backup;
import com.bradato.sdk.ingest.BulkUpdate;
import com.bradato.sdk.ingest.ByteArrayContentPointer;
import com.bradato.sdk.ingest.Commit;
import com.bradato.sdk.ingest.ContentPointer;
import com.bradato.sdk.ingest.DocumentList;
import com.bradato.sdk.ingest.DocumentMode;
import com.bradato.sdk.ingest.IngestDocument;
import com.bradato.sdk.ingest.Optimize;
import com.bradato.sdk.schema.Schema;
import com.bradato.sdk.schema.SchemaField;
import com.bradato.sdk.schema.SchemaRequest;
import com.bradato.sdk.schema.SchemaResponse;
import com.bradato.sdk.search.FieldCollapse;
import com.bradato.sdk.search.QueryFeedback;
import com.bradato.sdk.search.QueryPlacement;
import com.bradato.sdk.search.QueryRequest;
import com.bradato.sdk.search.QueryResponse;
import com.bradato.sdk.search.SearchDocument;
import com.bradato.sdk.search.SearchDocumentList;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.facet.DateFacetRequest;
import com.bradato.sdk.search.facet.FacetFilter;
import com.bradato.sdk.search.facet.FacetRange;
import com.bradato.sdk.search.facet.FacetRequest;
import com.bradato.sdk.search.facet.FacetResponse;
import com.bradato.sdk.search.facet.FilterBasedFacetRequest;
import com.bradato.sdk.search.facet.RangeFacetRequest;
import com.bradato.sdk.search.facet.SchemaFacetRequest;
import com.bradato.sdk.search.facet.ScopeFacetRequest;
import com.bradato.sdk.search.fields.AggregateExpression;
import com.bradato.sdk.search.fields.BinaryMathExpression;
import com.bradato.sdk.search.fields.BooleanExpression;
import com.bradato.sdk.search.fields.Cast;
import com.bradato.sdk.search.fields.ClauseContext;
import com.bradato.sdk.search.fields.Coalesce;
import com.bradato.sdk.search.fields.Compare;
import com.bradato.sdk.search.fields.Concat;
import com.bradato.sdk.search.fields.Condition;
import com.bradato.sdk.search.fields.Constant;
import com.bradato.sdk.search.fields.DateAdd;
import com.bradato.sdk.search.fields.DateDiff;
import com.bradato.sdk.search.fields.DateExtract;
import com.bradato.sdk.search.fields.DateFormat;
import com.bradato.sdk.search.fields.DocBoost;
import com.bradato.sdk.search.fields.Freshness;
import com.bradato.sdk.search.fields.GeoBoost;
import com.bradato.sdk.search.fields.GeoDistance;
import com.bradato.sdk.search.fields.LowerCase;
import com.bradato.sdk.search.fields.MatchingFields;
import com.bradato.sdk.search.fields.MatchingTerms;
import com.bradato.sdk.search.fields.MultiValueJoin;
import com.bradato.sdk.search.fields.ScopeField;
import com.bradato.sdk.search.fields.ScopeTeaser;
import com.bradato.sdk.search.fields.ScoreExplain;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.fields.SubString;
import com.bradato.sdk.search.fields.Teaser;
import com.bradato.sdk.search.fields.TitleCase;
import com.bradato.sdk.search.fields.UnaryMathExpression;
import com.bradato.sdk.search.fields.UpperCase;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.security.AuthenticationRequest;
import com.bradato.sdk.security.AuthenticationResponse;
import com.bradato.sdk.security.BradatoAcl;
import com.bradato.sdk.security.BradatoGroupMembership;
import com.bradato.sdk.security.BradatoPrincipal;
import com.bradato.sdk.security.BradatoPrincipalKey;
import com.bradato.sdk.token.TokenList;
import com.bradato.sdk.util.PropertyMap;
import com.bradato.util.XMLSerializer;
import com.bradato.util.XStreamSerializer;
import com.bradato.util.serialization.admin.PingConverter;
import com.bradato.util.serialization.admin.PingResponseConverter;
import com.bradato.util.serialization.admin.ShutdownConverter;
import com.bradato.util.serialization.admin.ShutdownImmediatelyConverter;
import com.bradato.util.serialization.businesscenter.AdminQueryConverter;
import com.bradato.util.serialization.dictionary.DictionaryEntryConverter;
import com.bradato.util.serialization.dictionary.DictionaryInfoConverter;
import com.bradato.util.serialization.geometry.CircleConverter;
import com.bradato.util.serialization.geometry.EllipseConverter;
import com.bradato.util.serialization.geometry.PolygonConverter;
import com.bradato.util.serialization.geometry.RectangleConverter;
import com.bradato.util.serialization.query.AbstractQueryConverter;
import com.bradato.util.serialization.security.BradatoAclConverter;
import com.bradato.util.serialization.security.BradatoGroupMembershipConverter;
import com.bradato.util.serialization.security.BradatoPrincipalConverter;
import com.bradato.util.serialization.security.BradatoPrincipalKeyConverter;
import com.bradato.util.serialization.security.AuthenticationRequestConverter;
import com.bradato.util.serialization.security.AuthenticationResponseConverter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Registers the converters, aliases and error codes used for serializing API objects to XML.
 */
public class ApiInit {
   /**
    * Every helper below reads this list. It must stay declared above the static block: static
    * initializers run in textual order, so if it came after, the block would see a null list and
    * the first registerConverter call would throw a NullPointerException.
    */
   private static List<XStreamSerializer> serializers = new ArrayList<>();
   
   static {
      // The XMLSerializer singleton is the only entry, so each registration below lands on that
      // one instance. Another serializer would have to be added here, before the calls that
      // follow, to receive them too.
      serializers.add(XMLSerializer.getInstance());
      
      // The DOM converter is registered first, and the alias type for the Document interface is
      // added right after it.
      registerConverter(DOMConverter.class);
      
      //add an alias type for the Document interface. it can't be aliased via the typical
      //alias() method, because it is an interface. so we do an "alias type" instead.
      addAliasType("w3cDOM", Document.class);

      registerConverter(AdminQueryConverter.class);
      
      registerConverter(DictionaryInfoConverter.class);
      registerConverter(DictionaryEntryConverter.class);
      
      // Converter classes, not instances, are handed over; what each serializer does with the
      // class is decided inside XStreamSerializer.
      registerConverter(MessageHistoryConverter.class);
      registerConverter(QueryResponseConverter.class);
      registerConverter(DocumentListConverter.class);
      registerConverter(ProcessingResultMessageConverter.class);
      registerConverter(ProcessingResultConverter.class);
      registerConverter(QueryRequestConverter.class);
      registerConverter(ExceptionResponseConverter.class);
      
      registerConverter(CommitConverter.class);
      registerConverter(ContentPointerConverter.class);
      registerConverter(BackupConverter.class);
      registerConverter(OptimizeConverter.class);
      registerConverter(SchemaRequestConverter.class);
      registerConverter(SchemaResponseConverter.class);
      registerConverter(WorkflowQueueConverter.class);
      registerConverter(MessageMetadataConverter.class);
      registerConverter(MessageListConverter.class);
      registerConverter(BulkUpdateConverter.class);
      registerConverter(StringMessageConverter.class);
      registerConverter(PropertiesMessageConverter.class);
      
      registerConverter(PingConverter.class);
      registerConverter(PingResponseConverter.class);
      registerConverter(ShutdownConverter.class);
      registerConverter(ShutdownImmediatelyConverter.class);
      registerConverter(StreamRequestInfoConverter.class);
      registerConverter(StreamResponseConverter.class);
      
      // Query converters are registered by AbstractQueryConverter's own static method instead of
      // through registerConverter, so changes to them belong in that class.
      AbstractQueryConverter.register();
      registerConverter(MessageIdConverter.class);
      registerConverter(GroupedMessageIdConverter.class);
      // Point gets its dedicated converter here, while its alias is added further down with the
      // other messaging and ingest names.
      registerConverter(PointConverter.class);      
      registerConverter(PropertyMapConverter.class);
      registerConverter(TokenConverter.class);
      registerConverter(ByteArrayContentPointerConverter.class);
      registerConverter(SearchDocumentConverter.class);
      registerConverter(SearchDocumentListConverter.class);
      registerConverter(IngestDocumentConverter.class);
      registerConverter(SchemaConverter.class);
      registerConverter(SortConverter.class);
      registerConverter(FieldCollapseConverter.class);
      registerConverter(FacetRequestConverter.class);
      registerConverter(FacetResponseConverter.class);
      registerConverter(FacetBucketConverter.class);
      registerConverter(FacetFilterConverter.class);
      registerConverter(FacetRangeConverter.class);
      registerConverter(QueryFeedbackConverter.class);
      registerConverter(QueryPlacementConverter.class);
      registerConverter(RelevancyModelConverter.class);

      // One converter covers the field-expression types. The aliases after it give each expression
      // class the element name used in the XML.
      registerConverter(FieldExpressionConverter.class);
  
      // Each alias binds an XML element name to a class in both directions: the name is written
      // for instances of the class and looked up when reading. Renaming one changes the output,
      // and previously written XML with the old name no longer maps back to the class.
      addAlias("storedField", StoredField.class);
      addAlias("scopeField", ScopeField.class);
      addAlias("scoreExplain", ScoreExplain.class);
      addAlias("matchingFields", MatchingFields.class);
      addAlias("cast", Cast.class);
      addAlias("concat", Concat.class);
      addAlias("substring", SubString.class);
      addAlias("dateFormat", DateFormat.class);
      // Element names do not always follow class names: DateExtract is written as dateExpression
      // here, and Constant as constantExpression further down.
      addAlias("dateExpression", DateExtract.class);
      addAlias("dateAdd", DateAdd.class);
      addAlias("dateDiff", DateDiff.class);
      addAlias("teaser", Teaser.class);
      addAlias("scopeTeaser", ScopeTeaser.class);
      addAlias("geoDistance", GeoDistance.class);
      addAlias("geoBoost", GeoBoost.class);
      addAlias("coalesce", Coalesce.class);
      addAlias("aggregateExpression", AggregateExpression.class);
      addAlias("unaryMathExpression", UnaryMathExpression.class);
      addAlias("binaryMathExpression", BinaryMathExpression.class);
      addAlias("constantExpression", Constant.class);
      addAlias("multiValueJoin", MultiValueJoin.class);
      addAlias("clauseContext", ClauseContext.class);
      addAlias("compare", Compare.class);
      addAlias("booleanExpression", BooleanExpression.class);
      addAlias("freshness", Freshness.class);
      addAlias("docBoost", DocBoost.class);
      addAlias("upperCase", UpperCase.class);
      addAlias("lowerCase", LowerCase.class);
      addAlias("titleCase", TitleCase.class);
      addAlias("matchingTerms", MatchingTerms.class);
      addAlias("condition", Condition.class);

      // Aliases for messaging, ingest, schema and query request/response types. Some are short
      // generic names, such as entry for MessageHistory and workflows for WorkflowQueue. A name
      // already taken here should not be given to another class, because reading maps each name
      // back to a single class.
      addAlias("documents", DocumentList.class);
      addAlias("messageId", MessageId.class);
      addAlias("entry", MessageHistory.class);
      addAlias("queryRequest", QueryRequest.class);
      addAlias("queryResponse", QueryResponse.class);
      addAlias("commit", Commit.class);
      addAlias("backup", Backup.class);
      addAlias("optimize", Optimize.class);
      addAlias("schemaRequest", SchemaRequest.class);
      addAlias("schemaResponse", SchemaResponse.class);
      addAlias("exceptionResponse", ExceptionResponse.class);
      addAlias("metadata", MessageMetadata.class);
      addAlias("messages", MessageList.class);
      addAlias("stringMessage", StringMessage.class);
      addAlias("bulkUpdate", BulkUpdate.class);
      addAlias("propertyMap", PropertyMap.class);
      addAlias("processingResult", ProcessingResult.class);
      addAlias("relevancyModel", RelevancyModel.class);
      addAlias("point", Point.class);
      addAlias("workflows", WorkflowQueue.class);

      // Each facet request subtype has its own element name, separate from the FacetRequest base
      // name, so the written XML names the concrete subtype.
      addAlias("facetRequest", FacetRequest.class);
      addAlias("schemaFacetRequest", SchemaFacetRequest.class);
      addAlias("scopeFacetRequest", ScopeFacetRequest.class);
      addAlias("filterFacetRequest", FilterBasedFacetRequest.class);
      addAlias("rangeFacetRequest", RangeFacetRequest.class);
      addAlias("facetResponse", FacetResponse.class);
      addAlias("dateFacetRequest", DateFacetRequest.class);
      addAlias("schema", Schema.class);
      addAlias("schemaField", SchemaField.class);
      addAlias("tokens", TokenList.class);
      addAlias("documentMode", DocumentMode.class);
      
      addAlias("ingestDocument", IngestDocument.class);
      addAlias("searchDocument", SearchDocument.class);
      addAlias("searchDocuments", SearchDocumentList.class);
      addAlias("facetFilter", FacetFilter.class);
      addAlias("facetRange", FacetRange.class);
      addAlias("queryFeedback", QueryFeedback.class);
      addAlias("queryPlacement", QueryPlacement.class);
      addAlias("byteArrayContentPointer", ByteArrayContentPointer.class);
      // Unlike the plain aliases, an alias type covers ContentPointer as a supertype or interface,
      // as done for Document at the top. ByteArrayContentPointer still keeps its own name from the
      // line above.
      addAliasType("contentPointer", ContentPointer.class);
      addAlias("propertiesMessage", PropertiesMessage.class);
      addAlias("sort", Sort.class);
      addAlias("fieldCollapse", FieldCollapse.class);
      // The four shapes get their aliases and dedicated converters together in this group, with
      // the aliases added first.
      addAlias("circle", Circle.class);
      addAlias("polygon", Polygon.class);
      addAlias("rectangle", Rectangle.class);
      addAlias("ellipse", Ellipse.class);
      registerConverter(CircleConverter.class);
      registerConverter(PolygonConverter.class);
      registerConverter(RectangleConverter.class);
      registerConverter(EllipseConverter.class);
      // Ping, Shutdown and ShutdownImmediately had their converters registered earlier in the
      // block; only their element names are set here.
      addAlias("ping", Ping.class);
      addAlias("shutdown", Shutdown.class);
      addAlias("shutdownImmediately", ShutdownImmediately.class);

      // Each security type is registered as a converter immediately followed by its alias, which
      // keeps each pair together when entries are added or removed.
      registerConverter(BradatoAclConverter.class);
      addAlias("acl", BradatoAcl.class);
      registerConverter(BradatoPrincipalConverter.class);
      addAlias("principal", BradatoPrincipal.class);
      registerConverter(AuthenticationRequestConverter.class);
      addAlias("authRequest", AuthenticationRequest.class);
      registerConverter(AuthenticationResponseConverter.class);
      addAlias("authResponse", AuthenticationResponse.class);
      registerConverter(BradatoPrincipalKeyConverter.class);
      addAlias("principalKey", BradatoPrincipalKey.class);
      registerConverter(BradatoGroupMembershipConverter.class);
      addAlias("groupMembership", BradatoGroupMembership.class);
      

      // Error codes are handled last, after every converter and alias above is in place. Each call
      // scans one error class for public ErrorCode fields.
      registerErrorCodes(PlatformError.class);
      registerErrorCodes(CgiApiError.class);
      registerErrorCodes(ConnectorError.class);
      registerErrorCodes(ContentStoreError.class);
      registerErrorCodes(DictionaryError.class);
      registerErrorCodes(IndexEngineError.class);
      registerErrorCodes(IndexWorkflowError.class);
      registerErrorCodes(KernelError.class);
      registerErrorCodes(LinguisticProcessingError.class);
      registerErrorCodes(PropertyStoreError.class);
      registerErrorCodes(QueryParserError.class);
      registerErrorCodes(SchemaError.class);
      registerErrorCodes(SearchClientError.class);
      registerErrorCodes(SearchEngineError.class);
      registerErrorCodes(SearchWorkflowError.class);
      registerErrorCodes(TransportError.class);
      registerErrorCodes(ReplicationError.class);
   }

   /**
    * Uses Java reflection to access the static fields of the given class,
    * looking for types that extend {@link ErrorCode}, and then automatically 
    * register them with XStream so they can be deserialized.
    */
   @com.bradato.util.SuppressWarnings("NP_ALWAYS_NULL")
   public static void registerErrorCodes(Class<? extends ErrorCode> clazz) {
      // getFields returns only public fields, inherited ones included, so non-public codes are
      // never touched.
      for (Field f : clazz.getFields()) {
         // The match is on the field's declared type. A field typed as an ErrorCode subtype
         // matches, while a field declared as Object that holds an ErrorCode does not.
         if (ErrorCode.class.isAssignableFrom(f.getType())) {
            try {
               // With a null target, get reads a static field and makes sure its declaring class
               // is initialized; the existing comment relies on that initialization to register
               // the code. The returned value is discarded. For an instance field, get(null)
               // throws NullPointerException, which the catch below absorbs.
               f.get(null); // this should implicitly register the code for XStream de-serialization. 
            } catch (Exception e) {
               // A failure is only printed to standard error. The loop moves on to the remaining
               // fields and the static block keeps going, so one bad field does not stop ApiInit
               // from loading.
               System.err.println("Error registering error codes in : " + clazz);
            }           
         }
      }
   }

   /**
    * Adds an alias for the given object serialization.
    */
   public static void addAlias(String name, Class<?> type) {
      // The alias is applied to the serializers in list order and is not stored here, so a
      // serializer added to the list later never receives it.
      for (XStreamSerializer serializer : serializers) {
         serializer.addAlias(name, type);
      }
   }

   /**
    * Registers a converter for a specialized serialization.
    */
   public static void registerConverter(Class<? extends AbstractConverter> converterType) {
      // The converter class itself is passed on; creating the converter and deciding its priority
      // are left to each XStreamSerializer.
      for (XStreamSerializer serializer : serializers) {
         serializer.registerConverter(converterType);  
      }
   }

   /**
    * Aliases an entire superclass or interface as another name. For example, the w3c DOM Document interface
    * is aliased to "w3cDOM".
    */
   public static void addAliasType(String name, Class<?> type) {
      // Uses the same fan-out as addAlias but forwards to addAliasType; in this class it is called
      // for Document and ContentPointer.
      for (XStreamSerializer serializer : serializers) {
         serializer.addAliasType(name, type);
      }
   }

   
}
