/*
 * Builds the loader over two locations: this test's own classes and the jar that holds Hadoop's
 * FileSystem. The test class is defined afresh by the new loader, and a second request returns
 * that same Class. FileSystem still resolves to the parent's class even though its jar is on the
 * loader's path. JUnit's Test is in neither location, so it comes from the parent.
 */
package com.peldavik.hadoop.interfaces;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.net.URL;

import org.apache.hadoop.fs.FileSystem;
import org.junit.Test;

public class PeldavikChildFirstURLClassLoaderTest {

  @Test
  public void takesClassesFromItsJarsFirstButHadoopsFromTheParent() throws Exception {
    URL testClasses = getClass().getProtectionDomain().getCodeSource().getLocation();
    URL hadoopJar = FileSystem.class.getProtectionDomain().getCodeSource().getLocation();
    try (PeldavikChildFirstURLClassLoader loader =
        new PeldavikChildFirstURLClassLoader(new URL[] {testClasses, hadoopJar})) {
      Class<?> own = loader.loadClass(getClass().getName(), true);
      assertNotSame(getClass(), own);
      assertSame(loader, own.getClassLoader());
      assertSame(own, loader.loadClass(getClass().getName(), true));
      assertSame(FileSystem.class, loader.loadClass(FileSystem.class.getName(), true));
      assertSame(Test.class, loader.loadClass(Test.class.getName(), true));
    }
  }
}
