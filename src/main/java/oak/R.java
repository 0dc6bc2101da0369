package oak;

public final class R {
    public static final class attr {
        public static final int cellFont = 0x7f01014d;

        public static final int cellHeight = 0x7f010156;

        public static final int cellHorizontalBorderWidth = 0x7f010158;

        public static final int cellSelectedTextColor = 0x7f010143;

        public static final int cellTextColor = 0x7f010142;

        public static final int cellTextSize = 0x7f01014c;

        public static final int cellVerticalBorderWidth = 0x7f010159;

        public static final int cellWidth = 0x7f010155;

        public static final int dataCellDrawable = 0x7f010136;

        public static final int dataCellSelectedDrawable = 0x7f010137;

        public static final int dataCellSelectedTextColor = 0x7f010145;

        public static final int dataCellTextColor = 0x7f010144;

        public static final int footerHeight = 0x7f010153;

        public static final int headerHeight = 0x7f010154;

        public static final int horizontalDividingLineColor = 0x7f010151;

        public static final int horizontalDividingLineWidth = 0x7f010150;

        public static final int leftFooterCornerCellDrawable = 0x7f010140;

        public static final int leftFooterCornerCellSelectedDrawable = 0x7f010141;

        public static final int leftHeaderCornerCellDrawable = 0x7f01013e;

        public static final int leftHeaderCornerCellSelectedDrawable = 0x7f01013f;

        public static final int oakAllowSingleTap = 0x7f0100fe;

        public static final int oakAngle = 0x7f0100ab;

        public static final int oakAnimateOnClick = 0x7f0100ff;

        public static final int oakAspectRatio = 0x7f0100a8;

        public static final int oakBottomOffset = 0x7f0100fb;

        public static final int oakCancelDrawable = 0x7f0100b0;

        public static final int oakColors = 0x7f0100a9;

        public static final int oakContent = 0x7f010101;

        public static final int oakDirection = 0x7f010102;

        public static final int oakFillColor = 0x7f0100f1;

        public static final int oakFont = 0x7f010003;

        public static final int oakGlareColor = 0x7f0100f2;

        public static final int oakHandle = 0x7f010100;

        public static final int oakMask = 0x7f0100f3;

        public static final int oakMinTextSize = 0x7f010122;

        public static final int oakOverlay = 0x7f0100f4;

        public static final int oakPositions = 0x7f0100aa;

        public static final int oakProgressBarDrawable = 0x7f0100cb;

        public static final int oakRatioHeight = 0x7f01011d;

        public static final int oakRatioWidth = 0x7f01011c;

        public static final int oakSvgFillStart = 0x7f01002b;

        public static final int oakSvgFillTime = 0x7f01002c;

        public static final int oakSvgImageSizeX = 0x7f010027;

        public static final int oakSvgImageSizeY = 0x7f010028;

        public static final int oakSvgTraceTime = 0x7f010029;

        public static final int oakSvgTraceTimePerGlyph = 0x7f01002a;

        public static final int oakTopMargin = 0x7f0100fd;

        public static final int oakTopOffset = 0x7f0100fc;

        public static final int showFooter = 0x7f010152;

        public static final int stickyColumnCellDrawable = 0x7f010138;

        public static final int stickyColumnCellSelectedDrawable = 0x7f010139;

        public static final int stickyColumnCellSelectedTextColor = 0x7f010147;

        public static final int stickyColumnCellTextColor = 0x7f010146;

        public static final int stickyColumns = 0x7f010157;

        public static final int stickyFooterCellDrawable = 0x7f01013c;

        public static final int stickyFooterCellSelectedDrawable = 0x7f01013d;

        public static final int stickyFooterCellSelectedTextColor = 0x7f01014b;

        public static final int stickyFooterCellTextColor = 0x7f01014a;

        public static final int stickyHeaderCellDrawable = 0x7f01013a;

        public static final int stickyHeaderCellSelectedDrawable = 0x7f01013b;

        public static final int stickyHeaderCellSelectedTextColor = 0x7f010149;

        public static final int stickyHeaderCellTextColor = 0x7f010148;

        public static final int verticalDividingLineColor = 0x7f01014f;

