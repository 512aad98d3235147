/*
 * Declares int constants that identify string resources, so code can pass a name such as
 * abc_search_hint to a resource lookup instead of a raw number. The class holds only static final
 * values and cannot be instantiated, so it has no shared state or call order.
 */
package androidx.appcompat;

public final class R$string {
    /**
     * As static final ints set from literals, these are compile-time constants that Java copies
     * into calling code, so changing a value here does not reach classes already compiled against
     * the old one.
     */
    public static final int abc_action_bar_home_description = 0x7f100301;
    public static final int abc_action_bar_up_description = 0x7f100302;
    public static final int abc_action_menu_overflow_description = 0x7f100303;
    public static final int abc_action_mode_done = 0x7f100304;
    public static final int abc_activity_chooser_view_see_all = 0x7f100305;
    public static final int abc_activitychooserview_choose_application = 0x7f100306;
    public static final int abc_capital_off = 0x7f100307;
    public static final int abc_capital_on = 0x7f100308;
    public static final int abc_menu_alt_shortcut_label = 0x7f100309;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f10030a;
    public static final int abc_menu_delete_shortcut_label = 0x7f10030b;
    public static final int abc_menu_enter_shortcut_label = 0x7f10030c;
    public static final int abc_menu_function_shortcut_label = 0x7f10030d;
    public static final int abc_menu_meta_shortcut_label = 0x7f10030e;
    public static final int abc_menu_shift_shortcut_label = 0x7f10030f;
    public static final int abc_menu_space_shortcut_label = 0x7f100310;
    public static final int abc_menu_sym_shortcut_label = 0x7f100311;
    public static final int abc_prepend_shortcut_label = 0x7f100312;
    public static final int abc_search_hint = 0x7f100313;
    public static final int abc_searchview_description_clear = 0x7f100314;
    public static final int abc_searchview_description_query = 0x7f100315;
    public static final int abc_searchview_description_search = 0x7f100316;
    public static final int abc_searchview_description_submit = 0x7f100317;
    public static final int abc_searchview_description_voice = 0x7f100318;
    public static final int abc_shareactionprovider_share_with = 0x7f100319;
    public static final int abc_shareactionprovider_share_with_application = 0x7f10031a;
    public static final int abc_toolbar_collapse_description = 0x7f10031b;
    /**
     * The entries above rise by one each, but this value stands apart from that run, so no entry's
     * value can be inferred from its neighbours.
     */
    public static final int search_menu_title = 0x7f100501;

    /**
     * The private constructor stops instantiation, so the constants are only reached statically.
     */
    private R$string() {
    }
}
