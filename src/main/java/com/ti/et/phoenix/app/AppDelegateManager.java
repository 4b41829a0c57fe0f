package com.ti.et.phoenix.app;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the program's app delegates by name, such as the "nspire" document workspace.
 */
public class AppDelegateManager {

  /**
   * ConcurrentHashMap allows registering and reading from different threads. It rejects null names
   * and null delegates.
   */
  private final Map<String, Object> delegates = new ConcurrentHashMap<>();

  /**
   * Register a delegate.
   * @param name delegate name
   * @param delegate the delegate
   */
  public void registerDelegate(String name, Object delegate) {
    // A second registration under the same name replaces the first.
    delegates.put(name, delegate);
  }

  /**
   * Retrieve a delegate by name.
   * @param name delegate name
   * @return the delegate, or null when none is registered under the name
   */
  public Object getDelegate(String name) {
    return delegates.get(name);
  }
}
