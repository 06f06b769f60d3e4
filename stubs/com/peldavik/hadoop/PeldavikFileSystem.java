/*
 * Stand-in for the Peldavik implementation's mountpoint backend, which is the maker's and can't be
 * had here. It keeps peldavik://<volume>/<path> at <mount directory>/<path>, the mount directory
 * coming from com.peldavik.hadoop.stub.mount.dir, and hands the file work on to Hadoop's
 * RawLocalFileSystem.
 */
package com.peldavik.hadoop;

import java.io.IOException;
import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.FsStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RawLocalFileSystem;
import org.apache.hadoop.fs.permission.FsPermission;
import org.apache.hadoop.util.Progressable;

public class PeldavikFileSystem extends FileSystem {
  private static final String MOUNT_DIR = "com.peldavik.hadoop.stub.mount.dir";

  private final RawLocalFileSystem local = new RawLocalFileSystem();
  private URI uri;
  private Path mountDir;
  private Path workingDir;

  @Override
  public void initialize(URI name, Configuration conf) throws IOException {
    super.initialize(name, conf);
    setConf(conf);
    uri = URI.create(name.getScheme() + "://" + name.getAuthority() + "/");
    workingDir = new Path(uri);
    local.initialize(URI.create("file:///"), conf);
    mountDir = local.makeQualified(new Path(conf.get(MOUNT_DIR)));
    local.mkdirs(mountDir);
  }

  /** The local path that holds a path of the volume. */
  private Path toLocal(Path path) {
    return Path.mergePaths(mountDir, makeQualified(path));
  }

  /** A local status, with owner, group and permission, under the path it has on the volume. */
  private FileStatus toPeldavik(FileStatus localStatus) throws IOException {
    FileStatus status = new FileStatus(localStatus);
    String path =
        localStatus.getPath().toUri().getPath().substring(mountDir.toUri().getPath().length());
    status.setPath(new Path(uri.getScheme(), uri.getAuthority(), path.isEmpty() ? "/" : path));
    return status;
  }

  @Override
  public URI getUri() {
    return uri;
  }

  @Override
  public String getScheme() {
    return uri.getScheme();
  }

  @Override
  public FSDataInputStream open(Path f, int bufferSize) throws IOException {
    return local.open(toLocal(f), bufferSize);
  }

  @Override
  public FSDataOutputStream create(Path f, FsPermission permission, boolean overwrite,
      int bufferSize, short replication, long blockSize, Progressable progress)
      throws IOException {
    return local.create(toLocal(f), permission, overwrite, bufferSize, replication, blockSize,
        progress);
  }

  @Override
  public FSDataOutputStream append(Path f, int bufferSize, Progressable progress)
      throws IOException {
    return local.append(toLocal(f), bufferSize, progress);
  }

  @Override
  public boolean rename(Path src, Path dst) throws IOException {
    return local.rename(toLocal(src), toLocal(dst));
  }

  @Override
  public boolean delete(Path f, boolean recursive) throws IOException {
    return local.delete(toLocal(f), recursive);
  }

  @Override
  public FileStatus[] listStatus(Path f) throws IOException {
    FileStatus[] statuses = local.listStatus(toLocal(f));
    for (int i = 0; i < statuses.length; i++) {
      statuses[i] = toPeldavik(statuses[i]);
    }
    return statuses;
  }

  @Override
  public void setWorkingDirectory(Path newDir) {
    workingDir = makeQualified(newDir);
  }

  @Override
  public Path getWorkingDirectory() {
    return workingDir;
  }

  @Override
  public boolean mkdirs(Path f, FsPermission permission) throws IOException {
    return local.mkdirs(toLocal(f), permission);
  }

  @Override
  public FileStatus getFileStatus(Path f) throws IOException {
    return toPeldavik(local.getFileStatus(toLocal(f)));
  }

  /** The whole volume lies in the mount directory, so its status is the volume's. */
  @Override
  public FsStatus getStatus(Path p) throws IOException {
    return local.getStatus(mountDir);
  }

  @Override
  public void setPermission(Path p, FsPermission permission) throws IOException {
    local.setPermission(toLocal(p), permission);
  }

  @Override
  public void setOwner(Path p, String username, String groupname) throws IOException {
    local.setOwner(toLocal(p), username, groupname);
  }

  @Override
  public void setTimes(Path p, long mtime, long atime) throws IOException {
    local.setTimes(toLocal(p), mtime, atime);
  }
}
