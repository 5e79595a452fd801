package com.lanrato.h5gamessdk.corelibs;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.lanrato.h5gamessdk.corelibs";
  public static final String BUILD_TYPE = "debug";
}
