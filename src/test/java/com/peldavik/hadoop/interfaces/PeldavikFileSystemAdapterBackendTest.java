/*
 * Each case builds a fresh configuration, creates an adapter directly and calls initialize, so
 * only initialize's own checks are exercised and the FileSystem cache plays no part.
 * assertInitializeFails expects an IOException whose message contains the given text. backendOf
 * reads the adapter's private peldavikFileSystem field by reflection to learn which backend class
 * was loaded.
 */
package com.peldavik.hadoop.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;

/** How initialize picks the jar directory and the backend, and the mistakes it reports. */
public class PeldavikFileSystemAdapterBackendTest {
  private static final String LIB = "target/peldavik-lib";

  private static PeldavikFileSystemAdapter initialize(String backend, String lib)
      throws IOException {
    Configuration conf = new Configuration();
    if (backend != null) {
      conf.set("com.peldavik.hadoop.backend", backend);
    }
    conf.set("com.peldavik.hadoop.lib.path", lib);
    // Every case shares this fixed mount directory under target.
    conf.set("com.peldavik.hadoop.stub.mount.dir", "target/peldavik-backend-test");
    PeldavikFileSystemAdapter adapter = new PeldavikFileSystemAdapter();
    adapter.initialize(URI.create("peldavik://vol/"), conf);
    return adapter;
  }

  private static void assertInitializeFails(String backend, String lib, String message) {
    try {
      initialize(backend, lib);
      fail("initialize accepted backend " + backend + " from " + lib);
    } catch (IOException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(message));
    }
  }

  private static String backendOf(String backend) throws Exception {
    Field field = PeldavikFileSystemAdapter.class.getDeclaredField("peldavikFileSystem");
    field.setAccessible(true);
    // getClass on the object held in the field gives the name of the class that the chosen backend
    // setting resolved to.
    return field.get(initialize(backend, LIB)).getClass().getName();
  }

  @Test
  public void checksTheSettingsAndMatchesTheBackendInAnyCase() throws Exception {
    // A backend that is not set reaches the check as null and appears as the word null in the
    // message.
    assertInitializeFails(null, LIB, "null is not a valid Peldavik Client type");
    assertInitializeFails("native", LIB,
        "Please configure com.peldavik.hadoop.backend with either JNI or mountpoint");
    // The class loader is built once per JVM, so the missing directory goes before a good one.
    assertInitializeFails("JNI", "target/no-such-directory",
        "Cannot access Peldavik hadoop jars path: target/no-such-directory");
    // Both jni and MountPoint are accepted, so the backend name is matched without regard to
    // letter case.
    assertEquals("com.peldavik.hadoop.jni.PeldavikJniFileSystem", backendOf("jni"));
    assertEquals("com.peldavik.hadoop.PeldavikFileSystem", backendOf("MountPoint"));
  }
}
