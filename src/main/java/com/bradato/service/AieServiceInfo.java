package com.bradato.service;

import com.bradato.platform.util.ReflectionUtils;
import com.bradato.sdk.client.StickyClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * The payload of a registered service instance, stored in ZooKeeper as JSON through its bean
 * properties. Every class it names must be on the classpath of each consumer, or the instance
 * cannot be read back.
 */
public class AieServiceInfo {

  /**
   * Each getter and setter pair is a JSON property. Renaming or dropping one breaks reading
   * payloads that other JVMs wrote.
   */
  private UUID jvmId;
  private String nodeName;
  private String description;
  private Class<?> localClass;
  @SuppressWarnings("rawtypes")
  private Class<? extends RemoteClientApiFactory> customFactory;
  /**
   * Starts empty so the add methods work without a setter call. After a null is set,
   * addRecreationPredicate throws NullPointerException.
   */
  private List<Class<? extends Predicate<Throwable>>> recreationPredicates = new ArrayList<>();
  /**
   * Starts empty, like recreationPredicates. After a null is set, addRequiredParams throws
   * NullPointerException.
   */
  private List<Class<?>> requiredParams = new ArrayList<>();
  private Map<String, String> factoryParams;

  /**
   * Tells whether proxies for the API look the service up again on every call, which is the case
   * for APIs marked StickyClient.
   *
   * @param api the API type
   * @return true if every call fetches the service afresh
   */
  public static boolean isAlwaysCreate(Class<?> api) {
    return ReflectionUtils.isAnnotationPresent(api, StickyClient.class);
  }

  /**
   * @return the id of the JVM that registered the service
   */
  public UUID getJvmId() {
    return jvmId;
  }

  public void setJvmId(UUID jvmId) {
    this.jvmId = jvmId;
  }

  /**
   * @return the platform node that registered the service
   */
  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the implementation class callers in the registering JVM create directly, or null
   */
  public Class<?> getLocalClass() {
    return localClass;
  }

  public void setLocalClass(Class<?> localClass) {
    this.localClass = localClass;
  }

  /**
   * @return the factory that creates clients for callers, or null
   */
  @SuppressWarnings("rawtypes")
  public Class<? extends RemoteClientApiFactory> getCustomFactory() {
    return customFactory;
  }

  @SuppressWarnings("rawtypes")
  public void setCustomFactory(Class<? extends RemoteClientApiFactory> customFactory) {
    this.customFactory = customFactory;
  }

  /**
   * @return the predicates telling the failures after which a client is fetched again
   */
  public List<Class<? extends Predicate<Throwable>>> getRecreationPredicates() {
    // This is the live list, not a copy: changes made through it change the payload.
    return recreationPredicates;
  }

  public void setRecreationPredicates(List<Class<? extends Predicate<Throwable>>> recreationPredicates) {
    this.recreationPredicates = recreationPredicates;
  }

  /**
   * Duplicates are kept, and each entry is instantiated separately when predicates are created.
   */
  public void addRecreationPredicate(Class<? extends Predicate<Throwable>> predicate) {
    recreationPredicates.add(predicate);
  }

  /**
   * @return the parameter types a caller must have set with ServiceFactory.setFactoryParams
   */
  public List<Class<?>> getRequiredParams() {
    // This is the live list, not a copy.
    return requiredParams;
  }

  public void setRequiredParams(List<Class<?>> requiredParams) {
    this.requiredParams = requiredParams;
  }

  /**
   * Duplicates are kept.
   */
  public void addRequiredParams(Class<?> paramType) {
    requiredParams.add(paramType);
  }

  /**
   * @return the parameters handed to the custom factory, or null
   */
  public Map<String, String> getFactoryParams() {
    return factoryParams;
  }

  public void setFactoryParams(Map<String, String> factoryParams) {
    this.factoryParams = factoryParams;
  }
}