        public static final int verticalDividingLineWidth = 0x7f01014e;
    }

    public static final class drawable {
        public static final int back = 0x7f02004d;

        public static final int button_bg = 0x7f020064;

        public static final int button_bg_pressed = 0x7f020065;

        public static final int forward = 0x7f0200a3;

        public static final int refresh = 0x7f0200cc;

        public static final int web_button_bg = 0x7f0200df;

        public static final int wta_logo_subtitle = 0x7f0200e0;
    }

    public static final class id {
        public static final int animated_logo = 0x7f0f0095;

        public static final int back = 0x7f0f0144;

        public static final int button_container = 0x7f0f0143;

        public static final int forward = 0x7f0f0147;

        public static final int logo_subtitle = 0x7f0f0096;

        public static final int oak_content = 0x7f0f0091;

        public static final int oak_menu_back = 0x7f0f0006;

        public static final int oak_menu_forward = 0x7f0f0007;

        public static final int oak_menu_open_in_broswer = 0x7f0f0008;

        public static final int oak_menu_refresh = 0x7f0f0009;

        public static final int progress = 0x7f0f0146;

        public static final int refresh = 0x7f0f0145;

        public static final int webview = 0x7f0f0119;
    }

    public static final class layout {
        public static final int activity_fragment_host = 0x7f040021;

        public static final int animated_wta_logo_fragment = 0x7f040024;

        public static final int webview = 0x7f040069;
    }

    public static final class string {
        public static final int content = 0x7f080063;

        public static final int oak_test = 0x7f08009c;

        public static final int open_in_browser = 0x7f08009d;

        public static final int refresh_in_menu = 0x7f0800a8;
    }

    public static final class styleable {
        public static final int[] AnimatedSvgView = { 0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c };

        public static final int AnimatedSvgView_oakSvgImageSizeX = 0;

        public static final int AnimatedSvgView_oakSvgImageSizeY = 1;

        public static final int AnimatedSvgView_oakSvgTraceTime = 2;

        public static final int AnimatedSvgView_oakSvgTraceTimePerGlyph = 3;

        public static final int AnimatedSvgView_oakSvgFillStart = 4;

        public static final int AnimatedSvgView_oakSvgFillTime = 5;

        public static final int[] AspectRatioLayout = { 0x7f0100a8 };

        public static final int AspectRatioLayout_oakAspectRatio = 0;

        public static final int[] BeastTextView = { 0x7f0100a9, 0x7f0100aa, 0x7f0100ab };

        public static final int BeastTextView_oakColors = 0;

        public static final int BeastTextView_oakPositions = 1;

        public static final int BeastTextView_oakAngle = 2;

        public static final int[] ButtonWithFont = { 0x7f010003 };

        public static final int ButtonWithFont_oakFont = 0;

        public static final int[] CancelEditText = { 0x7f010003, 0x7f0100b0 };

        public static final int CancelEditText_oakFont = 0;

        public static final int CancelEditText_oakCancelDrawable = 1;

        public static final int[] CheckBoxWithFont = { 0x7f010003 };

        public static final int CheckBoxWithFont_oakFont = 0;

        public static final int[] CustomCircularProgressBar = { 0x7f0100cb };

        public static final int CustomCircularProgressBar_oakProgressBarDrawable = 0;

        public static final int[] MaskedImageView = { 0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4 };

        public static final int MaskedImageView_oakFillColor = 0;

        public static final int MaskedImageView_oakGlareColor = 1;

        public static final int MaskedImageView_oakMask = 2;

        public static final int MaskedImageView_oakOverlay = 3;

        public static final int[] MultiDirectionSlidingDrawer = { 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101, 0x7f010102 };

        public static final int MultiDirectionSlidingDrawer_oakBottomOffset = 0;

        public static final int MultiDirectionSlidingDrawer_oakTopOffset = 1;

        public static final int MultiDirectionSlidingDrawer_oakTopMargin = 2;

        public static final int MultiDirectionSlidingDrawer_oakAllowSingleTap = 3;

        public static final int MultiDirectionSlidingDrawer_oakAnimateOnClick = 4;

        public static final int MultiDirectionSlidingDrawer_oakHandle = 5;

