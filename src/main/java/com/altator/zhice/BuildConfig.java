package com.altator.zhice;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
