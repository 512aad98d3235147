/*
 * Holds IDs for ten XML resources under type byte 0x13, with indices 0x0000 through 0x0009
 * declared in ascending order.
 */
package com.bribeza;

public final class R$xml {
  public static final int image_share_filepaths = 0x7f130000;

  public static final int network_security_config = 0x7f130001;

  public static final int permission_file_paths = 0x7f130002;

  public static final int provider_paths = 0x7f130003;

  /**
   * The five standalone_badge entries take consecutive indices 4 through 8. Each is its own
   * resource, not an offset from this one.
   */
  public static final int standalone_badge = 0x7f130004;

  public static final int standalone_badge_gravity_bottom_end = 0x7f130005;

  public static final int standalone_badge_gravity_bottom_start = 0x7f130006;

  public static final int standalone_badge_gravity_top_start = 0x7f130007;

  public static final int standalone_badge_offset = 0x7f130008;

  public static final int util_code_provider_paths = 0x7f130009;

  private R$xml() {}
}
