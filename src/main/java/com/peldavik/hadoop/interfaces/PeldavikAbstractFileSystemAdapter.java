package com.peldavik.hadoop.interfaces;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.DelegateToFileSystem;

/**
 * Exposes the Peldavik file system through Hadoop's AbstractFileSystem API by delegating every call
 * to a PeldavikFileSystemAdapter.
 */
public class PeldavikAbstractFileSystemAdapter extends DelegateToFileSystem {

  public PeldavikAbstractFileSystemAdapter(URI theUri, Configuration conf)
      throws IOException, URISyntaxException {
    // DelegateToFileSystem's constructor initializes the delegate with theUri and conf.
    super(theUri, new PeldavikFileSystemAdapter(), conf, theUri.getScheme(), false);
  }
}
