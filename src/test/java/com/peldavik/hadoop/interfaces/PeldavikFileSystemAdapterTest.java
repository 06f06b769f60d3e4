/*
 * Drives PeldavikFileSystemAdapter through Hadoop's FileSystem API with the mountpoint backend,
 * whose files land in a temporary folder that the tests then inspect directly with java.io.
 * mountVolume uses FileSystem.newInstance, which builds a new adapter outside the cache. The last
 * test uses FileSystem.get, which goes through the cache. The cases cover data operations,
 * metadata calls forwarded to the backend, what close does to the backend, and whether a closed
 * cached adapter is replaced.
 */
package com.peldavik.hadoop.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The FileSystem jobs, as a user's program reaches them, on the mountpoint stand-in. */
public class PeldavikFileSystemAdapterTest {
  @Rule
  public TemporaryFolder mount = new TemporaryFolder();

  private Configuration conf(String backend) {
    Configuration conf = new Configuration();
    conf.set("fs.peldavik.impl", PeldavikFileSystemAdapter.class.getName());
    conf.set("com.peldavik.hadoop.backend", backend);
    conf.set("com.peldavik.hadoop.lib.path", "target/peldavik-lib");
    conf.set("com.peldavik.hadoop.stub.mount.dir", mount.getRoot().getPath());
    return conf;
  }

  private FileSystem mountVolume() throws IOException {
    return FileSystem.newInstance(URI.create("peldavik://vol/"), conf("mountpoint"));
  }

  private static void write(FileSystem fs, Path file, String text) throws IOException {
    try (FSDataOutputStream out = fs.create(file)) {
      out.writeBytes(text);
    }
  }

  private static String read(FileSystem fs, Path file) throws IOException {
    try (FSDataInputStream in = fs.open(file)) {
      // readFullyToByteArray reads to the end of the stream, so the whole file comes back whatever
      // its length.
      return new String(IOUtils.readFullyToByteArray(in), "UTF-8");
    }
  }

  @Test
  public void writesReadsListsRenamesAndDeletesFiles() throws Exception {
    try (FileSystem fs = mountVolume()) {
      Path dir = new Path("peldavik://vol/dir");
      assertTrue(fs.mkdirs(dir));
      write(fs, new Path(dir, "a"), "alpha");
      write(fs, new Path(dir, "b"), "beta");
      // append adds to the end of b, so the later read gives beta!.
      try (FSDataOutputStream out = fs.append(new Path(dir, "b"))) {
        out.writeBytes("!");
      }
      assertEquals("alpha", read(fs, new Path(dir, "a")));
      assertEquals("beta!", read(fs, new Path(dir, "b")));

      FileStatus[] listed = fs.listStatus(dir);
      // listStatus promises no order, so the two paths are sorted before comparing; the indexes
      // assume exactly two entries.
      String[] paths = {listed[0].getPath().toString(), listed[1].getPath().toString()};
      Arrays.sort(paths);
      // The listed paths come back qualified with the peldavik scheme and volume, not as local
      // paths.
      assertEquals("[peldavik://vol/dir/a, peldavik://vol/dir/b]", Arrays.toString(paths));

      assertTrue(fs.rename(new Path(dir, "a"), new Path(dir, "c")));
      assertTrue(fs.delete(new Path(dir, "b"), false));
      // After a is renamed to c and b is deleted, the local directory must hold only c, still
      // carrying a's text.
      File local = new File(mount.getRoot(), "dir");
      assertEquals("[c]", Arrays.toString(local.list()));
      assertEquals("alpha", new String(Files.readAllBytes(new File(local, "c").toPath()), "UTF-8"));
    }
  }

  @Test
  public void forwardsPermissionTimesAndOwnerToTheBackend() throws Exception {
    try (FileSystem fs = mountVolume()) {
      Path file = new Path("peldavik://vol/file");
      write(fs, file, "x");
      // Octal 0640 gives the owner read and write, the group read, and others nothing, which
      // prints as rw-r-----.
      fs.setPermission(file, new FsPermission((short) 0640));
      // An access time of -1 leaves the access time unchanged under Hadoop's setTimes contract, so
      // only the modification time is set.
      fs.setTimes(file, 1000000000000L, -1);
      FileStatus status = fs.getFileStatus(file);
      assertEquals("rw-r-----", status.getPermission().toString());
      assertEquals(1000000000000L, status.getModificationTime());
      try {
        // A null group leaves the group as it is, so only the unknown user can make this call
        // throw IOException.
        fs.setOwner(file, "no-such-peldavik-user", null);
        fail("the backend's refusal did not come back");
      } catch (IOException expected) {
        // chown refused the user, as the backend answered
      }
    }
  }

  @Test
  public void closeClosesTheBackend() throws Exception {
    FileSystem fs = mountVolume();
    Path file = new Path("peldavik://vol/temporary");
    write(fs, file, "x");
    // deleteOnExit only marks the path; the file must be gone once close returns.
    fs.deleteOnExit(file);
    fs.close();
    // The backend deletes the files marked for deletion when it is closed.
    assertFalse(new File(mount.getRoot(), "temporary").exists());
  }

  @Test
  public void closeLeavesTheCacheAndLaterAdaptersWorking() throws Exception {
    // FileSystem.get caches by scheme, authority and user, not by configuration, so the JNI get
    // below would receive this same adapter if close did not remove it from the cache.
    FileSystem closed = FileSystem.get(URI.create("peldavik://vol/"), conf("mountpoint"));
    closed.close();
    // The next adapter must be a new one, and load the other backend through the shared loader.
    try (FileSystem jni = FileSystem.get(URI.create("peldavik://vol/"), conf("JNI"))) {
      assertNotSame(closed, jni);
      assertTrue(jni.mkdirs(new Path("peldavik://vol/after")));
    }
    // Both configurations name the same mount folder, so the directory made through the JNI
    // backend appears there too.
    assertTrue(new File(mount.getRoot(), "after").isDirectory());
  }
}
