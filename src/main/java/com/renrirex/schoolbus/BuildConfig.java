package com.renrirex.schoolbus;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
