package com.bradato.sdk.esb;

import com.bradato.sdk.util.BaseTypesMap;

import java.util.Map;

/**
 * The named properties a {@link PlatformMessage} carries besides its body. The typed getters
 * convert the stored value through its string form and give the default when the key is absent
 * or its value null.
 */
public class MessageMetadata extends BaseTypesMap<String, Object> {

  private static final long serialVersionUID = -5519580946133598186L;

  public MessageMetadata() {
  }

  public MessageMetadata(final Map<String, Object> map) {
    super(map);
  }

  public Object getProperty(final String key) {
    return get(key);
  }

  public void setProperty(final String key, final Object value) {
    put(key, value);
  }

  public String getProperty(final String key, final String defaultVal) {
    final Object o = get(key);
    // Any stored type goes through String.valueOf, so a stored Long 5 becomes "5".
    return o == null ? defaultVal : String.valueOf(o);
  }

  /**
   * @return true only for a value whose text is "true" (case ignored)
   */
  public boolean getProperty(final String key, final boolean defaultVal) {
    // Any text other than "true" gives false, so a stored "yes" gives false even when the default
    // is true.
    return Boolean.parseBoolean(getProperty(key, String.valueOf(defaultVal)));
  }

  /**
   * @throws NumberFormatException when the value is no number
   */
  public int getProperty(final String key, final int defaultVal) {
    // The default goes through text too; a stored long beyond the int range, or "abc", throws.
    return Integer.parseInt(getProperty(key, String.valueOf(defaultVal)));
  }

  /**
   * @throws NumberFormatException when the value is no number
   */
  public long getProperty(final String key, final long defaultVal) {
    return Long.parseLong(getProperty(key, String.valueOf(defaultVal)));
  }
}
