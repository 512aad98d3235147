/*
 * Holds the int IDs of the app's mipmap resources so that code can pass a number to Android
 * resource lookups instead of a name. Each value follows the standard 0xPPTTEEEE resource-ID
 * layout: a package byte of 0x7f, a type byte of 0x0d shared by every constant here, and a 16-bit
 * entry index in the low half. All members are compile-time constants, so Java copies their values
 * into each class that reads them, and a changed value here reaches callers only after they are
 * recompiled. No state is kept and no call order applies.
 */
package com.bribeza;

/**
 * Every member is a public static final int set to a literal, so these are constant variables.
 * Reading one does not trigger initialization of this class, and the value is folded straight into
 * the reading code.
 */
public final class R$mipmap {
  /**
   * Entry index 0x0000 is the lowest in the table, and this opening run of short names climbs by
   * one per declaration up to ao at 0x0008.
   */
  public static final int ad = 0x7f0d0000;

  public static final int ae = 0x7f0d0001;

  public static final int af = 0x7f0d0002;

  public static final int ag = 0x7f0d0003;

  public static final int ai = 0x7f0d0004;

  public static final int al = 0x7f0d0005;

  public static final int am = 0x7f0d0006;

  public static final int an = 0x7f0d0007;

  public static final int ao = 0x7f0d0008;

  /**
   * Worked split of 0x7f0d0009: id >>> 24 gives 0x7f, the package byte; (id >> 16) & 0xff gives
   * 0x0d, the mipmap type; id & 0xffff gives 9, the entry index. It sits between ao and aq because
   * the numbering follows the plain character order of the full names, and 'p' falls between 'o'
   * and 'q'.
   */
  public static final int app_icon = 0x7f0d0009;

  /**
   * It is one entry above app_icon here (0x0a against 0x09), but code should name the constant
   * rather than compute app_icon + 1, because later entries show that neighbours in the source do
   * not always hold neighbouring numbers.
   */
  public static final int app_icon_round = 0x7f0d000a;

  public static final int aq = 0x7f0d000b;

  public static final int ar = 0x7f0d000c;

  public static final int arrow = 0x7f0d000d;

  public static final int as = 0x7f0d000e;

  public static final int at = 0x7f0d000f;

  public static final int au = 0x7f0d0010;

  public static final int aw = 0x7f0d0011;

  public static final int az = 0x7f0d0012;

  public static final int ba = 0x7f0d0013;

  public static final int back = 0x7f0d0014;

  public static final int backspace = 0x7f0d0015;

  public static final int bb = 0x7f0d0016;

  public static final int bd = 0x7f0d0017;

  public static final int be = 0x7f0d0018;

  public static final int bf = 0x7f0d0019;

  public static final int bg = 0x7f0d001a;

  public static final int bh = 0x7f0d001b;

  public static final int bi = 0x7f0d001c;

  public static final int bj = 0x7f0d001d;

  public static final int bl = 0x7f0d001e;

  public static final int block = 0x7f0d001f;

  /**
   * This ID is separate from icon_blue_check at 0x008b. The two names resolve to different
   * entries, so picking the wrong constant picks a different image.
   */
  public static final int blue_check = 0x7f0d0020;

  public static final int blue_circle_bg = 0x7f0d0021;

  public static final int bm = 0x7f0d0022;

  public static final int bn = 0x7f0d0023;

  public static final int bo = 0x7f0d0024;

  public static final int br = 0x7f0d0025;

  public static final int bs = 0x7f0d0026;

  public static final int bt = 0x7f0d0027;

  public static final int bw = 0x7f0d0028;

  public static final int by = 0x7f0d0029;

  public static final int bz = 0x7f0d002a;

  public static final int c = 0x7f0d002b;

  public static final int ca = 0x7f0d002c;

  public static final int campaign = 0x7f0d002d;

  public static final int campaign_empty_state = 0x7f0d002e;

  public static final int cc = 0x7f0d002f;

  public static final int cd = 0x7f0d0030;

  public static final int cf = 0x7f0d0031;

  public static final int cg = 0x7f0d0032;

  public static final int ch = 0x7f0d0033;

  public static final int chat_friend_bg = 0x7f0d0034;

  public static final int chat_myself_bg = 0x7f0d0035;

  public static final int ci = 0x7f0d0036;

  public static final int ck = 0x7f0d0037;

  public static final int cl = 0x7f0d0038;

