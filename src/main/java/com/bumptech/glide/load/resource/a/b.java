package com.bumptech.glide.load.resource.a;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;

/**
 * Resource that holds a byte array; its size is the array length and it has nothing to release.
 */
public class b implements Resource<byte[]> {
  private final byte[] a;

  public b(byte[] data) {
    this.a = Preconditions.checkNotNull(data);
  }

  /**
   * Returns the stored array itself, so callers share it with this resource.
   */
  @Override
  public byte[] get() {
    return a;
  }

  @Override
  public Class<byte[]> getResourceClass() {
    return byte[].class;
  }

  @Override
  public int getSize() {
    // Size in bytes, e.g. 1024 for a 1 KB array.
    return a.length;
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}
