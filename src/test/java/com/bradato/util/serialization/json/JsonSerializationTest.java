/*
 * Checks that a Jackson ObjectMapper, set up with the SDK's own serializers, deserializers and
 * mix-ins, writes SDK values to JSON and reads back values equal to them. mapper() builds that
 * setup, and roundTrip writes a value and compares it with what is read back as a declared type.
 * The tests cover simple SDK types, then one large query tree that nests each query and phrase
 * type, then a Signal whose feature vector is also checked against exact JSON text.
 */
package com.bradato.util.serialization.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradato.sdk.geo.Circle;
import com.bradato.sdk.geo.DistanceUnits;
import com.bradato.sdk.geo.Ellipse;
import com.bradato.sdk.geo.Point;
import com.bradato.sdk.geo.Polygon;
import com.bradato.sdk.geo.Rectangle;
import com.bradato.sdk.geo.Shape;
import com.bradato.sdk.search.Sort;
import com.bradato.sdk.search.fields.FieldExpression;
import com.bradato.sdk.search.fields.StoredField;
import com.bradato.sdk.search.query.AccessControlQuery;
import com.bradato.sdk.search.query.BooleanAndQuery;
import com.bradato.sdk.search.query.BooleanNotQuery;
import com.bradato.sdk.search.query.BooleanOrQuery;
import com.bradato.sdk.search.query.BoostQuery;
import com.bradato.sdk.search.query.CompositeJoinQuery;
import com.bradato.sdk.search.query.FacetQuery;
import com.bradato.sdk.search.query.FieldExpressionQuery;
import com.bradato.sdk.search.query.FilterQuery;
import com.bradato.sdk.search.query.GeoDistanceQuery;
import com.bradato.sdk.search.query.GraphQuery;
import com.bradato.sdk.search.query.JoinClause;
import com.bradato.sdk.search.query.JoinMode;
import com.bradato.sdk.search.query.JoinQuery;
import com.bradato.sdk.search.query.PhraseQuery;
import com.bradato.sdk.search.query.Query;
import com.bradato.sdk.search.query.QueryPlugin;
import com.bradato.sdk.search.query.QueryString;
import com.bradato.sdk.search.query.SavedFilter;
import com.bradato.sdk.search.query.ShapeQuery;
import com.bradato.sdk.search.query.SubQuery;
import com.bradato.sdk.search.query.phrase.AnchorFilter;
import com.bradato.sdk.search.query.phrase.FuzzyTerm;
import com.bradato.sdk.search.query.phrase.PhraseNear;
import com.bradato.sdk.search.query.phrase.PhraseNot;
import com.bradato.sdk.search.query.phrase.PhraseNotIn;
import com.bradato.sdk.search.query.phrase.PhraseOr;
import com.bradato.sdk.search.query.phrase.PhraseTerm;
import com.bradato.sdk.search.query.phrase.RegexTerm;
import com.bradato.sdk.search.query.phrase.ScopeBoost;
import com.bradato.sdk.search.query.phrase.ScopeFilter;
import com.bradato.sdk.search.query.phrase.ScopeTerm;
import com.bradato.sdk.search.query.phrase.SearchTerm;
import com.bradato.sdk.search.query.phrase.TermRange;
import com.bradato.sdk.search.query.phrase.WildcardTerm;
import com.bradato.sdk.search.relevancy.RelevancyFeatureVector;
import com.bradato.sdk.search.relevancy.RelevancyModel;
import com.bradato.sdk.search.relevancy.Signal;
import com.bradato.sdk.security.BradatoPrincipal;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class JsonSerializationTest {

  /**
   * Each call builds a new mapper, so a mix-in that one test adds does not leak into another test.
   */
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
    // registerModule and addMixIn both return the mapper, so the setup chains; the mapper is
    // configured before any test first uses it.
    return new ObjectMapper().registerModule(module).addMixIn(RelevancyModel.class, RelevancyModelMixIn.class)
        .addMixIn(Shape.class, ShapeMixIn.class);
  }

  /**
   * Reading back as a supertype such as Query.class makes the mapper pick the deserializer
   * registered for that type, so equality only holds if that deserializer rebuilds the same
   * concrete class.
   */
  private static <T> void roundTrip(final ObjectMapper mapper, final T value, final Class<? super T> type)
      throws Exception {
    final String json = mapper.writeValueAsString(value);
    // The written JSON is the failure message, so a mismatch shows exactly what was produced; the
    // comparison uses the SDK types' equals.
    assertEquals(json, value, mapper.readValue(json, type));
  }

  @Test
  public void writesAndReadsBackTheSdkTypes() throws Exception {
    final ObjectMapper mapper = mapper();
    // The query text holds quotes and a space, so string escaping is exercised along with the
    // boost and a parameter.
    final QueryString query = new QueryString("title:\"big dog\"", "simple");
    query.setBoost(200);
    query.setParameter("rows", 5);
    roundTrip(mapper, query, Query.class);
    // Read as FieldExpression, this goes through ToStringSerializer and
    // FieldExpressionDeserializer, so the text form must parse back into an equal StoredField.
    roundTrip(mapper, new StoredField("title"), FieldExpression.class);
    roundTrip(mapper, new BradatoPrincipal("ad:corp", "u 1", "Ann", BradatoPrincipal.PrincipalType.USER),
        BradatoPrincipal.class);
    // The tag has a language, a script and a region, and Locale.equals compares the script, so a
    // form that kept only language and country would fail here.
    roundTrip(mapper, Locale.forLanguageTag("sr-Latn-RS"), Locale.class);
    // The model sets an enum, numbers, an option map, a set of signal types and weights, so each
    // kind of field must survive the trip.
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
  public void readsBackEveryQueryAndPhraseType() throws Exception {
    // One phrase tree nests each phrase type: ScopeBoost over PhraseNotIn over PhraseNot over
    // PhraseOr, which holds an AnchorFilter over a PhraseNear of fuzzy, regex and wildcard terms,
    // plus a TermRange, a ScopeTerm and a ScopeFilter.
    final SearchTerm solar = term(new SearchTerm(), "solar panel");
    solar.setBoost(150);
    solar.setParameter("stem", false);
    final PhraseQuery title = new PhraseQuery();
    title.setField("title");
    title.setPhrase(solar);
    title.setBoost(150);
    final FuzzyTerm fuzzy = term(new FuzzyTerm(), "wnd");
    fuzzy.setSimilarity(70);
    fuzzy.setPrefixLength(2);
    final PhraseNear near = new PhraseNear();
    near.setDistance(3);
    near.setOrdered(true);
    near.setMinimum(1);
    near.addTerm(fuzzy);
    near.addTerm(term(new RegexTerm(), "tur.*"));
    near.addTerm(term(new WildcardTerm(), "bl?de"));
    final AnchorFilter anchor = new AnchorFilter();
    anchor.setMode(AnchorFilter.AnchorMode.END);
    anchor.setPhrase(near);
    final TermRange range = new TermRange();
    // The lower term holds quotes and a space, and the upper term is never set, so an absent bound
    // must also read back equal.
    range.setLowerTerm("a \"b\"");
    range.setIncludeUpper(false);
    final PhraseOr or = new PhraseOr();
    or.addTerm(anchor);
    or.addTerm(range);
    final ScopeTerm sentence = new ScopeTerm();
    sentence.setText("sentence");
    final PhraseNot not = new PhraseNot();
    not.setIncludePhrase(or);
    not.setExcludePhrase(sentence);
    final ScopeFilter inPara = new ScopeFilter();
    inPara.setScope("para");
    inPara.setPhrase(term(new SearchTerm(), "grid"));
    final PhraseNotIn notIn = new PhraseNotIn();
    notIn.setIncludePhrase(not);
    notIn.setExcludePhrase(inPara);
    final ScopeBoost scopeBoost = new ScopeBoost();
    scopeBoost.setCompletenessBoost(20);
    scopeBoost.setPhrase(notIn);
    // The same ScopeTerm object sits in the tree twice, as the excluded phrase and as the scope,
    // so it is written twice and both copies must compare equal.
    scopeBoost.setScope(sentence);
    scopeBoost.setBoost(90);
    final PhraseQuery body = new PhraseQuery();
    body.setField("body");
    body.setPhrase(scopeBoost);
    final BooleanOrQuery phrases = new BooleanOrQuery();
    phrases.add(title);
    phrases.add(body);

    // This branch covers the facet, graph, join, geo-distance, boost, shape and filter queries,
    // with a JoinClause carrying a constraint, a sort, a sub-query and a parameter.
    final FacetQuery facet = new FacetQuery();
    facet.setField("country");
    facet.setTerm(term(new SearchTerm(), "dk"));
    final GraphQuery graph = new GraphQuery();
    graph.setLinkField("links");
    graph.setIdField("id");
    graph.setQuery(new QueryString("wind"));
    final JoinClause joinClause = new JoinClause();
    joinClause.setMode(JoinMode.OUTER);
    joinClause.setPrimaryKey("id");
    joinClause.setForeignKey("owner");
    joinClause.setJoinConstraint(new StoredField("price"));
    joinClause.setOrder(new Sort(new StoredField("date"), Sort.SortOrder.DESCENDING, Sort.NullSortOrder.LAST));
    joinClause.setQuery(graph);
    joinClause.setParameter("limit", 10);
    final JoinQuery join = new JoinQuery();
    join.setQuery(facet);
    join.add(joinClause);
    final GeoDistanceQuery geo = new GeoDistanceQuery();
    geo.setField("loc");
    geo.setCenter(new Point(12.5, 55.7));
    geo.setDistance(10.5);
    geo.setDistanceUnits(DistanceUnits.MILES);
    final BoostQuery boost = new BoostQuery();
    boost.setQuery(join);
    boost.setBoostQuery(geo);
    boost.setScoreFunctions(Collections.<FieldExpression>singletonList(new StoredField("popularity")));
    final Polygon polygon = new Polygon();
    polygon.addPoint(0, 0);
    polygon.addPoint(1, 0.5);
    polygon.addPoint(-1, 2);
    final Ellipse ellipse = new Ellipse();
    ellipse.setCenterX(1);
    ellipse.setRadiusA(2);
    ellipse.setRadiusB(1);
    ellipse.setRotationAngle(30);
    final BooleanOrQuery shapes = new BooleanOrQuery();
    // Each shape kind goes into its own ShapeQuery, so the comparison only passes if every shape
    // is read back as its own kind when the field is typed as Shape.
    for (final Shape shape : new Shape[] {polygon, ellipse, new Circle(1, 2, 3), new Rectangle(0, 1, 4, 5)}) {
      final ShapeQuery shapeQuery = new ShapeQuery();
      shapeQuery.setField("area");
      shapeQuery.setShape(shape);
      shapes.add(shapeQuery);
    }
    final FilterQuery filter = new FilterQuery();
    filter.setQuery(boost);
    filter.setFilter(shapes);

    final QueryPlugin plugin = new QueryPlugin("rank");
    // The parameters use an int, a boolean, a long and a float.
    // Long.valueOf(3).equals(Integer.valueOf(3)) is false, so the number type must be kept, not
    // just the value.
    plugin.setParameter("k", 3L);
    final AccessControlQuery acl = new AccessControlQuery();
    acl.setIdField("id");
    acl.setAclField("acl");
    acl.setAllowField("allow");
    acl.setDenyField("deny");
    acl.setQuery(plugin);
    acl.setAclQuery(new QueryString("*"));
    acl.setUnsecuredZones(Arrays.asList("public", "open"));
    final BooleanNotQuery notAcl = new BooleanNotQuery();
    notAcl.setQuery(acl);
    final SubQuery sub = new SubQuery();
    sub.setQuery(notAcl);
    sub.setBoost(50);
    final CompositeJoinQuery composite = new CompositeJoinQuery();
    composite.setField("owner");
    composite.setQuery(new SavedFilter("acs://filters/1", "u-1"));
    // addClause returns the new clause, so its foreign key is set on the clause already in the
    // query; the second clause has a null query, which must round-trip too.
    composite.addClause(JoinMode.INNER, new QueryString("x")).setForeignKey("fk");
    composite.addClause(JoinMode.OUTER, null).setParameter("p", 1.5f);
    final FieldExpressionQuery flag = new FieldExpressionQuery();
    flag.setField(new StoredField("flag"));

    // The top-level AND joins the five branches, and its "nested" parameter holds a Query as a
    // value, so parameter maps must carry queries as well as plain values.
    final BooleanAndQuery query = new BooleanAndQuery();
    for (final Query q : new Query[] {phrases, filter, sub, composite, flag}) {
      query.add(q);
    }
    query.setBoost(120);
    query.setParameter("rows", 5);
    query.setParameter("nested", new QueryString("y"));
    roundTrip(mapper(), query, Query.class);
  }

  /**
   * Sets the text and returns the same object with its own subclass type, so FuzzyTerm and the
   * other types can still use their own setters afterwards.
   */
  private static <T extends PhraseTerm> T term(final T term, final String text) {
    term.setText(text);
    return term;
  }

  @Test
  public void signalWithAFeatureVector() throws Exception {
    // The Signal mix-in is added only on this test's mapper.
    final ObjectMapper mapper = mapper().addMixIn(Signal.class, SignalMixIn.class);
    final RelevancyFeatureVector vector = new RelevancyFeatureVector(2); // grows to hold the third
    vector.addFeature("title", 0.5f);
    vector.addFeature("body", 1.5f);
    vector.addFeature("age", -2f);
    final Signal signal = new Signal();
    signal.setFeatureVector(vector);
    final String json = mapper.writeValueAsString(signal);
    // The vector must be written as two parallel arrays, names and values, in the order the
    // features were added; the -2f value appears as -2.0.
    assertTrue(json, json.contains("{\"names\":[\"title\",\"body\",\"age\"],\"values\":[0.5,1.5,-2.0]}"));
    // The vector read back inside the Signal must equal the original.
    assertEquals(json, vector, mapper.readValue(json, Signal.class).getFeatureVector());
  }
}
