package com.jalnelio.uniplugin_esp_touch;

/** Convenience class that offers access to the string resources of this application. */
public final class R {

  private R() {}

  public static final class string {

    private string() {}

    public static final int app_name = 0x7f0c0027;
  }
}
