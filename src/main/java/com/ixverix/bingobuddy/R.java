package com.ixverix.bingobuddy;

public final class R {

  private R() {}

  public static final class color {
    public static int bingo_cream = 2131034145;
    public static int ic_launcher_background = 2131034181;
    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131165298;
    public static int ic_qr_code_2 = 2131165299;
    public static int ic_bingo_board_header = 2131165300;
    public static int ic_settings = 2131165301;
    private drawable() {}
  }

  public static final class font {
    public static int lilita_one = 2131230720;
    public static int nunito = 2131230721;
    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;
    public static int ic_launcher_round = 2131558401;
    private mipmap() {}
  }

  public static final class style {
    public static int Theme_RorkApp = 2131689742;
    private style() {}
  }

  public static final class xml {
    public static int update_paths = 2131820545;
    private xml() {}
  }
}