  public static final int cm = 0x7f0d0039;

  public static final int cn = 0x7f0d003a;

  public static final int co = 0x7f0d003b;

  public static final int contacts_blue = 0x7f0d003c;

  public static final int contacts_main = 0x7f0d003d;

  public static final int cr = 0x7f0d003e;

  public static final int cu = 0x7f0d003f;

  public static final int cv = 0x7f0d0040;

  public static final int cx = 0x7f0d0041;

  public static final int cy = 0x7f0d0042;

  public static final int cz = 0x7f0d0043;

  public static final int de = 0x7f0d0044;

  public static final int dj = 0x7f0d0045;

  public static final int dk = 0x7f0d0046;

  public static final int dm = 0x7f0d0047;

  public static final int down_blue = 0x7f0d0048;

  public static final int dz = 0x7f0d0049;

  public static final int ec = 0x7f0d004a;

  public static final int ee = 0x7f0d004b;

  public static final int eg = 0x7f0d004c;

  public static final int eh = 0x7f0d004d;

  public static final int emojicon = 0x7f0d004e;

  /**
   * This ID is not the same as icon_empty_checkbox at 0x00aa. Only the low 16 bits tell them
   * apart, since the package and type bytes are equal.
   */
  public static final int empty_checkbox = 0x7f0d004f;

  public static final int empty_contacts = 0x7f0d0050;

  public static final int empty_messages = 0x7f0d0051;

  public static final int er = 0x7f0d0052;

  public static final int es = 0x7f0d0053;

  public static final int et = 0x7f0d0054;

  public static final int fi = 0x7f0d0055;

  public static final int fj = 0x7f0d0056;

  public static final int fk = 0x7f0d0057;

  public static final int fm = 0x7f0d0058;

  public static final int fo = 0x7f0d0059;

  public static final int fr = 0x7f0d005a;

  public static final int ga = 0x7f0d005b;

  public static final int gb = 0x7f0d005c;

  public static final int gd = 0x7f0d005d;

  public static final int ge = 0x7f0d005e;

  public static final int gh = 0x7f0d005f;

  public static final int gi = 0x7f0d0060;

  public static final int gl = 0x7f0d0061;

  public static final int gm = 0x7f0d0062;

  public static final int gn = 0x7f0d0063;

  /**
   * It is a separate entry from icon_go_to_web at 0x00b8, so the two constants cannot be swapped
   * for each other.
   */
  public static final int go_to_web = 0x7f0d0064;

  public static final int gq = 0x7f0d0065;

  public static final int gr = 0x7f0d0066;

  public static final int gt = 0x7f0d0067;

  public static final int gu = 0x7f0d0068;

  public static final int gw = 0x7f0d0069;

  public static final int gy = 0x7f0d006a;

  public static final int hk = 0x7f0d006b;

  public static final int hn = 0x7f0d006c;

  public static final int hr = 0x7f0d006d;

  public static final int ht = 0x7f0d006e;

  public static final int hu = 0x7f0d006f;

  /**
   * This launcher pair (0x0070 and 0x0071) is separate from the app_icon pair at 0x0009 and
   * 0x000a. Code that switches from one pair to the other references different resources.
   */
  public static final int ic_launcher = 0x7f0d0070;

  public static final int ic_launcher_round = 0x7f0d0071;

  public static final int icon_add = 0x7f0d0072;

  public static final int icon_add_blue = 0x7f0d0073;

  public static final int icon_add_contacts = 0x7f0d0074;

  public static final int icon_addtag = 0x7f0d0075;

  public static final int icon_after_trial_ends = 0x7f0d0076;

  public static final int icon_alipay = 0x7f0d0077;

  /**
   * It is declared out of numeric order. Its entry 0x007d = 125 comes after icon_arrow_up at
   * 0x007c, even though it appears above icon_app_blue_text at 0x0078. Lookups go by the value, so
   * a constant's place in the source says nothing about its number.
   */
  public static final int icon_ath = 0x7f0d007d;

  public static final int icon_app_blue_text = 0x7f0d0078;

  public static final int icon_app_white_launch = 0x7f0d0079;

  public static final int icon_app_white_launch_small = 0x7f0d007a;

  public static final int icon_arrow_down = 0x7f0d007b;

  public static final int icon_arrow_up = 0x7f0d007c;

  public static final int icon_avatar = 0x7f0d007e;

