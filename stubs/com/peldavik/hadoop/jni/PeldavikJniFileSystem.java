/*
 * Stand-in for the Peldavik implementation's JNI backend, which is the maker's and can't be had
 * here. It keeps the volume in a local directory just as the mountpoint stand-in does.
 */
package com.peldavik.hadoop.jni;

import com.peldavik.hadoop.PeldavikFileSystem;

public class PeldavikJniFileSystem extends PeldavikFileSystem {
}
