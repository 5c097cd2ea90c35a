package com.cyderex.bhakti.marathi.raja.pandharicha.geet.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
