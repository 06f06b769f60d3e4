/*
 * Adapts a Peldavik file system implementation to Hadoop's FileSystem API. initialize picks a jar
 * directory and builds one class loader over every file found beneath it. It then loads the
 * backend class named in the configuration, constructs it reflectively and initializes it with the
 * same URI and configuration. Most other overrides pass their arguments to that delegate and
 * return its result unchanged; close also runs the base-class close, and create(Path,
 * Progressable) goes through the base class. The class loader is static and shared by all adapter
 * instances in the JVM, while each adapter holds its own delegate, so initialize must succeed
 * before any other call.
 */
package com.peldavik.hadoop.interfaces;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.BlockLocation;
import org.apache.hadoop.fs.CreateFlag;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileAlreadyExistsException;
import org.apache.hadoop.fs.FileChecksum;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FsStatus;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Options;
import org.apache.hadoop.fs.ParentNotDirectoryException;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.apache.hadoop.fs.PathHandle;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.fs.UnsupportedFileSystemException;
import org.apache.hadoop.fs.XAttrSetFlag;
import org.apache.hadoop.fs.permission.AclEntry;
import org.apache.hadoop.fs.permission.AclStatus;
import org.apache.hadoop.fs.permission.FsAction;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.security.AccessControlException;
import org.apache.hadoop.util.Progressable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hadoop FileSystem that forwards every call to a Peldavik implementation loaded at runtime from a
 * separate jar directory. The implementation is chosen by the backend setting, and all operations
 * require initialize to have succeeded first.
 */
public class PeldavikFileSystemAdapter extends FileSystem {
  // Configuration variable to specify custom path to load the Peldavik hadoop jars from
  // defaults to "/opt/peldavik/hadoop"
  private static final String PELDAVIK_LIB = "com.peldavik.hadoop.lib.path";
  /**
   * Configuration key naming the backend; initialize accepts only the values of JNI_CLIENT_TYPE or
   * MOUNTPOINT_CLIENT_TYPE and throws for anything else, including an unset key.
   */
  private static final String PELDAVIK_CLIENT_TYPE = "com.peldavik.hadoop.backend";
  private static final String DEFAULT_PELDAVIK_HADOOP_PATH = "/opt/peldavik/hadoop";
  /**
   * Environment variable consulted only when the configuration key is unset or empty; an empty
   * value here also falls through to the default path.
   */
  private static final String PELDAVIK_HADOOP_HOME_ENVIRONMENT_KEY = "PELDAVIK_HADOOP_HOME";
  private static final String JNI_CLIENT_TYPE = "JNI";
  /**
   * Loaded by name through the Peldavik class loader, not from this adapter's own classpath; if no
   * file under the jar directory provides it, initialize fails with an IOException wrapping
   * ClassNotFoundException.
   */
  private static final String JNI_FS_CLASS = "com.peldavik.hadoop.jni.PeldavikJniFileSystem";

  private static final String MOUNTPOINT_CLIENT_TYPE = "mountpoint";

  /**
   * Backend class used when the backend setting is mountpoint, loaded the same way as the JNI
   * class.
   */
  private static final String MOUNTPOINT_FS_CLASS = "com.peldavik.hadoop.PeldavikFileSystem";
  private static final Logger LOGGER = LoggerFactory.getLogger(PeldavikFileSystemAdapter.class);

  /**
   * Per-instance delegate that receives the forwarded calls; it is null until
   * initializePeldavikFileSystem constructs it, so a method called before that throws
   * NullPointerException.
   */
  private FileSystem peldavikFileSystem;
  /**
   * Built once, from the jar path of the first initialize whose directory scan succeeds; later
   * adapters reuse it even if they configure a different path, and only the backend class name
   * still varies per instance.
   */
  private static PeldavikChildFirstURLClassLoader peldavikClassLoader;

