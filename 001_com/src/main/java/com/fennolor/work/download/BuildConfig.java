package com.fennolor.work.download;

public class BuildConfig {
  public static final String APPLICATION_ID = "com.dream.miraibo";
}
