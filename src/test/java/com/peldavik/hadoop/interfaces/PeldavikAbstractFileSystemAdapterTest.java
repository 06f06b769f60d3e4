/*
 * Runs one file through the whole FileContext life cycle on a volume whose backing directory is a
 * fresh temporary folder, so each run starts from an empty volume. The steps depend on their
 * order: the directory is made before the file is created in it, and the file is read back and
 * listed before it is renamed and then deleted.
 */
package com.peldavik.hadoop.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.util.EnumSet;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.CreateFlag;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileContext;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.Options.Rename;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.fs.permission.FsPermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The FileContext job, through PeldavikAbstractFileSystemAdapter, on the mountpoint stand-in. */
public class PeldavikAbstractFileSystemAdapterTest {
  @Rule
  public TemporaryFolder mount = new TemporaryFolder();

  @Test
  public void createsReadsListsRenamesAndDeletesThroughFileContext() throws Exception {
    Configuration conf = new Configuration();
    // FileContext finds the class behind a scheme through the fs.AbstractFileSystem.<scheme>.impl
    // key, so without this setting the peldavik URI would have no implementation.
    conf.set("fs.AbstractFileSystem.peldavik.impl",
        PeldavikAbstractFileSystemAdapter.class.getName());
    conf.set("com.peldavik.hadoop.backend", "mountpoint");
    conf.set("com.peldavik.hadoop.lib.path", "target/peldavik-lib");
    conf.set("com.peldavik.hadoop.stub.mount.dir", mount.getRoot().getPath());
    FileContext fc = FileContext.getFileContext(URI.create("peldavik://vol/"), conf);

    Path dir = new Path("peldavik://vol/dir");
    // With createParent true, mkdir also makes any missing parent directories.
    fc.mkdir(dir, FsPermission.getDirDefault(), true);
    Path file = new Path(dir, "a");
    try (FSDataOutputStream out = fc.create(file, EnumSet.of(CreateFlag.CREATE))) {
      out.writeBytes("alpha");
    }
    try (FSDataInputStream in = fc.open(file)) {
      byte[] bytes = new byte[5];
      in.readFully(bytes);
      assertEquals("alpha", new String(bytes, "UTF-8"));
    }
    RemoteIterator<FileStatus> listed = fc.listStatus(dir);
    // The directory holds exactly the one file, so the first status is that file and there is no
    // second.
    assertEquals(file, listed.next().getPath());
    assertFalse(listed.hasNext());

    Path renamed = new Path(dir, "b");
    // Rename.NONE makes the rename fail rather than overwrite if b already exists; here b does not
    // exist.
    fc.rename(file, renamed, Rename.NONE);
    assertTrue(fc.util().exists(renamed));
    assertTrue(fc.delete(renamed, false));
    assertFalse(fc.util().exists(renamed));
  }
}
