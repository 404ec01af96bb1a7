package com.ai.browserui;

public final class R {

    public static final class anim {
        public static final int slide_in_from_bottom = 2131034149;
        public static final int slide_out_to_bottom = 2131034150;

        public anim() {
        }
    }

    public static final class attr {
        public static final int searchBackIcon = 2130772197;
        public static final int searchBackground = 2130772194;
        public static final int searchCloseIcon = 2130772196;
        public static final int searchSuggestionBackground = 2130772199;
        public static final int searchSuggestionIcon = 2130772198;
        public static final int searchVoiceIcon = 2130772195;

        public attr() {
        }
    }

    public static final class color {
        public static final int black_de = 2131623951;
        public static final int card_background = 2131623960;
        public static final int card_shadow = 2131623961;
        public static final int lightest_gray = 2131623994;
        public static final int lite_blue = 2131623995;
        public static final int menu_bottom_bg = 2131624010;
        public static final int search_layover_bg = 2131624033;
        public static final int window_background = 2131624048;

        public color() {
        }
    }

    public static final class dimen {
        public static final int search_icon_empty_padding = 2131361950;
        public static final int search_icon_padding = 2131361951;
        public static final int search_icon_padding_v = 2131361952;
        public static final int search_view_text_padding = 2131361953;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int bar_back = 2130837601;
        public static final int bar_forward = 2130837602;
        public static final int bar_home = 2130837603;
        public static final int bar_nav_back = 2130837604;
        public static final int bar_nav_fav = 2130837605;
        public static final int bar_nav_fav_d = 2130837606;
        public static final int bar_nav_forward = 2130837607;
        public static final int bar_nav_home = 2130837608;
        public static final int bar_nav_menu = 2130837609;
        public static final int bar_nav_refrash = 2130837610;
        public static final int bar_nav_share = 2130837611;
        public static final int bar_nav_stop = 2130837612;
        public static final int bar_nav_user = 2130837613;
        public static final int color_cursor_white = 2130837618;
        public static final int editsharp = 2130837625;
        public static final int ic_action_navigation_arrow_back = 2130837626;
        public static final int ic_action_navigation_close = 2130837627;
        public static final int ic_action_navigation_close2 = 2130837628;
        public static final int ic_action_voice_search = 2130837629;
        public static final int ic_suggestion = 2130837634;
        public static final int menu_bottom_addfav = 2130837636;
        public static final int menu_bottom_close = 2130837637;
        public static final int menu_bottom_fav = 2130837638;
        public static final int menu_bottom_history = 2130837639;
        public static final int menu_bottom_home = 2130837640;
        public static final int menu_bottom_noimage = 2130837641;
        public static final int menu_bottom_noimage_d = 2130837642;
        public static final int menu_bottom_private = 2130837643;
        public static final int menu_bottom_private_d = 2130837644;
        public static final int menu_bottom_refrash = 2130837645;
        public static final int menu_bottom_share = 2130837646;
        public static final int reader_topbar_menu = 2130837658;
        public static final int refrash = 2130837659;
        public static final int tab_menu_history_icon = 2130837662;

        public drawable() {
        }
    }

    public static final class id {
        public static final int BtnBack = 2131689656;
        public static final int BtnForward = 2131689657;
        public static final int BtnHome = 2131689655;
        public static final int action_close_btn = 2131689744;
        public static final int action_empty_btn = 2131689743;
        public static final int action_menu_btn = 2131689742;
        public static final int action_refrash_btn = 2131689741;
        public static final int action_up_btn = 2131689739;
        public static final int action_voice_btn = 2131689740;
        public static final int bar_bottom_layout = 2131689654;
        public static final int bar_nav_back = 2131689659;
        public static final int bar_nav_fav = 2131689662;
        public static final int bar_nav_forward = 2131689660;
        public static final int bar_nav_home = 2131689665;
        public static final int bar_nav_layout = 2131689658;
        public static final int bar_nav_menu = 2131689661;
        public static final int bar_nav_refrash = 2131689663;
        public static final int bar_nav_search = 2131689667;
        public static final int bar_nav_share = 2131689666;
        public static final int bar_nav_stop = 2131689664;
        public static final int cancel = 2131689715;
        public static final int keybordAssist = 2131689746;
        public static final int menu_badge = 2131689706;
        public static final int menu_badge_icon = 2131689705;
        public static final int menu_bottom_addfav = 2131689707;
        public static final int menu_bottom_fav = 2131689710;
        public static final int menu_bottom_history = 2131689709;
        public static final int menu_bottom_home = 2131689712;
        public static final int menu_bottom_noimage = 2131689711;
        public static final int menu_bottom_private = 2131689708;
        public static final int menu_bottom_refash = 2131689713;
        public static final int menu_bottom_share = 2131689714;
        public static final int searchTextView = 2131689738;
        public static final int search_layout = 2131689735;
        public static final int search_top_bar = 2131689737;
        public static final int suggestion_icon = 2131689748;
        public static final int suggestion_list = 2131689745;
        public static final int suggestion_text = 2131689747;
        public static final int transparent_view = 2131689736;

        public id() {
        }
    }

    public static final class layout {
        public static final int bar_bottom_view = 2130968606;
        public static final int bar_nav_view = 2130968607;
        public static final int menu_action_item_badge = 2130968632;
        public static final int menu_bottom_view = 2130968633;
        public static final int search_view = 2130968649;
        public static final int search_view_keyboard = 2130968650;
        public static final int suggest_item = 2130968654;

        public layout() {
        }
    }

    public static final class string {
        public static final int action_settings = 2131296287;
        public static final int app_name = 2131296288;
        public static final int hello_world = 2131296295;
        public static final int search_hint = 2131296302;

        public string() {
        }
    }

    public static final class style {
        public static final int BottomDialog = 2131427340;
        public static final int BottomDialog_AnimationStyle = 2131427545;
        public static final int MSV_Bar_bottom = 2131427554;
        public static final int MSV_ImageButton = 2131427440;
        public static final int MSV_ImageButton_empty = 2131427555;
        public static final int MSV_bar_nav = 2131427556;
        public static final int MSV_menu_bottom = 2131427557;
        public static final int MSV_menu_bottom_image = 2131427558;
        public static final int MSV_menu_bottom_text = 2131427559;

        public style() {
        }
    }

    public static final class styleable {
        public static final int[] BrowserSearchView = {android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.hint, android.R.attr.inputType, R.attr.searchBackground, R.attr.searchVoiceIcon, R.attr.searchCloseIcon, R.attr.searchBackIcon, R.attr.searchSuggestionIcon, R.attr.searchSuggestionBackground};
        public static final int BrowserSearchView_android_hint = 2;
        public static final int BrowserSearchView_android_inputType = 3;
        public static final int BrowserSearchView_android_textColor = 0;
        public static final int BrowserSearchView_android_textColorHint = 1;
        public static final int BrowserSearchView_searchBackIcon = 7;
        public static final int BrowserSearchView_searchBackground = 4;
        public static final int BrowserSearchView_searchCloseIcon = 6;
        public static final int BrowserSearchView_searchSuggestionBackground = 9;
        public static final int BrowserSearchView_searchSuggestionIcon = 8;
        public static final int BrowserSearchView_searchVoiceIcon = 5;

        public styleable() {
        }
    }
}
