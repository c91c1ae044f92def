package com.zalvivan.corelibrary;

public final class R {

    public static final class layout {
        public static final int boadapter_list_item_with_header = 2130968603;
        public static final int holo_dialog_list_item_view = 2130968638;
        public static final int holo_dialog_list_view = 2130968639;
        public static final int holo_dialog_progress_view = 2130968640;
        public static final int holo_dialog_view = 2130968641;
        public static final int pull_to_action_layout = 2130968673;
    }

    public static final class color {
        public static final int holo_blue = 2131689530;
        public static final int holo_dark_bg = 2131689531;
        public static final int holo_dark_divider = 2131689532;
        public static final int holo_dark_text = 2131689533;
        public static final int holo_light_divider = 2131689534;
        public static final int holo_light_text = 2131689535;
        public static final int transparent = 2131689580;
    }

    public static final class drawable {
        public static final int dialog_full_holo_dark = 2130837664;
        public static final int dialog_full_holo_light = 2130837665;
        public static final int item_background_holo_light = 2130837701;
        public static final int list_focused_holo = 2130837702;
        public static final int list_longpressed_holo = 2130837703;
        public static final int list_pressed_holo_light = 2130837704;
        public static final int list_selector_background_transition_holo_light = 2130837705;
        public static final int list_selector_disabled_holo_light = 2130837706;
    }

    public static final class id {
        public static final int boadapter_list_item_content = 2131755199;
        public static final int boadapter_list_item_header = 2131755198;
        public static final int buttonDividerTop = 2131755317;
        public static final int buttonPanel = 2131755159;
        public static final int contentPanel = 2131755154;
        public static final int custom = 2131755158;
        public static final int customPanel = 2131755157;
        public static final int holo_dilaog_list_item_text = 2131755308;
        public static final int holo_dialog_listview = 2131755309;
        public static final int dialog_progressParent = 2131755310;
        public static final int message = 2131755312;
        public static final int negativeButton = 2131755318;
        public static final int negativeButtonDivider = 2131755319;
        public static final int neutralButton = 2131755320;
        public static final int neutralButtonDivider = 2131755321;
        public static final int parentPanel = 2131755150;
        public static final int postiveButton = 2131755322;
        public static final int progress = 2131755311;
        public static final int pullToActionImage = 2131755405;
        public static final int pullToActionProgressBar = 2131755404;
        public static final int pullToActionTextView = 2131755406;
        public static final int pullToActionView = 2131755403;
        public static final int scrollView = 2131755155;
        public static final int title_template = 2131755152;
        public static final int titleDividerBottom = 2131755316;
        public static final int titleDividerTop = 2131755313;
        public static final int titleIcon = 2131755314;
        public static final int titleText = 2131755315;
        public static final int topPanel = 2131755151;
    }
}