  public static final int icon_avatar2 = 0x7f0d007f;

  public static final int icon_avatar_circle = 0x7f0d0080;

  public static final int icon_avatar_circle2 = 0x7f0d0081;

  public static final int icon_avatar_circle3 = 0x7f0d0082;

  public static final int icon_avatar_circle4 = 0x7f0d0083;

  public static final int icon_avatar_circle5 = 0x7f0d0084;

  public static final int icon_avatar_circle6 = 0x7f0d0085;

  public static final int icon_avatar_circle7 = 0x7f0d0086;

  public static final int icon_avatar_circle8 = 0x7f0d0087;

  public static final int icon_before_trial_ends = 0x7f0d0088;

  public static final int icon_black_control = 0x7f0d0089;

  public static final int icon_black_tag = 0x7f0d008a;

  public static final int icon_blue_check = 0x7f0d008b;

  public static final int icon_blue_tag = 0x7f0d008c;

  public static final int icon_call_contact = 0x7f0d008d;

  public static final int icon_call_history = 0x7f0d008e;

  public static final int icon_campaign = 0x7f0d008f;

  public static final int icon_cancel = 0x7f0d0090;

  public static final int icon_cancel_2 = 0x7f0d0091;

  public static final int icon_cancel_3 = 0x7f0d0092;

  public static final int icon_cancel_4 = 0x7f0d0093;

  public static final int icon_check = 0x7f0d0094;

  public static final int icon_check_blue = 0x7f0d0095;

  public static final int icon_check_half = 0x7f0d0096;

  public static final int icon_chooseplan = 0x7f0d0097;

  public static final int icon_cloud_download = 0x7f0d0098;

  public static final int icon_company = 0x7f0d0099;

  public static final int icon_contacts_blue_outline = 0x7f0d009a;

  public static final int icon_correct = 0x7f0d009b;

  public static final int icon_crypto = 0x7f0d009c;

  public static final int icon_delete = 0x7f0d009d;

  public static final int icon_delivered = 0x7f0d009e;

  public static final int icon_dialog_failure = 0x7f0d009f;

  public static final int icon_dialog_success = 0x7f0d00a0;

  public static final int icon_dialpad = 0x7f0d00a1;

  public static final int icon_dollar1 = 0x7f0d00a2;

  public static final int icon_dollar2 = 0x7f0d00a3;

  public static final int icon_dollar3 = 0x7f0d00a4;

  public static final int icon_download = 0x7f0d00a5;

  public static final int icon_dustbin = 0x7f0d00a6;

  public static final int icon_edit = 0x7f0d00a7;

  public static final int icon_edit_contact = 0x7f0d00a8;

  public static final int icon_email = 0x7f0d00a9;

  public static final int icon_empty_checkbox = 0x7f0d00aa;

  /**
   * The numbers of the four error icons differ from their source order. icon_error is 0x00ab,
   * icon_error2 is 0x00ac, this one is 0x00ad and icon_error_outline is 0x00ae. The numbering
   * matches character order, where the end of a name comes first and '2' (0x32) sorts before '_'
   * (0x5f).
   */
  public static final int icon_error_notice = 0x7f0d00ad;

  public static final int icon_error_outline = 0x7f0d00ae;

  public static final int icon_error2 = 0x7f0d00ac;

  public static final int icon_error = 0x7f0d00ab;

  public static final int icon_ether_pay = 0x7f0d00af;

  public static final int icon_failed = 0x7f0d00b0;

  public static final int icon_features_call = 0x7f0d00b1;

  public static final int icon_features_mms = 0x7f0d00b2;

  public static final int icon_features_sms = 0x7f0d00b3;

  public static final int icon_feedback = 0x7f0d00b4;

  public static final int icon_fire = 0x7f0d00b5;

  public static final int icon_gift = 0x7f0d00b6;

  public static final int icon_gift2 = 0x7f0d00b7;

  public static final int icon_go_to_web = 0x7f0d00b8;

  public static final int icon_google_play = 0x7f0d00b9;

  public static final int icon_googlepay = 0x7f0d00ba;

  public static final int icon_hand_up = 0x7f0d00bb;

  public static final int icon_hide = 0x7f0d00bc;

  public static final int icon_hold = 0x7f0d00bd;

  public static final int icon_hold_on_r = 0x7f0d00be;

  public static final int icon_illust = 0x7f0d00bf;

