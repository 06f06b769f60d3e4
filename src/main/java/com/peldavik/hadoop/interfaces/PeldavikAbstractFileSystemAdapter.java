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
    super(theUri, new PeldavikFileSystemAdapter(), conf, theUri.getScheme(), false);
    // The delegate is created without a URI, so it has to be initialized here; until then it has
    // no backing Peldavik file system and its calls cannot be served.
    fsImpl.initialize(theUri, conf);
  }
}