  /**
   * Collects URLs for every regular file under rootPath, descending into subdirectories; files are
   * not filtered by extension. For example, a root holding a.jar and lib/b.jar yields two URLs, in
   * whatever order listFiles returns entries, which File does not guarantee.
   */
  private ArrayList<URL> readJARPathsFrom(File rootPath) throws MalformedURLException, IOException {
    ArrayList<URL> paths = new ArrayList<URL>();

    File[] children = rootPath.listFiles();
    // listFiles returns null when rootPath does not exist, is not a directory or cannot be read;
    // this turns that into an IOException, including for an unreadable subdirectory reached by
    // recursion. An empty directory gives an empty array and simply adds nothing.
    if (children == null) {
      throw new IOException("Cannot access Peldavik hadoop jars path: " + rootPath);
    }

    for (File child : children) {
      // isDirectory follows symbolic links, so a linked directory's contents are collected as
      // well.
      if (child.isDirectory()) {
        paths.addAll(readJARPathsFrom(child));
      } else {
        // toURI yields an absolute file: URI that toURL converts; a MalformedURLException here
        // propagates to the caller, which wraps it.
        paths.add(child.toURI().toURL());
      }
    }
    return paths;
  }

  /**
   * Loads fileSystemClassName through a child-first class loader over the jars under
   * peldavikHadoopPath, then instantiates it with its no-argument constructor.
   */
  private void initializePeldavikFileSystem(String peldavikHadoopPath, String fileSystemClassName)
      throws IOException {
    try {
      // Locking on the class object makes the null check and the assignment atomic across threads
      // and instances, so concurrent first initializations build only one loader.
      synchronized (PeldavikFileSystemAdapter.class) {
        // If readJARPathsFrom throws, the field stays null and the next initialize repeats the
        // scan; once it is set, peldavikHadoopPath is no longer read.
        if (peldavikClassLoader == null) {
          LOGGER.info("Loading Peldavik Hadoop jars from path: {}", peldavikHadoopPath);
          // A directory with no files still produces a loader over zero URLs; the missing backend
          // class then surfaces as ClassNotFoundException below.
          ArrayList<URL> JARPaths = readJARPathsFrom(new File(peldavikHadoopPath));
          peldavikClassLoader =
              new PeldavikChildFirstURLClassLoader(JARPaths.toArray(new URL[JARPaths.size()]));
        }
      }
    } catch (MalformedURLException e) {
      // IOExceptions from the scan pass through unwrapped; only MalformedURLException needs
      // wrapping to fit this method's signature.
      throw new IOException(e);
    }
    Class<?> peldavikFileSystemClass = null;
    try {
      // The second argument asks for the class to be resolved (linked) as it is loaded, following
      // ClassLoader.loadClass(String, boolean).
      peldavikFileSystemClass = peldavikClassLoader.loadClass(fileSystemClassName, true);
    } catch (ClassNotFoundException e) {
      throw new IOException(e);
    }
    try {
      // The backend needs a no-argument constructor; it is only constructed here, and initialize
      // calls its initialize afterwards. Every listed reflection failure, including an exception
      // thrown by the constructor itself (InvocationTargetException), becomes an IOException.
      peldavikFileSystem =
          (FileSystem) peldavikFileSystemClass.getDeclaredConstructor().newInstance();
      LOGGER.info("Initialized Peldavik hadoop file system of type {}", fileSystemClassName);
    } catch (IllegalArgumentException | InvocationTargetException | NoSuchMethodException
        | SecurityException | InstantiationException | IllegalAccessException e) {
      // The shared loader stays open: other adapter instances and later calls still load from it.
      throw new IOException(e);
    }
  }

