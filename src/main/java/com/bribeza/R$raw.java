/*
 * Holds IDs for three raw resources, all under type byte 0x0f, with indices 0 to 2.
 */
package com.bribeza;

public final class R$raw {
  public static final int incoming_bg_ring = 0x7f0f0000;

  public static final int message_definite_555 = 0x7f0f0001;

  public static final int transcription_language = 0x7f0f0002;

  private R$raw() {}
}
