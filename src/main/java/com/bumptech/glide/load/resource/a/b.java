package com.bumptech.glide.load.resource.a;

import com.bumptech.glide.f.h;
import com.bumptech.glide.load.engine.t;

/**
 * Resource that holds a byte array; its size is the array length and it has nothing to release.
 */
public class b implements t<byte[]> {
  private final byte[] a;

  public b(byte[] data) {
    this.a = h.a(data);
  }

  /**
   * Returns the stored array itself, so callers share it with this resource.
   */
  public byte[] a() {
    return a;
  }

  @Override
  public Class<byte[]> c() {
    return byte[].class;
  }

  @Override
  public Object d() {
    return a();
  }

  @Override
  public int e() {
    // Size in bytes, e.g. 1024 for a 1 KB array.
    return a.length;
  }

  @Override
  public void f() {
    // Do nothing.
  }
}