  public static final int icon_import = 0x7f0d00c0;

  public static final int icon_incoming_call = 0x7f0d00c1;

  public static final int icon_keypad = 0x7f0d00c2;

  public static final int icon_login_notice = 0x7f0d00c3;

  public static final int icon_logout = 0x7f0d00c4;

  public static final int icon_message_big = 0x7f0d00c5;

  public static final int icon_message_send = 0x7f0d00c6;

  public static final int icon_more_horiz = 0x7f0d00c7;

  public static final int icon_more_menu = 0x7f0d00c8;

  public static final int icon_mute = 0x7f0d00c9;

  public static final int icon_mute_r = 0x7f0d00ca;

  public static final int icon_my_account = 0x7f0d00cb;

  public static final int icon_notice_logout = 0x7f0d00cc;

  public static final int icon_onboarding_1 = 0x7f0d00cd;

  public static final int icon_onboarding_2 = 0x7f0d00ce;

  public static final int icon_onboarding_3 = 0x7f0d00cf;

  public static final int icon_open_eye = 0x7f0d00d0;

  public static final int icon_outgoing_call = 0x7f0d00d1;

  public static final int icon_pause = 0x7f0d00d2;

  public static final int icon_pay = 0x7f0d00d3;

  public static final int icon_payment = 0x7f0d00d4;

  public static final int icon_paypal = 0x7f0d00d5;

  public static final int icon_pc = 0x7f0d00d6;

  public static final int icon_phone = 0x7f0d00d7;

  public static final int icon_phone_1 = 0x7f0d00d8;

  public static final int icon_phone_2 = 0x7f0d00d9;

  public static final int icon_phone_number = 0x7f0d00da;

  public static final int icon_phone_numbers_illustration = 0x7f0d00db;

  public static final int icon_play = 0x7f0d00dc;

  public static final int icon_questionicon = 0x7f0d00dd;

  public static final int icon_rating = 0x7f0d00de;

  public static final int icon_record = 0x7f0d00df;

  public static final int icon_record_r = 0x7f0d00e0;

  public static final int icon_red_tag = 0x7f0d00e1;

  public static final int icon_refresh = 0x7f0d00e2;

  public static final int icon_reject = 0x7f0d00e3;

  public static final int icon_review_illustration = 0x7f0d00e4;

  public static final int icon_review_star = 0x7f0d00e5;

  public static final int icon_role = 0x7f0d00e6;

  public static final int icon_save = 0x7f0d00e7;

  public static final int icon_send_message = 0x7f0d00e8;

  public static final int icon_send_message_group = 0x7f0d00e9;

  public static final int icon_sent = 0x7f0d00ea;

  public static final int icon_share = 0x7f0d00eb;

  public static final int icon_share0 = 0x7f0d00ec;

  public static final int icon_share1 = 0x7f0d00ed;

  public static final int icon_small_app = 0x7f0d00ee;

  public static final int icon_sms_history = 0x7f0d00ef;

  public static final int icon_sms_in = 0x7f0d00f0;

  public static final int icon_sms_out = 0x7f0d00f1;

  public static final int icon_sms_template = 0x7f0d00f2;

  public static final int icon_sparklet_recharge = 0x7f0d00f3;

  public static final int icon_speaker = 0x7f0d00f4;

  public static final int icon_speaker_r = 0x7f0d00f5;

  public static final int icon_start_free_trial = 0x7f0d00f6;

  public static final int icon_subscription_history = 0x7f0d00f7;

  public static final int icon_tag = 0x7f0d00f8;

  public static final int icon_team_members = 0x7f0d00f9;

  public static final int icon_text_contact = 0x7f0d00fa;

  /**
   * It is listed before icon_trash_can yet holds 0x00fc against that constant's 0x00fb. The
   * numbering follows "tr" sorting before "tu", not the order of declaration.
   */
  public static final int icon_tune = 0x7f0d00fc;

  public static final int icon_trash_can = 0x7f0d00fb;

  public static final int icon_union_pay = 0x7f0d00fd;

  public static final int icon_visa = 0x7f0d00fe;

  /**
   * This value crosses into entry 0x0100 = 256 while the type byte stays 0x0d, because the entry
   * field is 16 bits wide. icon_wait, declared just after, holds the lower 0x00ff = 255.
   */
  public static final int icon_wallet = 0x7f0d0100;

  public static final int icon_wait = 0x7f0d00ff;

