package io.github.galrevan.keymapper.inputmethod.latin;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "io.github.galrevan.keymapper.inputmethod.latin";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.4";
  public static final int VERSION_CODE = 18;
}
