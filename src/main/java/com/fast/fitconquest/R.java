package com.fast.fitconquest;

public final class R {
    private R() {}

    public static final class layout {
        public static int activity_main        = 2131427356;
        public static int activity_workout     = 2131427357;
        public static int item_country         = 2131427376;
        public static int sheet_country_list   = 2131427439;
        private layout() {}
    }

    public static final class id {
        public static int root            = 2131231144;
        public static int mapCard         = 2131231003;
        public static int mapView         = 2131231004;
        public static int capturedBadge   = 2131230834;
        public static int countryPanel    = 2131230869;
        public static int flagText        = 2131230942;
        public static int countryName     = 2131230868;
        public static int countrySub      = 2131230870;
        public static int startBtn        = 2131231200;
        public static int pushBtn         = 2131231132;
        public static int listBtn         = 2131230999;
        public static int absBtn          = 2131230735;
        public static int taskText        = 2131231234;
        public static int statsText       = 2131231207;
        // workout
        public static int previewView     = 2131231128;
        public static int overlay         = 2131231106;
        public static int titleFlag       = 2131231254;
        public static int titleName       = 2131231256;
        public static int titleMode       = 2131231255;
        public static int counterCurrent  = 2131230865;
        public static int counterTarget   = 2131230866;
        public static int progressBar     = 2131231129;
        public static int phaseText       = 2131231123;
        public static int feedbackText    = 2131230928;
        public static int successOverlay  = 2131231215;
        public static int successFlag     = 2131231213;
        public static int successName     = 2131231214;
        public static int successStats    = 2131231216;
        public static int backBtn         = 2131230817;
        public static int flipBtn         = 2131230944;
        public static int accentBar       = 2131230737;
        public static int feedbackCard    = 2131230926;
        public static int feedbackLabel   = 2131230927;
        public static int permissionCard  = 2131231121;
        public static int permissionBtn   = 2131231120;
        public static int permissionText  = 2131231122;
        public static int successBtn      = 2131231212;
        public static int topBar          = 2131231260;
        // list item / sheet
        public static int itemFlag        = 2131230982;
        public static int itemName        = 2131230983;
        public static int itemContinent   = 2131230981;
        public static int itemTask        = 2131230985;
        public static int itemStatus      = 2131230984;
        public static int list            = 2131230998;
        public static int searchInput     = 2131231157;
        public static int resetBtn        = 2131231137;
        public static int sheetCount      = 2131231173;
        public static int emptyText       = 2131230915;
        private id() {}
    }

    public static final class mipmap {
        public static int ic_launcher       = 2131558400;
        public static int ic_launcher_round = 2131558401;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131689500;
        private string() {}
    }

    public static final class style {
        public static int Theme_FitConquest = 2131755627;
        private style() {}
    }

    public static final class drawable {
        public static int bg_card_dark  = 2131165305;
        public static int bg_chip       = 2131165306;
        public static int bg_circle_btn = 2131165307;
        public static int bg_gradient   = 2131165308;
        public static int bg_panel      = 2131165312;
        public static int bg_map_card   = 2131165311;
        public static int bg_input      = 2131165309;
        public static int bg_item       = 2131165310;
        public static int bg_pill       = 2131165313;
        public static int bg_sheet      = 2131165314;
        public static int ic_launcher_foreground = 2131165361;
        private drawable() {}
    }

    public static final class color {
        public static int bg0       = 2131034146;
        public static int panel     = 2131035054;
        public static int ink       = 2131034224;
        public static int accent    = 2131034137;
        public static int red       = 2131035063;
        public static int green     = 2131034220;
        public static int gold      = 2131034219;
        public static int icon_bg       = 2131034223;
        public static int text_primary  = 2131035078;
        public static int text_secondary= 2131035079;
        public static int blue_soft     = 2131034147;
        public static int mode_bg       = 2131034995;
        public static int mode_text     = 2131034996;
        public static int start_bg      = 2131035070;
        public static int start_text    = 2131035071;
        public static int white         = 2131035082;
        private color() {}
    }
}
