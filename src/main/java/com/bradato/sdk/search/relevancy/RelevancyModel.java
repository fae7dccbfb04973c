package com.bradato.sdk.search.relevancy;

import com.bradato.util.ObjectUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A relevancy model: the weight of each relevancy feature in a document's score, with the
 * settings it was made with (its source, version, accuracy, which signals and features it learns
 * from) and free-form options. Iterating gives the feature weights in the order they were added.
 */
public class RelevancyModel implements Iterable<RelevancyModel.FeatureWeight>, Serializable {

  private static final long serialVersionUID = -4627385310928573619L;

  /**
   * Where the weights come from: set by hand, or learned from signals.
   */
  public enum Source {
    MANUAL, LEARNED
  }

  /**
   * The weight of one feature.
   */
  public static final class FeatureWeight implements Serializable {

    private static final long serialVersionUID = 2584016629127130953L;

    private final String feature;
    private final float weight;

    public FeatureWeight(final String feature, final float weight) {
      this.feature = feature;
      this.weight = weight;
    }

    public String getFeature() {
      return feature;
    }

    public float getWeight() {
      return weight;
    }

    @Override
    public String toString() {
      return feature + "=" + weight;
    }
  }

  private String name;
  /**
   * A model is MANUAL unless set otherwise.
   */
  private Source source = Source.MANUAL;
  private long version;
  private long lastModified;
  private double accuracy;
  private double publishThreshold;
  private long maxSignalAge;
  private int maxHistory;
  /**
   * Insertion order is kept, and setOption writes into whatever map setOptions last gave, so that
   * map must accept puts.
   */
  private Map<String, String> options = new LinkedHashMap<String, String>();
  /**
   * The three sets stay null until set; the getters document what null means for each.
   */
  private Set<String> signalTypes;
  private Set<String> featureWhitelist;
  private Set<String> featureBlacklist;
  private Map<String, Float> weights = new LinkedHashMap<String, Float>();

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public Source getSource() {
    return source;
  }

  public void setSource(final Source source) {
    this.source = source;
  }

  public long getVersion() {
    return version;
  }

  public void setVersion(final long version) {
    this.version = version;
  }

  /**
   * @return when the model last changed, in milliseconds since the epoch
   */
  public long getLastModified() {
    return lastModified;
  }

  public void setLastModified(final long lastModified) {
    this.lastModified = lastModified;
  }

  public double getAccuracy() {
    return accuracy;
  }

  public void setAccuracy(final double accuracy) {
    this.accuracy = accuracy;
  }

  /**
   * @return the accuracy a learned model needs before it is published
   */
  public double getPublishThreshold() {
    return publishThreshold;
  }

  public void setPublishThreshold(final double publishThreshold) {
    this.publishThreshold = publishThreshold;
  }

  /**
   * @return the age in milliseconds beyond which signals are no longer learned from
   */
  public long getMaxSignalAge() {
    return maxSignalAge;
  }

  public void setMaxSignalAge(final long maxSignalAge) {
    this.maxSignalAge = maxSignalAge;
  }

  /**
   * @return the number of earlier versions kept
   */
  public int getMaxHistory() {
    return maxHistory;
  }

  public void setMaxHistory(final int maxHistory) {
    this.maxHistory = maxHistory;
  }

  public Map<String, String> getOptions() {
    // Returns the live map, so changes made through it change the model.
    return options;
  }

  public void setOptions(final Map<String, String> options) {
    this.options = options;
  }

  public void setOption(final String key, final String value) {
    options.put(key, value);
  }

  /**
   * @return the signal types learned from, or null for all
   */
  public Set<String> getSignalTypes() {
    return signalTypes;
  }

  public void setSignalTypes(final Set<String> signalTypes) {
    this.signalTypes = signalTypes;
  }

  /**
   * @return the only features a learned model may weigh, or null for all
   */
  public Set<String> getFeatureWhitelist() {
    return featureWhitelist;
  }

  public void setFeatureWhitelist(final Set<String> featureWhitelist) {
    this.featureWhitelist = featureWhitelist;
  }

  /**
   * @return the features a learned model may not weigh, or null for none
   */
  public Set<String> getFeatureBlacklist() {
    return featureBlacklist;
  }

  public void setFeatureBlacklist(final Set<String> featureBlacklist) {
    this.featureBlacklist = featureBlacklist;
  }

  /**
   * @return the weight of each feature by feature name
   */
  public Map<String, Float> getWeights() {
    return weights;
  }

  public void setWeights(final Map<String, Float> weights) {
    // The given map is kept as is, not copied; addWeight and iteration use it afterwards.
    this.weights = weights;
  }

  /**
   * Sets the weight of a feature, replacing any weight it had.
   */
  public void addWeight(final String feature, final float weight) {
    // Replacing the weight of a feature already present keeps its place in the iteration order.
    weights.put(feature, weight);
  }

  @Override
  public Iterator<FeatureWeight> iterator() {
    // The returned iterator does not override remove, so calling it throws
    // UnsupportedOperationException.
    final Iterator<Map.Entry<String, Float>> it = weights.entrySet().iterator();
    return new Iterator<FeatureWeight>() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public FeatureWeight next() {
        final Map.Entry<String, Float> e = it.next();
        // A new FeatureWeight is built on each call; a null weight in the map throws
        // NullPointerException when unboxed here.
        return new FeatureWeight(e.getKey(), e.getValue());
      }
    };
  }

  @Override
  public int hashCode() {
    // Only version, name and weights are hashed; equals compares all of them, so equal models hash
    // alike.
    return ObjectUtils.hashCode(ObjectUtils.hashCode(Long.hashCode(version), name), weights);
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof RelevancyModel)) {
      return false;
    }
    final RelevancyModel o = (RelevancyModel) obj;
    // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, unlike ==.
    return ObjectUtils.equals(name, o.name) && source == o.source && version == o.version
        && lastModified == o.lastModified && Double.compare(accuracy, o.accuracy) == 0
        && Double.compare(publishThreshold, o.publishThreshold) == 0 && maxSignalAge == o.maxSignalAge
        && maxHistory == o.maxHistory && ObjectUtils.equals(options, o.options)
        && ObjectUtils.equals(signalTypes, o.signalTypes) && ObjectUtils.equals(featureWhitelist, o.featureWhitelist)
        && ObjectUtils.equals(featureBlacklist, o.featureBlacklist) && ObjectUtils.equals(weights, o.weights);
  }

  @Override
  public String toString() {
    // The other settings and the options are left out.
    return "RelevancyModel[" + name + " v" + version + ", " + source + ", weights=" + weights + "]";
  }
}
