package com.bradato.util.serialization.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.search.relevancy.Signal;
import com.bradato.sdk.security.BradatoPrincipal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class JsonSerializationTest {

  private static ObjectMapper mapper() {
    final SimpleModule module = new SimpleModule();
    module.addSerializer(Query.class, new QuerySerializer());
    module.addDeserializer(Query.class, new QueryDeserializer());
    // a field expression is written in its text form, which the deserializer parses
    module.addSerializer(FieldExpression.class, ToStringSerializer.instance);
    module.addDeserializer(FieldExpression.class, new FieldExpressionDeserializer());
    module.addSerializer(BradatoPrincipal.class, new PrincipalSerializer());
    module.addDeserializer(BradatoPrincipal.class, new PrincipalDeserializer());
    module.addSerializer(Locale.class, new LocaleSerializer());
    module.addDeserializer(Locale.class, new LocaleDeserializer());
    return new ObjectMapper().registerModule(module).addMixIn(RelevancyModel.class, RelevancyModelMixIn.class)
        .addMixIn(Shape.class, ShapeMixIn.class);
  }

  private static <T> void roundTrip(final ObjectMapper mapper, final T value, final Class<? super T> type)
      throws Exception {
    final String json = mapper.writeValueAsString(value);
    assertEquals(json, value, mapper.readValue(json, type));
  }

  @Test
  public void writesAndReadsBackTheSdkTypes() throws Exception {
    final ObjectMapper mapper = mapper();
    final QueryString query = new QueryString("title:\"big dog\"", "simple");
    query.setBoost(200);
    query.setParameter("rows", 5);
    roundTrip(mapper, query, Query.class);
    roundTrip(mapper, new StoredField("title"), FieldExpression.class);
    roundTrip(mapper, new BradatoPrincipal("ad:corp", "u 1", "Ann", BradatoPrincipal.PrincipalType.USER),
        BradatoPrincipal.class);
    roundTrip(mapper, Locale.forLanguageTag("sr-Latn-RS"), Locale.class);
    final RelevancyModel model = new RelevancyModel();
    model.setName("m");
    model.setSource(RelevancyModel.Source.LEARNED);
    model.setVersion(3);
    model.setAccuracy(0.75);
    model.setMaxHistory(10);
    model.setOption("k", "v");
    model.setSignalTypes(Collections.singleton("click"));
    model.addWeight("title", 1.5f);
    roundTrip(mapper, model, RelevancyModel.class);
    // the derived bounding box is left out, or it could not be read back
    roundTrip(mapper, new Circle(1, 2, 3), Circle.class);
    roundTrip(mapper, new Rectangle(0, 1, 4, 5), Rectangle.class);
  }

  @Test
  public void signalWithAFeatureVector() throws Exception {
    final ObjectMapper mapper = mapper().addMixIn(Signal.class, SignalMixIn.class);
    final RelevancyFeatureVector vector = new RelevancyFeatureVector(2); // grows to hold the third
    vector.addFeature("title", 0.5f);
    vector.addFeature("body", 1.5f);
    vector.addFeature("age", -2f);
    final Signal signal = new Signal();
    signal.setFeatureVector(vector);
    final String json = mapper.writeValueAsString(signal);
    assertTrue(json, json.contains("{\"names\":[\"title\",\"body\",\"age\"],\"values\":[0.5,1.5,-2.0]}"));
    assertEquals(json, vector, mapper.readValue(json, Signal.class).getFeatureVector());
  }
}
