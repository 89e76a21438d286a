package online.norvevio.app;

public final class R {
  private R() {}
  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_backdrop = 0x7f070074;
    public static int splash = 0x7f070084;
    public static int widget_bg = 0x7f070088;
    public static int widget_goat_shades = 0x7f070089;
    public static int widget_goat_sleep = 0x7f07008a;
    public static int widget_goat_stand = 0x7f07008b;
    public static int widget_progress = 0x7f07008c;
  }
  public static final class color {
    private color() {}
    public static int colorAccent = 0x7f05002f;
    public static int colorPrimary = 0x7f050030;
    public static int colorPrimaryDark = 0x7f050031;
    public static int ic_launcher_background = 0x7f050047;
    public static int splash_bg = 0x7f050064;
    public static int widget_cream = 0x7f05006d;
    public static int widget_ink = 0x7f05006e;
    public static int widget_ink_soft = 0x7f05006f;
    public static int widget_primary = 0x7f050070;
    public static int widget_primary_ink = 0x7f050071;
    public static int widget_track = 0x7f050072;
  }
  public static final class id {
    private id() {}
    public static int widget_goat = 0x7f0800ce;
    public static int widget_goal_block = 0x7f0800cd;
    public static int widget_more = 0x7f0800cf;
    public static int widget_progress = 0x7f0800d0;
    public static int widget_root = 0x7f0800d1;
    public static int widget_stars = 0x7f0800d2;
    public static int widget_status = 0x7f0800d3;
    public static int widget_title = 0x7f0800d4;
  }
  public static final class layout {
    private layout() {}
    public static int activity_main = 0x7f0b001c;
    public static int widget_goal = 0x7f0b0030;
    public static int widget_goal_small = 0x7f0b0031;
  }
  public static final class plurals {
    private plurals() {}
    public static int widget_more = 0x7f0d0000;
  }
  public static final class string {
    private string() {}
    public static int widget_all_done = 0x7f0e0040;
    public static int widget_day_off = 0x7f0e0041;
    public static int widget_description = 0x7f0e0042;
    public static int widget_name = 0x7f0e0043;
    public static int widget_no_goal = 0x7f0e0044;
    public static int widget_open_app = 0x7f0e0045;
    public static int widget_stars = 0x7f0e0046;
    public static int widget_today = 0x7f0e0047;
    public static int app_name = 0x7f0e001c;
    public static int title_activity_main = 0x7f0e003f;
    public static int package_name = 0x7f0e003c;
    public static int custom_url_scheme = 0x7f0e0037;
  }
  public static final class style {
    private style() {}
    public static int AppTheme_NoActionBar = 0x7f0f0006;
    public static int AppTheme_NoActionBarLaunch = 0x7f0f0007;
    public static int AppTheme = 0x7f0f0005;
  }
  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_monochrome = 0x7f0c0002;
    public static int ic_launcher_foreground = 0x7f0c0001;
    public static int ic_launcher_round = 0x7f0c0003;
  }
  public static final class xml {
    private xml() {}
    public static int config = 0x7f110000;
    public static int data_extraction_rules = 0x7f110001;
    public static int file_paths = 0x7f110002;
    public static int goal_widget_info = 0x7f110003;
  }
}