  /**
   * Picks the jar directory from the first non-empty source: the configuration key, then the
   * PELDAVIK_HADOOP_HOME environment variable, then /opt/peldavik/hadoop. It then loads the backend
   * named by com.peldavik.hadoop.backend, which must be "JNI" or "mountpoint", matched
   * case-insensitively.
   */
  @Override
  public void initialize(URI theUri, Configuration conf) throws IOException {
    // Storing conf on the adapter itself lets base-class code that reads getConf, such as
    // super.create, work independently of the delegate.
    setConf(conf);
    // Example: with this key set to an empty string and PELDAVIK_HADOOP_HOME unset, both checks
    // below fail and /opt/peldavik/hadoop is used; with the key set to /data/peldavik, neither
    // fallback runs.
    String peldavikHadoopPath = conf.get(PELDAVIK_LIB);
    if (peldavikHadoopPath == null || peldavikHadoopPath.isEmpty()) {
      peldavikHadoopPath = System.getenv(PELDAVIK_HADOOP_HOME_ENVIRONMENT_KEY);
    }

    if (peldavikHadoopPath == null || peldavikHadoopPath.isEmpty()) {
      peldavikHadoopPath = DEFAULT_PELDAVIK_HADOOP_PATH;
    }

    // Matching ignores case, so jni, Jni and MOUNTPOINT are all accepted; an unset key gives null,
    // reaches the else branch, and the message then begins with the word null.
    String peldavikClientType = conf.get(PELDAVIK_CLIENT_TYPE);
    if (peldavikClientType != null && peldavikClientType.equalsIgnoreCase(JNI_CLIENT_TYPE)) {
      initializePeldavikFileSystem(peldavikHadoopPath, JNI_FS_CLASS);
    } else if (peldavikClientType != null
        && peldavikClientType.equalsIgnoreCase(MOUNTPOINT_CLIENT_TYPE)) {
      initializePeldavikFileSystem(peldavikHadoopPath, MOUNTPOINT_FS_CLASS);
    } else {
      throw new IOException(peldavikClientType
          + " is not a valid Peldavik Client type. Please configure " + PELDAVIK_CLIENT_TYPE
          + " with either " + JNI_CLIENT_TYPE + " or " + MOUNTPOINT_CLIENT_TYPE);
    }
    // The delegate is initialized only after loading succeeds; any exception above leaves
    // peldavikFileSystem unset or uninitialized.
    peldavikFileSystem.initialize(theUri, conf);
  }

  /**
   * Whether append is supported at all is decided by the delegate; this adds no check.
   */
  @Override
  public FSDataOutputStream append(Path f, int bufferSize, Progressable progress)
      throws IOException {
    return peldavikFileSystem.append(f, bufferSize, progress);
  }

  /**
   * Permission, replication and block size are passed through as given, so all interpretation of
   * them happens in the delegate.
   */
  @Override
  public FSDataOutputStream create(Path f, FsPermission permission, boolean overwrite,
      int bufferSize, short replication, long blockSize, Progressable progress)
      throws IOException {
    return peldavikFileSystem.create(f, permission, overwrite, bufferSize, replication, blockSize,
        progress);
  }

  /**
   * Deprecated single-argument delete is forwarded as-is rather than mapped to delete(f, true), so
   * the delegate decides its recursion behavior.
   */
  @Override
  @Deprecated
  public boolean delete(Path f) throws IOException {
    return peldavikFileSystem.delete(f);
    }

  @Override
  public boolean delete(Path f, boolean recursive) throws IOException {
    return peldavikFileSystem.delete(f, recursive);
  }

  @Override
  public FileStatus getFileStatus(Path f) throws IOException {
    return peldavikFileSystem.getFileStatus(f);
  }

  @Override
  public URI getUri() {
    return peldavikFileSystem.getUri();
  }

  /**
   * The working directory lives only in the delegate; setWorkingDirectory below changes it there,
   * and relative paths in every forwarded call are resolved by the delegate against it.
   */
  @Override
  public Path getWorkingDirectory() {
    return peldavikFileSystem.getWorkingDirectory();
  }

  @Override
  public FileStatus[] listStatus(Path f) throws FileNotFoundException, IOException {
    return peldavikFileSystem.listStatus(f);
  }

  @Override
  public boolean mkdirs(Path f, FsPermission permission) throws IOException {
    return peldavikFileSystem.mkdirs(f, permission);
  }

