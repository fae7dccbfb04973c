package com.bradato.sdk.esb;

import com.bradato.sdk.error.PlatformError;
import com.bradato.util.BradatoLogger;
import com.bradato.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Tracks the concurrency constraints per message domain.
 */
public final class MessageDomainManager {

  private static String DOMAIN_METADATA_KEY = "aie.domain";

  private static final BradatoLogger log = BradatoLogger.getLogger(MessageDomainManager.class);
  
  public static final MessageDomainManager instance = new MessageDomainManager();
  
  private final Map<String, Map<String, Semaphore>> domainComponentMap = new HashMap<String, Map<String, Semaphore>>();
  private final Map<String, MessageDomain> domainConfigMap = new HashMap<String, MessageDomain>();


  private MessageDomainManager() {
    
  }
  
  /**
   * Clears out any tracking.
   */
  public void clear() {
    // Only the semaphores are dropped. Domain configurations stay, so messageDomainMaximum still
    // answers for known domains.
    domainComponentMap.clear();
  }
  
  public void createDomainSemaphore(MessageDomain md, String componentName) {
    // The first MessageDomain registered under a name wins. Later ones with the same name never
    // replace its configuration.
    if (!this.domainConfigMap.containsKey(md.getName())) {
      this.domainConfigMap.put(md.getName(), md);
    }
    MaxMessagesInFlight maxInFlight = md.getMaxMessagesInFlight();
    // A per-component value below -1 creates no semaphore, so acquire and release do nothing for
    // that component. -1 means unbounded (Integer.MAX_VALUE permits). 0 gives a semaphore with no
    // permits, so every acquire blocks until a release.
    if (maxInFlight.getPerComponent() >= -1) {
      Map<String, Semaphore> domainPermits =  this.domainComponentMap.get(md.getName());
      if (domainPermits == null) {
        domainPermits = new HashMap<String, Semaphore>();
        this.domainComponentMap.put(md.getName(),domainPermits);
      }
      Semaphore sem = domainPermits.get(componentName);
      // An existing semaphore is kept, so registering again neither resets its permits nor changes
      // its limit.
      if ( sem == null) {
        int domainMax = maxInFlight.getPerComponent();
        if (domainMax == -1) {
          domainMax = Integer.MAX_VALUE;
        }
        sem = new Semaphore(domainMax);
        domainPermits.put(componentName, sem);
      }
      
    } 
  }
      
  public String transformForDomain(PlatformMessage msg, String uri) {
    String domain = getMessageDomain(msg);
    if (domain == null) {
      return uri;
    } else {
      return addDomainSuffix(domain, uri);
    }
  }
  
  public String addDomainSuffix(String domain, String uri) {
    if (domain != null) {
      int idx;
      if(uri.startsWith("node://")) {  //need to insert before the trailing @ if there's a node string!
        idx = uri.indexOf("@");
        if (idx >= 0) {
          if (!hasDomain(domain, uri, idx)) {
            return uri.replaceFirst("@", "--"+domain+"@");
          } else {
            return uri;
          }
        } 
      }
      // Next the domain is inserted before the first '?': "x?y" becomes "x--d?y". Otherwise it is
      // appended. hasDomain looks at the text before that point, so calling this again adds
      // nothing.
      idx = uri.indexOf("?");
      if (idx >= 0) {
        if (!this.hasDomain(domain, uri, idx)) {
          return uri.replaceFirst("\\?", "--"+domain+"?");
        } else {
          return uri;
        }
      } 
      if (!this.hasDomain(domain, uri, -1)) {
        return uri+"--"+domain;
      }
      return uri;
    }
    return uri;
  }
  
  private boolean hasDomain(String domain, String uri, int idx) {
    if (idx == -1) {
      return StringUtils.endsWith(uri, "--"+domain);
    } 
    return StringUtils.endsWith(StringUtils.substring(uri, 0, idx), "--"+domain);
  }

  public String getMessageDomain(PlatformMessage msg) {
    String res = (String)msg.getMetadata().getProperty(DOMAIN_METADATA_KEY);
    if (StringUtils.isBlank(res))
      return null;
    return res;
  }

  public void setMessageDomain(PlatformMessage msg, String domain) {
    if (domain == null) {
      msg.getMetadata().remove(DOMAIN_METADATA_KEY);
    } else {
      msg.getMetadata().put(DOMAIN_METADATA_KEY, domain);  
    }
  }

  public int messageDomainMaximum(String domain) {
    // Unlike createDomainSemaphore, any negative value counts as unbounded here. An unregistered
    // domain makes get return null, and this line throws NullPointerException.
    int res = this.domainConfigMap.get(domain).getMaxMessagesInFlight().getPerComponent();
    if (res < 0) {
      res = Integer.MAX_VALUE;
    }
    return res;
  }
  
  /**
   * Splits the message domain from the uri.
   * @param uri the uri to parse
   * @return a 2-element string array containing [domain?, uri]
   */
  public String[] parseUri(String uri) {
    String[] res = new String[2];  
    // "x--d" gives [d, x], and "x" gives [null, x]. Beyond the second part, anything after a
    // further "--" is dropped.
    String[] parsed = uri.split("--");
    if (parsed.length == 1) {
      res[1] = parsed[0];
    } else {
      res[0] = parsed[1];
      res[1] = parsed[0];
    }
    return res;
  }
  
  private Semaphore findSemaphore(String componentName, String domain) {
    Map<String, Semaphore> componentMap = this.domainComponentMap.get(domain);
    if (componentMap != null) {
      return componentMap.get(componentName);
    }
    return null;
  }
  
  /**
   * Blocks until a permit is acquired for the specified component and domain.
   * @param componentName the text name of the receiving component
   * @param domain the domain of the message being transmitted
   */
  public void acquire(String componentName, String domain) {
    // With no semaphore registered, this does nothing. If interrupted, the error is logged and the
    // method returns without having taken a permit, with the thread's interrupt flag set again.
    Semaphore sem = findSemaphore(componentName, domain);
    if (sem != null) {
      try {
        sem.acquire();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        log.error(
                PlatformError.INTERRUPTED_ERROR,
                e,
                "Interrupted while waiting to acquire message domain semaphore for component[%s] and domain[%s]",
                componentName, domain);
      }
    }
  }
  
  /**
   * Release an acquired permit.
   * @param componentName the text name of the receiving component
   * @param domain the domain of the message being transmitted
   */
  public void release(String componentName, String domain) {
    Semaphore sem = findSemaphore(componentName, domain);
    if (sem != null) {
      sem.release();
    }    
  }
}