        public static final int MultiDirectionSlidingDrawer_oakContent = 6;

        public static final int MultiDirectionSlidingDrawer_oakDirection = 7;

        public static final int[] RatioLinearLayout = { 0x7f01011c, 0x7f01011d };

        public static final int RatioLinearLayout_oakRatioWidth = 0;

        public static final int RatioLinearLayout_oakRatioHeight = 1;

        public static final int[] ResizedTextView = { 0x7f010122 };

        public static final int ResizedTextView_oakMinTextSize = 0;

        public static final int[] SpreadsheetView = { 0x7f010136, 0x7f010137, 0x7f010138, 0x7f010139, 0x7f01013a, 0x7f01013b, 0x7f01013c, 0x7f01013d, 0x7f01013e, 0x7f01013f, 0x7f010140, 0x7f010141, 0x7f010142, 0x7f010143, 0x7f010144, 0x7f010145, 0x7f010146, 0x7f010147, 0x7f010148, 0x7f010149, 0x7f01014a, 0x7f01014b, 0x7f01014c, 0x7f01014d, 0x7f01014e, 0x7f01014f, 0x7f010150, 0x7f010151, 0x7f010152, 0x7f010153, 0x7f010154, 0x7f010155, 0x7f010156, 0x7f010157, 0x7f010158, 0x7f010159 };

        public static final int SpreadsheetView_dataCellDrawable = 0;

        public static final int SpreadsheetView_dataCellSelectedDrawable = 1;

        public static final int SpreadsheetView_stickyColumnCellDrawable = 2;

        public static final int SpreadsheetView_stickyColumnCellSelectedDrawable = 3;

        public static final int SpreadsheetView_stickyHeaderCellDrawable = 4;

        public static final int SpreadsheetView_stickyHeaderCellSelectedDrawable = 5;

        public static final int SpreadsheetView_stickyFooterCellDrawable = 6;

        public static final int SpreadsheetView_stickyFooterCellSelectedDrawable = 7;

        public static final int SpreadsheetView_leftHeaderCornerCellDrawable = 8;

        public static final int SpreadsheetView_leftHeaderCornerCellSelectedDrawable = 9;

        public static final int SpreadsheetView_leftFooterCornerCellDrawable = 10;

        public static final int SpreadsheetView_leftFooterCornerCellSelectedDrawable = 11;

        public static final int SpreadsheetView_cellTextColor = 12;

        public static final int SpreadsheetView_cellSelectedTextColor = 13;

        public static final int SpreadsheetView_dataCellTextColor = 14;

        public static final int SpreadsheetView_dataCellSelectedTextColor = 15;

        public static final int SpreadsheetView_stickyColumnCellTextColor = 16;

        public static final int SpreadsheetView_stickyColumnCellSelectedTextColor = 17;

        public static final int SpreadsheetView_stickyHeaderCellTextColor = 18;

        public static final int SpreadsheetView_stickyHeaderCellSelectedTextColor = 19;

        public static final int SpreadsheetView_stickyFooterCellTextColor = 20;

        public static final int SpreadsheetView_stickyFooterCellSelectedTextColor = 21;

        public static final int SpreadsheetView_cellTextSize = 22;

        public static final int SpreadsheetView_cellFont = 23;

        public static final int SpreadsheetView_verticalDividingLineWidth = 24;

        public static final int SpreadsheetView_verticalDividingLineColor = 25;

        public static final int SpreadsheetView_horizontalDividingLineWidth = 26;

        public static final int SpreadsheetView_horizontalDividingLineColor = 27;

        public static final int SpreadsheetView_showFooter = 28;

        public static final int SpreadsheetView_footerHeight = 29;

        public static final int SpreadsheetView_headerHeight = 30;

        public static final int SpreadsheetView_cellWidth = 31;

        public static final int SpreadsheetView_cellHeight = 32;

        public static final int SpreadsheetView_stickyColumns = 33;

        public static final int SpreadsheetView_cellHorizontalBorderWidth = 34;

        public static final int SpreadsheetView_cellVerticalBorderWidth = 35;

        public static final int[] TextViewWithFont = { 0x7f010003 };

        public static final int TextViewWithFont_oakFont = 0;
    }
}
