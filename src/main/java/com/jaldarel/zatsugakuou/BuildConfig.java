package com.jaldarel.zatsugakuou;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jaldarel.zatsugakuou.note8fresh20260917";
  public static final String BUILD_TYPE = "note8Fresh";
  public static final String VERSION_NAME = "1.0.8-diagnostic-note8-fresh";
  public static final int VERSION_CODE = 108;
  public static final String ADMOB_HOME_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
  public static final String ADMOB_QUIZ_UNIT_ID = "ca-app-pub-3940256099942544/6300978111";
  public static final boolean SHOW_QUIZ_ADS = false;
  public static final String QUIZ_API_BASE_URL = "https://download.quizapp.example";
}
