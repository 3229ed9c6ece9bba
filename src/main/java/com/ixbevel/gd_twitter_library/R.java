package com.ixbevel.gd_twitter_library;

public final class R {
  private R() {}

  public static final class id {
    public static final int button = 0x7f07002d;
    public static final int progressBar = 0x7f07009f;

    private id() {}
  }

  public static final class layout {
    public static final int gd_twitter_login_activity_layout = 0x7f09002e;
    public static final int gd_twitter_share_activity_layout = 0x7f09002f;

    private layout() {}
  }
}
