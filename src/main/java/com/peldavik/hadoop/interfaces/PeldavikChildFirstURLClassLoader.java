package com.peldavik.hadoop.interfaces;

import java.net.URL;

import org.apache.hadoop.util.ApplicationClassLoader;

/**
 * Loads the Peldavik implementation from its own jars before the parent, the loader that loaded
 * this adapter. Hadoop's classes and the JDK's (Hadoop's default system classes) always come from
 * the parent, so the loaded file system extends the same FileSystem class as the adapter.
 */
public class PeldavikChildFirstURLClassLoader extends ApplicationClassLoader {

  public PeldavikChildFirstURLClassLoader(URL[] urls) {
    // The parent is the loader of this adapter class, not the thread's context loader; null system
    // classes make ApplicationClassLoader use its default list.
    super(urls, PeldavikChildFirstURLClassLoader.class.getClassLoader(), null);
  }

  /** Overridden so that the adapter, in this package, may call it. */
  @Override
  protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
    return super.loadClass(name, resolve);
  }
}