  @Override
  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return peldavikFileSystem.open(f, bufferSize);
  }

  @Override
  public boolean rename(Path src, Path dst) throws IOException {
    return peldavikFileSystem.rename(src, dst);
  }

  @Override
  public void setWorkingDirectory(Path newDir) {
    peldavikFileSystem.setWorkingDirectory(newDir);
  }

  /**
   * Closes this adapter and its delegate. The shared class loader stays open for the other adapter
   * instances in the JVM.
   */
  @Override
  public void close() throws IOException {
    // The base close runs first for the adapter, then the delegate closes. Paths registered
    // through deleteOnExit are held by the delegate, so they are handled when the delegate closes
    // here.
    super.close();
    peldavikFileSystem.close();
  }

  @Override
  public String getScheme() {
    // Unlike the base class, which throws UnsupportedOperationException, this returns whatever
    // scheme the delegate reports.
    return peldavikFileSystem.getScheme();
  }

  /**
   * Block locations come from the delegate, so the data-locality hints Hadoop schedulers see are
   * whatever the Peldavik implementation reports.
   */
  @Override
  /** {@inheritDoc} */
  public BlockLocation[] getFileBlockLocations(FileStatus file, long start, long len)
      throws IOException {
        return peldavikFileSystem.getFileBlockLocations(file, start, len);
  }

  /**
   * The Path overload is forwarded directly instead of letting the base class look up the status
   * and call the FileStatus overload, so both overloads depend only on the delegate.
   */
  @Override
  /** {@inheritDoc} */
  public BlockLocation[] getFileBlockLocations(final Path p,
      final long start, final long len) throws IOException {
    return peldavikFileSystem.getFileBlockLocations(p,
        start, len);
  }

  @Override
  /** {@inheritDoc} */
  public Path resolvePath(final Path p) throws IOException {
    // Resolution, including any symlink handling, is done entirely by the delegate.
    return peldavikFileSystem.resolvePath(p);
  }

  @Override
  /** {@inheritDoc} */
  public FSDataInputStream open(final Path f) throws IOException {
    return peldavikFileSystem.open(f);
  }

  /**
   * The handle is passed through untouched; the adapter neither inspects nor converts it, so it
   * must be one the delegate understands.
   */
  @Override
  public FSDataInputStream open(PathHandle fd) throws IOException {
    return peldavikFileSystem.open(fd);
  }

  @Override
  public FSDataInputStream open(PathHandle fd, int bufferSize) throws IOException {
    return peldavikFileSystem.open(fd, bufferSize);
  }

  /**
   * Convenience create overloads are forwarded directly, so the delegate's own defaults for buffer
   * size, replication and block size apply instead of the base class's.
   */
  @Override
  /** {@inheritDoc} */
  public FSDataOutputStream create(final Path f) throws IOException {
      return peldavikFileSystem.create(f);
  }

  @Override
  public FSDataOutputStream create(final Path f, final boolean overwrite)
      throws IOException {
    return peldavikFileSystem.create(f, overwrite);
  }

  @Override
  public FSDataOutputStream create(final Path f, final Progressable progress)
      throws IOException {
    // Unlike its sibling overloads this goes through the base class, which calls overridable
    // methods such as getDefaultReplication, getDefaultBlockSize and the full create; those land
    // on this class's forwarding overrides, so the delegate still creates the file, while the
    // buffer size is read from the configuration stored by setConf.
    return super.create(f, progress); // calls create with overwrite=true and other defaults
  }

  @Override
  public FSDataOutputStream create(final Path f, final short replication)
      throws IOException {
    return peldavikFileSystem.create(f, replication);
  }

  @Override
  public FSDataOutputStream create(final Path f, final short replication,
      final Progressable progress) throws IOException {
    return peldavikFileSystem.create(f, replication, progress);
  }

  @Override
  public FSDataOutputStream create(final Path f, final boolean overwrite,
      final int bufferSize) throws IOException {
    return peldavikFileSystem.create(f, overwrite, bufferSize);
  }

  @Override
  public FSDataOutputStream create(final Path f, final boolean overwrite,
      final int bufferSize, final Progressable progress) throws IOException {
    return peldavikFileSystem.create(f, overwrite, bufferSize, progress);
  }

  @Override
  public FSDataOutputStream create(final Path f, final boolean overwrite,
      final int bufferSize, final short replication, final long blockSize)
      throws IOException {
    return peldavikFileSystem.create(f, overwrite, bufferSize, replication, blockSize);
  }

  @Override
  public FSDataOutputStream create(final Path f, final boolean overwrite,
      final int bufferSize, final short replication, final long blockSize,
      final Progressable progress) throws IOException {
    return peldavikFileSystem.create(f, overwrite, bufferSize, replication, blockSize, progress);

  }

  /**
   * The flag set, such as CREATE with OVERWRITE or APPEND, is passed through unchanged; checking
   * combinations is left to the delegate.
   */
  @Override
  public FSDataOutputStream create(Path f, FsPermission permission,
                                   EnumSet<CreateFlag> flags, int bufferSize, short replication,
                                   long blockSize, Progressable progress) throws IOException {
    return peldavikFileSystem.create(f, permission, flags, bufferSize, replication, blockSize, progress);
  }

  @Override
  public FSDataOutputStream create(Path f, FsPermission permission,
                                   EnumSet<CreateFlag> flags, int bufferSize, short replication,
                                   long blockSize, Progressable progress, Options.ChecksumOpt checksumOpt)
      throws IOException {
    // checksumOpt is handed on as given; a null value is not replaced with a default here.
    return peldavikFileSystem.create(f, permission, flags, bufferSize, replication, blockSize, progress, checksumOpt);
  }
  /**
   * Requiring the parent directory to exist is the contract of the non-recursive forms; the check
   * is made by the delegate, not here.
   */
  @Override
  /** {@inheritDoc} */
  public FSDataOutputStream createNonRecursive(final Path f,
      final boolean overwrite,
      final int bufferSize, final short replication, final long blockSize,
      final Progressable progress) throws IOException {
    return peldavikFileSystem.createNonRecursive(f, overwrite, bufferSize, replication, blockSize, progress);
  }

  @Override
  /** {@inheritDoc} */
  public FSDataOutputStream createNonRecursive(final Path f,
      final FsPermission permission, final boolean overwrite,
      final int bufferSize, final short replication, final long blockSize,
      final Progressable progress) throws IOException {
    return peldavikFileSystem.createNonRecursive(f, permission, overwrite,
        bufferSize, replication, blockSize, progress);
  }

  @Override
  /** {@inheritDoc} */
  public FSDataOutputStream createNonRecursive(final Path f,
      final FsPermission permission, final EnumSet<CreateFlag> flags,
      final int bufferSize, final short replication, final long blockSize,
      final Progressable progress) throws IOException {
    return peldavikFileSystem.createNonRecursive(f, permission, flags, bufferSize, replication, blockSize, progress);
  }

  /**
   * {@inheritDoc}
   * @throws IOException IO failure
   * @throws FileAlreadyExistsException the file already exists under {@code f}
   * @throws UnsupportedOperationException if {@link #create(Path, boolean)}
   * raises it
   */
  @SuppressWarnings("deprecation")
  @Override // FileSystem
  public boolean createNewFile(Path f) throws IOException {
    return peldavikFileSystem.createNewFile(f);
  }

  @Override
  /** {@inheritDoc} */
  public FSDataOutputStream append(final Path f) throws IOException {
    // Forwarded directly, so the delegate's default buffer size applies rather than the base
    // class's.
    return peldavikFileSystem.append(f);
  }

  @Override
  public FSDataOutputStream append(final Path f, final int bufferSize)
      throws IOException {
    return peldavikFileSystem.append(f, bufferSize);
  }


  @Override
  /** {@inheritDoc} */
  public void concat(final Path f, final Path[] psrcs) throws IOException {
    // The source array is passed unchanged, so the order of psrcs reaches the delegate as the
    // caller gave it.
    peldavikFileSystem.concat(f, psrcs);
  }

  @Override
  /**
   * {@inheritDoc}
   */
  public boolean truncate(Path f, long newLength) throws IOException {
    // newLength is not range-checked here; any validation against the file length is the
    // delegate's.
    return peldavikFileSystem.truncate(f, newLength);
  }

  /**
   * Registration goes into the delegate's own delete-on-exit set, not the adapter's, so the path
   * is handled when close() closes the delegate, and cancelDeleteOnExit must also go to the
   * delegate to find it.
   */
  @Override
  public boolean deleteOnExit(Path f) throws IOException {
    return peldavikFileSystem.deleteOnExit(f);
  }

  @Override
  /** {@inheritDoc} */
  public boolean cancelDeleteOnExit(Path f) {
    return peldavikFileSystem.cancelDeleteOnExit(f);
  }

  /**
   * The delegate applies the filter to the children of f; nothing is filtered again here.
   */
  @Override
  public FileStatus[] listStatus(Path f, PathFilter filter)
      throws FileNotFoundException, IOException {
    return peldavikFileSystem.listStatus(f, filter);
  }

  /**
   * With several paths, the delegate combines their listings into the one array returned.
   */
  @Override
  public FileStatus[] listStatus(Path[] files)
      throws FileNotFoundException, IOException {
    return peldavikFileSystem.listStatus(files);
  }

  @Override
  public FileStatus[] listStatus(Path[] files, PathFilter filter)
      throws FileNotFoundException, IOException {
    return peldavikFileSystem.listStatus(files ,filter);
  }

  /**
   * Glob expansion runs in the delegate, so pattern syntax and symlink handling follow its
   * implementation.
   */
  @Override
  public FileStatus[] globStatus(Path pathPattern) throws IOException {
    return peldavikFileSystem.globStatus(pathPattern);
  }

  @Override
  public FileStatus[] globStatus(Path pathPattern, PathFilter filter)
      throws IOException {
    return peldavikFileSystem.globStatus(pathPattern, filter);
  }

  @Override
  /** {@inheritDoc} */
  public RemoteIterator<LocatedFileStatus> listLocatedStatus(final Path f)
      throws FileNotFoundException, IOException {
    // The iterator comes from the delegate and may fetch entries lazily, so it can keep calling
    // the delegate after this method returns.
    return peldavikFileSystem.listLocatedStatus(f);
  }

  @Override
  public RemoteIterator<FileStatus> listStatusIterator(final Path p)
    throws FileNotFoundException, IOException {
    return peldavikFileSystem.listStatusIterator(p);
  }

  @Override
  /** {@inheritDoc} */
  public RemoteIterator<LocatedFileStatus> listFiles(
      final Path f, final boolean recursive)
      throws FileNotFoundException, IOException {
    return peldavikFileSystem.listFiles(f, recursive);
  }

  @Override
  public Path getHomeDirectory() {
    return peldavikFileSystem.getHomeDirectory();
  }

  /**
   * Forwarded directly rather than through the base class, which would supply a default
   * permission; the delegate chooses the permission.
   */
  @Override
  public boolean mkdirs(Path f) throws IOException {
    return peldavikFileSystem.mkdirs(f);
  }

  @Override
  public void copyFromLocalFile(Path src, Path dst)
      throws IOException {
    // The whole copy, including reading the local source, is performed by the delegate.
    peldavikFileSystem.copyFromLocalFile(src, dst);
  }

  @Override
  public void copyFromLocalFile(boolean delSrc, Path src, Path dst)
      throws IOException {
    peldavikFileSystem.copyFromLocalFile(delSrc, src, dst);
  }

  @Override
  public void moveFromLocalFile(Path[] srcs, Path dst)
      throws IOException {
    // Moving deletes the local sources after copying; that deletion is also performed by the
    // delegate.
    peldavikFileSystem.moveFromLocalFile(srcs, dst);
  }

  @Override
  /** {@inheritDoc} */
  public void moveFromLocalFile(Path srcs, Path dst)
      throws IOException {
    peldavikFileSystem.moveFromLocalFile(srcs, dst);
  }

  @Override
  public void copyFromLocalFile(boolean delSrc, boolean overwrite,
                                Path src, Path dst) throws IOException {
    peldavikFileSystem.copyFromLocalFile(delSrc, overwrite, src, dst);
  }

  @Override
  public void copyFromLocalFile(boolean delSrc, boolean overwrite,
      Path[] srcs, Path dst) throws IOException {
    peldavikFileSystem.copyFromLocalFile(delSrc, overwrite, srcs, dst);
  }

  @Override
  public void copyToLocalFile(Path src, Path dst) throws IOException {
    peldavikFileSystem.copyToLocalFile(src, dst);
  }

  @Override
  /** {@inheritDoc} */
  public void moveToLocalFile(Path srcs, Path dst)
      throws IOException {
    peldavikFileSystem.moveToLocalFile(srcs, dst);
  }

  @Override
  public void copyToLocalFile(boolean delSrc, Path src, Path dst)
      throws IOException {
    peldavikFileSystem.copyToLocalFile(delSrc, src, dst);
  }

  @Override
  public void copyToLocalFile(boolean delSrc, Path src, Path dst,
      boolean useRawLocalFileSystem) throws IOException {
    // useRawLocalFileSystem is handed on; how the local destination is written, checksums
    // included, is decided by the delegate.
    peldavikFileSystem.copyToLocalFile(delSrc, src, dst, useRawLocalFileSystem);
  }

  @Override
  public Path startLocalOutput(Path fsOutputFile, Path tmpLocalFile)
      throws IOException {
    // startLocalOutput and completeLocalOutput form a pair and are called in that order with the
    // same two paths; both go to the delegate, so its state links the two calls.
    return peldavikFileSystem.startLocalOutput(fsOutputFile, tmpLocalFile);
  }

  @Override
  public void completeLocalOutput(Path fsOutputFile, Path tmpLocalFile)
      throws IOException {
    peldavikFileSystem.completeLocalOutput(fsOutputFile, tmpLocalFile);
  }

  @Override
  /** Return the total size of all files in the filesystem. */
  public long getUsed() throws IOException{
    // Both getUsed forms are computed by the delegate instead of by the base class's own walk over
    // listed statuses.
    return peldavikFileSystem.getUsed();
  }

  @Override
  /** Return the total size of all files from a specified path. */
  public long getUsed(final Path path) throws IOException {
    return peldavikFileSystem.getUsed(path);
  }

  @Override
  public long getDefaultBlockSize(Path f) {
    // These defaults also feed create(Path, Progressable), which reaches them through the base
    // class.
    return peldavikFileSystem.getDefaultBlockSize(f);
  }

  @Override
  public short getDefaultReplication(Path path) {
    return peldavikFileSystem.getDefaultReplication(path);
  }

  @Override // FileSystem
  public void access(Path path, FsAction mode) throws AccessControlException,
      FileNotFoundException, IOException {
    // Returns normally when mode is allowed and throws AccessControlException when it is not; the
    // check itself is the delegate's.
    peldavikFileSystem.access(path, mode);
  }

  @Override
  public void createSymlink(Path target, Path link, boolean createParent)
      throws AccessControlException, FileAlreadyExistsException,
      FileNotFoundException, ParentNotDirectoryException,
      UnsupportedFileSystemException, IOException {
    // Symlink support depends on the delegate; supportsSymlinks below reports what it says.
    peldavikFileSystem.createSymlink(target, link, createParent);
  }

  @Override
  public FileStatus getFileLinkStatus(final Path f)
      throws AccessControlException, FileNotFoundException,
      UnsupportedFileSystemException, IOException {
    return peldavikFileSystem.getFileLinkStatus(f);
  }

  @Override
  public boolean supportsSymlinks() {
    return peldavikFileSystem.supportsSymlinks();
  }

  @Override
  public Path getLinkTarget(Path f) throws IOException {
    return peldavikFileSystem.getLinkTarget(f);
  }

  @Override
  /** {@inheritDoc} */
  public FileChecksum getFileChecksum(final Path f) throws IOException {
      // A null result from the delegate, meaning no checksum is available, is returned as is.
      return peldavikFileSystem.getFileChecksum(f);
  }

  @Override
  public FileChecksum getFileChecksum(final Path f, final long length)
      throws IOException {
    return peldavikFileSystem.getFileChecksum(f, length);
  }

  @Override
  public void setVerifyChecksum(final boolean verifyChecksum) {
    // These flags are set on the delegate, which opens and creates every stream this adapter
    // returns, including the one from create(Path, Progressable).
    peldavikFileSystem.setVerifyChecksum(verifyChecksum);
  }

  @Override
  public void setWriteChecksum(final boolean writeChecksum) {
    peldavikFileSystem.setWriteChecksum(writeChecksum);
  }

  @Override
  public FsStatus getStatus() throws IOException {
    // Capacity, used and remaining space all come from the delegate's report.
    return peldavikFileSystem.getStatus();
  }

  @Override
  public FsStatus getStatus(Path p) throws IOException {
    return peldavikFileSystem.getStatus(p);
  }

  @Override
  public void setPermission(Path p, FsPermission permission)
      throws IOException {
    // Permission, owner and time changes are applied by the delegate; username and groupname are
    // passed exactly as given.
    peldavikFileSystem.setPermission(p, permission);
  }

  @Override
  public void setOwner(Path p, String username, String groupname)
      throws IOException {
    peldavikFileSystem.setOwner(p, username, groupname);
  }

  @Override
  public void setTimes(Path p, long mtime, long atime)
      throws IOException {
    peldavikFileSystem.setTimes(p, mtime, atime);
  }

  @Override
  public Path createSnapshot(Path path, String snapshotName)
      throws IOException {
    // Snapshot operations are forwarded; a backend without snapshot support reports that through
    // its own exception.
    return peldavikFileSystem.createSnapshot(path, snapshotName);
  }

  @Override
  public void renameSnapshot(Path path, String snapshotOldName,
      String snapshotNewName) throws IOException {
    peldavikFileSystem.renameSnapshot(path, snapshotOldName, snapshotNewName);
  }

  @Override
  public void deleteSnapshot(Path path, String snapshotName)
      throws IOException {
    peldavikFileSystem.deleteSnapshot(path, snapshotName);
  }

  @Override
  public void modifyAclEntries(Path path, List<AclEntry> aclSpec)
      throws IOException {
    // ACL specs are passed as given; merging them with or removing them from existing entries
    // happens in the delegate.
    peldavikFileSystem.modifyAclEntries(path, aclSpec);
  }

  @Override
  public void removeAclEntries(Path path, List<AclEntry> aclSpec)
      throws IOException {
    peldavikFileSystem.removeAclEntries(path, aclSpec);
  }

  @Override
  public void removeDefaultAcl(Path path) throws IOException {
    peldavikFileSystem.removeDefaultAcl(path);
  }

  @Override
  public void removeAcl(Path path) throws IOException {
    peldavikFileSystem.removeAcl(path);
  }

  @Override
  public void setAcl(Path path, List<AclEntry> aclSpec) throws IOException {
    peldavikFileSystem.setAcl(path, aclSpec);
  }

  @Override
  public AclStatus getAclStatus(Path path) throws IOException {
    return peldavikFileSystem.getAclStatus(path);
  }

  @Override
  public void setXAttr(Path path, String name, byte[] value)
      throws IOException {
    // Forwarding the two-argument form directly leaves the flag choice to the delegate rather than
    // applying the base class's default of CREATE and REPLACE.
    peldavikFileSystem.setXAttr(path, name, value);
  }

  @Override
  public void setXAttr(Path path, String name, byte[] value,
      EnumSet<XAttrSetFlag> flag) throws IOException {
    peldavikFileSystem.setXAttr(path, name, value, flag);
  }

  @Override
  public byte[] getXAttr(Path path, String name) throws IOException {
    return peldavikFileSystem.getXAttr(path, name);
  }

  @Override
  public Map<String, byte[]> getXAttrs(Path path) throws IOException {
    // Attribute values come back as the delegate returns them; the map is not copied or filtered
    // here.
    return peldavikFileSystem.getXAttrs(path);
  }

  @Override
  public Map<String, byte[]> getXAttrs(Path path, List<String> names)
      throws IOException {
    return peldavikFileSystem.getXAttrs(path, names);
  }

  @Override
  public List<String> listXAttrs(Path path) throws IOException {
    return peldavikFileSystem.listXAttrs(path);
  }

  @Override
  public void removeXAttr(Path path, String name) throws IOException {
    // A missing attribute name is reported however the delegate reports it; this method adds no
    // check.
    peldavikFileSystem.removeXAttr(path, name);
  }
}