  public static final int icon_wechatpay = 0x7f0d0101;

  public static final int icon_white_bg = 0x7f0d0102;

  public static final int icon_white_tag = 0x7f0d0103;

  public static final int icon_whitetag = 0x7f0d0104;

  public static final int id = 0x7f0d0105;

  public static final int ie = 0x7f0d0106;

  /**
   * This ID sits at 0x0107, among names sorted after "id" and "ie", far from
   * icon_review_illustration at 0x00e4, because placement follows the full spelled name.
   */
  public static final int iicon_review_illustration2 = 0x7f0d0107;

  public static final int il = 0x7f0d0108;

  public static final int im = 0x7f0d0109;

  public static final int imageicon = 0x7f0d010a;

  public static final int in = 0x7f0d010b;

  public static final int iq = 0x7f0d010c;

  public static final int ir = 0x7f0d010d;

  public static final int is = 0x7f0d010e;

  public static final int it = 0x7f0d010f;

  public static final int jm = 0x7f0d0110;

  public static final int jo = 0x7f0d0111;

  public static final int jp = 0x7f0d0112;

  public static final int ke = 0x7f0d0113;

  public static final int kg = 0x7f0d0114;

  public static final int kh = 0x7f0d0115;

  public static final int ki = 0x7f0d0116;

  public static final int km = 0x7f0d0117;

  public static final int kn = 0x7f0d0118;

  public static final int kp = 0x7f0d0119;

  public static final int kr = 0x7f0d011a;

  public static final int ks = 0x7f0d011b;

  public static final int kw = 0x7f0d011c;

  public static final int ky = 0x7f0d011d;

  public static final int kz = 0x7f0d011e;

  public static final int la = 0x7f0d011f;

  public static final int land_line_web = 0x7f0d0120;

  public static final int lb = 0x7f0d0121;

  public static final int lc = 0x7f0d0122;

  public static final int ldo = 0x7f0d0123;

  public static final int li = 0x7f0d0124;

  public static final int lk = 0x7f0d0125;

  public static final int lr = 0x7f0d0126;

  public static final int ls = 0x7f0d0127;

  public static final int lt = 0x7f0d0128;

  public static final int lu = 0x7f0d0129;

  public static final int lv = 0x7f0d012a;

  public static final int ly = 0x7f0d012b;

  public static final int ma = 0x7f0d012c;

  public static final int mc = 0x7f0d012d;

  public static final int md = 0x7f0d012e;

  public static final int me = 0x7f0d012f;

  public static final int mf = 0x7f0d0130;

  public static final int mg = 0x7f0d0131;

  public static final int mh = 0x7f0d0132;

  public static final int mk = 0x7f0d0133;

  public static final int ml = 0x7f0d0134;

  public static final int mm = 0x7f0d0135;

  public static final int mn = 0x7f0d0136;

  public static final int mo = 0x7f0d0137;

  public static final int mp = 0x7f0d0138;

  public static final int mr = 0x7f0d0139;

  public static final int ms = 0x7f0d013a;

  public static final int mt = 0x7f0d013b;

  public static final int mu = 0x7f0d013c;

  public static final int mv = 0x7f0d013d;

  public static final int mw = 0x7f0d013e;

  public static final int mx = 0x7f0d013f;

  public static final int my = 0x7f0d0140;

  public static final int mz = 0x7f0d0141;

  public static final int na = 0x7f0d0142;

  public static final int nc = 0x7f0d0143;

  public static final int ne = 0x7f0d0144;

  public static final int ng = 0x7f0d0145;

  public static final int ni = 0x7f0d0146;

  public static final int nl = 0x7f0d0147;

  public static final int no = 0x7f0d0148;

  public static final int np = 0x7f0d0149;

  public static final int nr = 0x7f0d014a;

  public static final int nu = 0x7f0d014b;

  public static final int nz = 0x7f0d014c;

  public static final int om = 0x7f0d014d;

  public static final int pa = 0x7f0d014e;

  public static final int pe = 0x7f0d014f;

  public static final int pf = 0x7f0d0150;

  public static final int pg = 0x7f0d0151;

  public static final int ph = 0x7f0d0152;

  public static final int phonecallicon = 0x7f0d0153;

  public static final int pk = 0x7f0d0154;

  public static final int pl = 0x7f0d0155;

  public static final int pm = 0x7f0d0156;

  public static final int pn = 0x7f0d0157;

  public static final int pr = 0x7f0d0158;

  public static final int ps = 0x7f0d0159;

  public static final int pt = 0x7f0d015a;

  public static final int pw = 0x7f0d015b;

  public static final int py = 0x7f0d015c;

  public static final int qa = 0x7f0d015d;

  /**
   * Taking the low 16 bits gives 0x015e = 350. Resource code needs the whole int, since an entry
   * index alone does not identify a resource.
   */
  public static final int rates = 0x7f0d015e;

  public static final int recordings = 0x7f0d015f;

  public static final int ro = 0x7f0d0160;

  public static final int rs = 0x7f0d0161;

  public static final int ru = 0x7f0d0162;

  public static final int rw = 0x7f0d0163;

  public static final int sa = 0x7f0d0164;

  public static final int sb = 0x7f0d0165;

  public static final int sc = 0x7f0d0166;

  public static final int sd = 0x7f0d0167;

  public static final int se = 0x7f0d0168;

  public static final int searchicon = 0x7f0d0169;

  public static final int settings_blue = 0x7f0d016a;

  public static final int settings_main = 0x7f0d016b;

  public static final int sg = 0x7f0d016c;

  public static final int sh = 0x7f0d016d;

  public static final int si = 0x7f0d016e;

  public static final int sj = 0x7f0d016f;

  public static final int sk = 0x7f0d0170;

  public static final int sl = 0x7f0d0171;

  public static final int sm = 0x7f0d0172;

  public static final int sn = 0x7f0d0173;

  public static final int so = 0x7f0d0174;

  public static final int sr = 0x7f0d0175;

  public static final int ss = 0x7f0d0176;

  public static final int st = 0x7f0d0177;

  public static final int sv = 0x7f0d0178;

  public static final int sy = 0x7f0d0179;

  public static final int sz = 0x7f0d017a;

  public static final int tc = 0x7f0d017b;

  public static final int td = 0x7f0d017c;

  /**
   * It is paired with text_main at 0x017e. Like contacts_blue with contacts_main and settings_blue
   * with settings_main, each pair is two independent entries, so switching a view between them
   * means swapping the constant, not deriving one from the other.
   */
  public static final int text_blue = 0x7f0d017d;

  public static final int text_main = 0x7f0d017e;

  public static final int tg = 0x7f0d017f;

  public static final int th = 0x7f0d0180;

  public static final int tj = 0x7f0d0181;

  public static final int tk = 0x7f0d0182;

  public static final int tl = 0x7f0d0183;

  public static final int tm = 0x7f0d0184;

  public static final int tn = 0x7f0d0185;

  public static final int to = 0x7f0d0186;

  public static final int tr = 0x7f0d0187;

  public static final int tt = 0x7f0d0188;

  public static final int tv = 0x7f0d0189;

  public static final int tw = 0x7f0d018a;

  public static final int tz = 0x7f0d018b;

  public static final int ua = 0x7f0d018c;

  public static final int ug = 0x7f0d018d;

  /**
   * Like down_blue at 0x0048, this is a separate entry found by its own ID. The two sit far apart
   * in the numbering because their names sort far apart.
   */
  public static final int up_blue = 0x7f0d018e;

  public static final int upload = 0x7f0d018f;

  public static final int us = 0x7f0d0190;

  public static final int uy = 0x7f0d0191;

  public static final int uz = 0x7f0d0192;

  public static final int va = 0x7f0d0193;

  public static final int vc = 0x7f0d0194;

  public static final int ve = 0x7f0d0195;

  public static final int vg = 0x7f0d0196;

  public static final int vi = 0x7f0d0197;

  public static final int vn = 0x7f0d0198;

  public static final int vu = 0x7f0d0199;

  public static final int wf = 0x7f0d019a;

  public static final int ws = 0x7f0d019b;

  public static final int ye = 0x7f0d019c;

  public static final int yt = 0x7f0d019d;

  public static final int za = 0x7f0d019e;

  public static final int zm = 0x7f0d019f;

  /**
   * This is the highest entry index in the table, 0x01a0 = 416, so every mipmap ID here falls
   * between 0x7f0d0000 and 0x7f0d01a0.
   */
  public static final int zw = 0x7f0d01a0;

  /**
   * The constructor is private and empty, so no instance can be created and every use goes through
   * the static fields.
   */
  private R$mipmap() {}
}
