/*
 * Holds the app's resource identifiers as plain int values, grouped into nested holder classes by
 * kind: colours, drawables, view ids, layouts, mipmaps, raw files, strings, styles and XML files.
 * Callers read a value as AppResources.kind.name and pass the int on to whatever resolves it;
 * nothing here computes, checks or looks anything up. None of the types can be instantiated, and
 * the only shared state is the set of static int fields, each set when its holder class is first
 * initialised. Within each holder the values rise with the field names in case-sensitive character
 * order, so a numeric suffix in a name does not map to an evenly spaced value.
 */
package com.fendefen.fastingtime;

/**
 * The single annotation applies to the outer class and, by Java's annotation scoping, to every
 * nested holder and field inside it, so no field needs its own annotation.
 */
@SuppressWarnings("all")
public final class AppResources {
    /**
     * Keeps outside code from creating an instance; no code in the class calls it either, so no
     * object of this type ever exists and the class carries no per-object state.
     */
    private AppResources() {
    }

    /**
     * Eleven colour identifiers, consecutive from 2131034216 to 2131034226, ordered by spelling
     * rather than by the numeric suffix. A lookup that maps a level n to widget_darkness_0 + n
     * goes wrong from n = 2 onward: for n = 2 it yields 2131034218, which is widget_darkness_10.
     * Each holder is its own class, so reading a field here initialises only color and leaves the
     * other holders untouched.
     */
    public static final class color {
        /**
         * Each field is public, static and not final, so it is not a compile-time constant. It
         * cannot serve as a switch case label, and an assignment anywhere changes the value seen
         * by every later reader.
         */
        public static int widget_darkness_0 = 2131034216;
        public static int widget_darkness_1 = 2131034217;
        /**
         * Placed third because "10" sorts before "2" character by character; its value 2131034218
         * is widget_darkness_0 plus 2, not plus 10.
         */
        public static int widget_darkness_10 = 2131034218;
        public static int widget_darkness_2 = 2131034219;
        public static int widget_darkness_3 = 2131034220;
        public static int widget_darkness_4 = 2131034221;
        public static int widget_darkness_5 = 2131034222;
        public static int widget_darkness_6 = 2131034223;
        public static int widget_darkness_7 = 2131034224;
        public static int widget_darkness_8 = 2131034225;
        /**
         * Last of the run at 2131034226, ten above widget_darkness_0 although its suffix is 9.
         * Turning a value back into a level means going through the names rather than subtracting
         * the first value.
         */
        public static int widget_darkness_9 = 2131034226;

        private color() {
        }
    }

    /**
     * Image identifiers. The four baseline_* families each take five consecutive values in the
     * order _24, _white_18, _white_24, _white_36, _white_48, because '2' sorts before 'w'. For
     * example, baseline_lock_24 is 2131165274 and baseline_lock_white_48 is 2131165278.
     */
    public static final class drawable {
        public static int baseline_lock_24 = 2131165274;
        public static int baseline_lock_white_18 = 2131165275;
        public static int baseline_lock_white_24 = 2131165276;
        public static int baseline_lock_white_36 = 2131165277;
        public static int baseline_lock_white_48 = 2131165278;
        /**
         * Starts the refresh family at 2131165279, one past the last lock variant, so the families
         * sit end to end. The plain variant of family k (lock, refresh, settings, stop for k = 0
         * to 3) is 2131165274 + 5k: settings gives 2131165284 and stop gives 2131165289. This
         * holds only while every family keeps exactly five names.
         */
        public static int baseline_refresh_24 = 2131165279;
        public static int baseline_refresh_white_18 = 2131165280;
        public static int baseline_refresh_white_24 = 2131165281;
        public static int baseline_refresh_white_36 = 2131165282;
        public static int baseline_refresh_white_48 = 2131165283;
        public static int baseline_settings_24 = 2131165284;
        public static int baseline_settings_white_18 = 2131165285;
        public static int baseline_settings_white_24 = 2131165286;
        public static int baseline_settings_white_36 = 2131165287;
        public static int baseline_settings_white_48 = 2131165288;
        public static int baseline_stop_24 = 2131165289;
        public static int baseline_stop_white_18 = 2131165290;
        public static int baseline_stop_white_24 = 2131165291;
        public static int baseline_stop_white_36 = 2131165292;
        public static int baseline_stop_white_48 = 2131165293;
        /**
         * The value leaps from 2131165293 to 2131165332 here. The entries after it skip numbers as
         * well (…332, …336, …337, …338, …340, …357, …360), so no offset arithmetic works in this
         * part of the holder.
         */
        public static int ic_launch_screen = 2131165332;
        public static int ic_splash_vector_full = 2131165336;
        public static int ic_system_tray = 2131165337;
        public static int ic_toolbar = 2131165338;
        public static int launcher_bg = 2131165340;
        public static int splash = 2131165357;
        public static int widget_preview = 2131165360;

        /**
         * As in the other holders, the private constructor keeps drawable a container of static
         * fields only.
         */
        private drawable() {
        }
    }

    /**
     * Identifiers for individual views. Name prefixes group them (fl, iv, rl, tv, view, widget),
     * and sorting keeps each prefix together, from flSettings at 2131230826 to widgetRoot at
     * 2131230982, with gaps in between.
     */
    public static final class id {
        public static int flSettings = 2131230826;
        public static int ivBackground = 2131230844;
        public static int ivCleanIcon = 2131230845;
        public static int ivLocked = 2131230846;
        /**
         * The three rl* ids are consecutive, 2131230883 to 2131230885. They are separate numbers
         * from the layout identifiers further down, even where the names read alike.
         */
        public static int rlLocked = 2131230883;
        public static int rlNoAddictions = 2131230884;
        public static int rlUnified = 2131230885;
        /**
         * tvBottomAlignHack sorts directly before tvBottomLabel, giving the adjacent pair
         * 2131230953 and 2131230954. tvTopAlignHack and tvTopLabel form the same kind of pair at
         * 2131230966 and 2131230967.
         */
        public static int tvBottomAlignHack = 2131230953;
        public static int tvBottomLabel = 2131230954;
        /**
         * The time-unit text ids come as Label/Value pairs one apart, such as tvDayLabel
         * 2131230955 and tvDayValue 2131230956, because Label sorts before Value. By value the
         * units run day, hour, minute, month, second, year. tvName (2131230963) and the tvTop*
         * pair break the spacing between pairs, so the value of one unit's pair cannot be stepped
         * to from another's.
         */
        public static int tvDayLabel = 2131230955;
        public static int tvDayValue = 2131230956;
        public static int tvHourLabel = 2131230957;
        public static int tvHourValue = 2131230958;
        public static int tvMinuteLabel = 2131230959;
        public static int tvMinuteValue = 2131230960;
        public static int tvMonthLabel = 2131230961;
        public static int tvMonthValue = 2131230962;
        public static int tvName = 2131230963;
        public static int tvSecondLabel = 2131230964;
        public static int tvSecondValue = 2131230965;
        public static int tvTopAlignHack = 2131230966;
        public static int tvTopLabel = 2131230967;
        public static int tvYearLabel = 2131230968;
        public static int tvYearValue = 2131230969;
        public static int viewBackgroundFilter = 2131230974;
        /**
         * Highest id in this holder at 2131230982. viewBackgroundFilter just before it is
         * 2131230974, so even the last two entries are not adjacent.
         */
        public static int widgetRoot = 2131230982;

        private id() {
        }
    }

    /**
     * Four layout identifiers, consecutive from 2131427392 to 2131427395. The three view_widget_*
     * names come before widget_layout because 'v' sorts before 'w'.
     */
    public static final class layout {
        public static int view_widget_locked = 2131427392;
        public static int view_widget_no_addictions = 2131427393;
        public static int view_widget_not_unified = 2131427394;
        public static int widget_layout = 2131427395;

        private layout() {
        }
    }

    /**
     * The four ic_launcher* identifiers, consecutive from 2131492864 to 2131492867. The bare name
     * is the shortest and so comes first, followed by _background, _foreground and _round in
     * spelling order.
     */
    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_background = 2131492865;
        public static int ic_launcher_foreground = 2131492866;
        public static int ic_launcher_round = 2131492867;

        private mipmap() {
        }
    }

    /**
     * Holds a single identifier, keep = 2131558404. Nothing in this class refers to it; as a
     * public non-final field it is read like any other.
     */
    public static final class raw {
        public static int keep = 2131558404;

        private raw() {
        }
    }

    /**
     * Text identifiers: each field holds only an int key, never the text itself. Names sort
     * case-sensitively, with uppercase before lowercase. calText (2131623984) precedes
     * calorieLimit (2131623992) because 'T' has a lower character code than 'o', and unitSeconds
     * precedes unitsBreaths for the same reason.
     */
    public static final class string {
        public static int addFood = 2131623963;
        public static int appName = 2131623967;
        /**
         * The sixteen authentication* keys run without gaps from 2131623968 to 2131623983, in
         * spelling order rather than in any order of use.
         */
        public static int authenticationAlreadyHaveAccount = 2131623968;
        public static int authenticationEmail = 2131623969;
        public static int authenticationEmailInUse = 2131623970;
        public static int authenticationForgottenEmail = 2131623971;
        public static int authenticationForgottenNo = 2131623972;
        public static int authenticationForgottenSent = 2131623973;
        public static int authenticationForgottenTitle = 2131623974;
        public static int authenticationForgottenYes = 2131623975;
        public static int authenticationInvalidEmail = 2131623976;
        public static int authenticationInvalidEmailOrPassword = 2131623977;
        public static int authenticationPassword = 2131623978;
        public static int authenticationRequired = 2131623979;
        public static int authenticationSignIn = 2131623980;
        public static int authenticationSignUp = 2131623981;
        public static int authenticationTitle = 2131623982;
        public static int authenticationWeakPassword = 2131623983;
        public static int calText = 2131623984;
        public static int calorieLimit = 2131623992;
        public static int caloriesIn = 2131623993;
        /**
         * The thirty-seven cloud* keys run without gaps from 2131623994 (cloudApple) to 2131624030
         * (cloudTitle).
         */
        public static int cloudApple = 2131623994;
        public static int cloudAutoSyncSubTitle = 2131623995;
        public static int cloudAutoSyncTitle = 2131623996;
        public static int cloudAutoWarningDescription = 2131623997;
        public static int cloudAutoWarningNo = 2131623998;
        public static int cloudAutoWarningTitle = 2131623999;
        public static int cloudAutoWarningYes = 2131624000;
        public static int cloudConflictDescription = 2131624001;
        public static int cloudConflictReplace = 2131624002;
        public static int cloudConflictRestore = 2131624003;
        public static int cloudConflictTitle = 2131624004;
        public static int cloudDeleteNo = 2131624005;
        public static int cloudDeleteSubTitle = 2131624006;
        public static int cloudDeleteTitle = 2131624007;
        public static int cloudDeleteYes = 2131624008;
        public static int cloudEmail = 2131624009;
        public static int cloudEmpty = 2131624010;
        public static int cloudErrorTitle = 2131624011;
        public static int cloudGoogle = 2131624012;
        public static int cloudManualSubTitle = 2131624013;
        public static int cloudManualTitle = 2131624014;
        public static int cloudMessageOk = 2131624015;
        public static int cloudPremiumAction = 2131624016;
        public static int cloudPremiumBody = 2131624017;
        public static int cloudPremiumTitle = 2131624018;
        public static int cloudRestoreNo = 2131624019;
        public static int cloudRestoreSubTitle = 2131624020;
        public static int cloudRestoreTitle = 2131624021;
        public static int cloudRestoreYes = 2131624022;
        public static int cloudSignInToContinue = 2131624023;
        public static int cloudSignOut = 2131624024;
        public static int cloudSignedInWithApple = 2131624025;
        public static int cloudSignedInWithEmail = 2131624026;
        public static int cloudSignedInWithGoogle = 2131624027;
        public static int cloudSlotNumber = 2131624028;
        public static int cloudSyncAccount = 2131624029;
        public static int cloudTitle = 2131624030;
        /**
         * Sorts between cloudTitle and communityTitle because '_' has a lower character code than
         * 'm'. Its value, 2131624031, directly follows cloudTitle, while communityTitle jumps to
         * 2131624050.
         */
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131624031;
        public static int communityTitle = 2131624050;
        public static int contactAction = 2131624051;
        public static int contactReadArticles = 2131624052;
        public static int contactSubtitle = 2131624053;
        public static int contactTitle = 2131624054;
        /**
         * The counter* keys cover 2131624057 to 2131624072. The counterSummary* entries sort
         * between counterSeconds and counterWeekdays, so units and their summary forms are
         * interleaved by spelling rather than grouped by unit size.
         */
        public static int counterBreaths = 2131624057;
        public static int counterDays = 2131624058;
        public static int counterHeartbeats = 2131624059;
        public static int counterHours = 2131624060;
        public static int counterMinutes = 2131624061;
        public static int counterMonths = 2131624062;
        public static int counterSeconds = 2131624063;
        public static int counterSummaryDays = 2131624064;
        public static int counterSummaryHours = 2131624065;
        public static int counterSummaryMinutes = 2131624066;
        public static int counterSummaryMonths = 2131624067;
        public static int counterSummarySeconds = 2131624068;
        public static int counterSummaryYears = 2131624069;
        public static int counterWeekdays = 2131624070;
        public static int counterWeeks = 2131624071;
        public static int counterYears = 2131624072;
        public static int dataPrivacyAnalyticsSubtitle = 2131624073;
        public static int dataPrivacyAnalyticsTitle = 2131624074;
        public static int dataPrivacyContact = 2131624075;
        public static int dataPrivacyPersonalizedAdsSubTitle = 2131624076;
        public static int dataPrivacyPersonalizedAdsTitle = 2131624077;
        public static int dataPrivacyPolicySubTitle = 2131624078;
        public static int dataPrivacyPolicyTitle = 2131624079;
        public static int dataPrivacyRemovalSubTitle = 2131624080;
        public static int dataPrivacyRemovalTitle = 2131624081;
        public static int dataPrivacyTitle = 2131624082;
        /**
         * defaultFastName (2131624083) precedes default_web_client_id (2131624084) because 'F' has
         * a lower character code than '_'.
         */
        public static int defaultFastName = 2131624083;
        public static int default_web_client_id = 2131624084;
        public static int deleteAccount = 2131624085;
        public static int deleteAccountContent = 2131624086;
        public static int deleteAccountTitle = 2131624087;
        public static int deleteFastError = 2131624088;
        public static int deleteFastErrorContent = 2131624089;
        public static int disclaimerPageBody = 2131624090;
        public static int disclaimerPageTitle = 2131624091;
        public static int displayBackground = 2131624092;
        public static int displayBackgroundBack = 2131624093;
        public static int displayBackgroundExtended = 2131624094;
        public static int displayBackgroundMotion = 2131624095;
        public static int displayBackgroundStandard = 2131624096;
        public static int displayBackgroundUpload = 2131624097;
        /**
         * The display* unit keys (displayBreaths, displayDays, displayHours and so on) are
         * scattered among unrelated display* keys by spelling. Code that lists units in size order
         * has to name each field rather than walk a range of values.
         */
        public static int displayBreaths = 2131624098;
        public static int displayCustom = 2131624099;
        public static int displayDarknessBack = 2131624100;
        public static int displayDarknessColor = 2131624101;
        public static int displayDarknessColorApply = 2131624102;
        public static int displayDays = 2131624103;
        public static int displayDownloadFailed = 2131624104;
        public static int displayDownloading = 2131624105;
        public static int displayFontSample = 2131624106;
        public static int displayHeartbeats = 2131624107;
        public static int displayHours = 2131624108;
        public static int displayIcon = 2131624109;
        public static int displayInherit = 2131624110;
        public static int displayJustDate = 2131624111;
        public static int displayMinutes = 2131624112;
        public static int displayMonths = 2131624113;
        public static int displayPageTitle = 2131624114;
        public static int displayPremiumAction = 2131624115;
        public static int displayPremiumBody = 2131624116;
        public static int displayPremiumTitle = 2131624117;
        public static int displayResetNo = 2131624118;
        public static int displayResetSubtitle = 2131624119;
        public static int displayResetTitle = 2131624120;
        public static int displayResetYes = 2131624121;
        public static int displayScaleBack = 2131624122;
        public static int displaySeconds = 2131624123;
        public static int displaySince = 2131624124;
        public static int displaySummary = 2131624125;
        public static int displayThicknessBack = 2131624126;
        public static int displayThicknessFontsNotSupported = 2131624127;
        public static int displayTint = 2131624128;
        public static int displayTracker = 2131624129;
        public static int displayTrackerBack = 2131624130;
        public static int displayTrackerColor = 2131624131;
        public static int displayTrackerColorApply = 2131624132;
        public static int displayTrackerFont = 2131624133;
        public static int displayTrackerSize = 2131624134;
        public static int displayTrackerThickness = 2131624135;
        public static int displayWeekdays = 2131624136;
        public static int displayWeeks = 2131624137;
        public static int displayYears = 2131624138;
        /**
         * The six drawer* keys are consecutive, from 2131624139 to 2131624144.
         */
        public static int drawerContactSupport = 2131624139;
        public static int drawerManage = 2131624140;
        public static int drawerPremium = 2131624141;
        public static int drawerRate = 2131624142;
        public static int drawerSettings = 2131624143;
        public static int drawerShare = 2131624144;
        public static int editCleanDate = 2131624145;
        public static int editDecimals = 2131624146;
        public static int editDeleteCancel = 2131624147;
        public static int editDeleteFoodSubtitle = 2131624148;
        public static int editDeleteFoodTitle = 2131624149;
        public static int editDeleteSubtitle = 2131624150;
        public static int editDeleteTitle = 2131624151;
        public static int editDeleteYes = 2131624152;
        public static int editDisplayMode = 2131624153;
        public static int editDurationError = 2131624154;
        public static int editFoodCalories = 2131624155;
        public static int editFoodCarbs = 2131624156;
        public static int editFoodFat = 2131624157;
        public static int editFoodPageTitle = 2131624158;
        public static int editFoodProtein = 2131624159;
        public static int editFoodUnits = 2131624160;
        public static int editHeadingMode = 2131624161;
        public static int editName = 2131624162;
        public static int editNameError = 2131624163;
        public static int editOptional = 2131624164;
        public static int editSessionDuration = 2131624165;
        public static int editTextHeading = 2131624166;
        public static int editTitle = 2131624167;
        public static int emptyText = 2131624168;
        public static int firebase_database_url = 2131624182;
        public static int foodLog = 2131624183;
        public static int foodPageTitle = 2131624184;
        public static int foodPer100g = 2131624185;
        public static int foodPerServing = 2131624186;
        public static int foodPerUnit = 2131624187;
        public static int gcm_defaultSenderId = 2131624188;
        public static int google_api_key = 2131624189;
        public static int google_app_id = 2131624190;
        public static int google_crash_reporting_api_key = 2131624191;
        public static int google_storage_bucket = 2131624192;
        public static int headingNone = 2131624193;
        public static int headingSessionProgress = 2131624194;
        public static int headingText = 2131624195;
        public static int historyDeleteSubtitle = 2131624196;
        public static int historyDeleteTitle = 2131624197;
        public static int historyEditEndDate = 2131624198;
        public static int historyEditNotes = 2131624199;
        public static int historyEditStartDate = 2131624200;
        public static int historyNameTemplate = 2131624201;
        public static int historyPageEmptyText = 2131624202;
        public static int historyPageTitle = 2131624203;
        public static int homeWidgetDescription = 2131624204;
        public static int journalEntryPageDeleteNo = 2131624205;
        public static int journalEntryPageDeleteSubTitle = 2131624206;
        public static int journalEntryPageDeleteTitle = 2131624207;
        public static int journalEntryPageDeleteYes = 2131624208;
        /**
         * Weekday keys follow spelling, not calendar order: Friday 2131624209, Monday …210,
         * Saturday …211, Sunday …212, Thursday …213, Tuesday …214, Wednesday …215. journalMonday +
         * 1 is journalSaturday, not journalTuesday, so mapping a day index onto these takes an
         * explicit table.
         */
        public static int journalFriday = 2131624209;
        public static int journalMonday = 2131624210;
        public static int journalSaturday = 2131624211;
        public static int journalSunday = 2131624212;
        public static int journalThursday = 2131624213;
        public static int journalTuesday = 2131624214;
        public static int journalWednesday = 2131624215;
        public static int managePageEmpty = 2131624216;
        public static int managePageTitle = 2131624217;
        public static int messageOfTheDayAction = 2131624218;
        public static int messageOfTheDayShareText = 2131624219;
        public static int messageOfTheDayTitle = 2131624220;
        public static int newTitle = 2131624224;
        public static int notStarted = 2131624225;
        public static int note = 2131624227;
        public static int notificationCompletedTitle = 2131624228;
        public static int notificationHide = 2131624229;
        public static int notificationJournalChannelDescription = 2131624230;
        public static int notificationJournalChannelName = 2131624231;
        public static int notificationJournalSubtitle = 2131624232;
        public static int notificationJournalTitle = 2131624233;
        public static int notificationOngoingTitle = 2131624234;
        public static int notificationPermissionDescription = 2131624235;
        public static int notificationPermissionTitle = 2131624236;
        public static int notificationProgressChannelDescription = 2131624237;
        public static int notificationProgressChannelName = 2131624238;
        public static int notificationQuoteChannelDescription = 2131624239;
        public static int notificationQuoteChannelName = 2131624240;
        public static int notificationQuoteTitle = 2131624241;
        public static int notificationSessionChannelDescription = 2131624242;
        public static int notificationSessionChannelName = 2131624243;
        public static int notificationUpdatedSubTitle = 2131624244;
        public static int notificationUpdatedTitle = 2131624245;
        public static int nutritionalInformation = 2131624249;
        public static int optionEdit = 2131624258;
        public static int optionHistory = 2131624259;
        public static int optionProgress = 2131624260;
        public static int optionStats = 2131624261;
        public static int optionWeight = 2131624262;
        public static int optionsDisplay = 2131624263;
        public static int passwordIncorrect = 2131624264;
        public static int passwordTitle = 2131624265;
        public static int pdfCalories = 2131624266;
        public static int pdfFoodLog = 2131624267;
        public static int pdfFoodName = 2131624268;
        public static int pdfGenerating = 2131624269;
        public static int pdfNote = 2131624270;
        public static int pdfOfCalories = 2131624271;
        public static int pdfServingSize = 2131624272;
        public static int pdfServingUnit = 2131624273;
        public static int premiumAdsSubTitle = 2131624275;
        public static int premiumAdsTitle = 2131624276;
        public static int premiumBundleSubTitle = 2131624277;
        public static int premiumBundleTitle = 2131624278;
        public static int premiumCloudSubTitle = 2131624279;
        public static int premiumCloudTitle = 2131624280;
        public static int premiumErrorTitle = 2131624281;
        public static int premiumErrorUnableToProcess = 2131624282;
        public static int premiumErrorUnableToReachAppStore = 2131624283;
        public static int premiumErrorUnableToReachPlayStore = 2131624284;
        public static int premiumExtendedBackgroundsSubTitle = 2131624285;
        public static int premiumExtendedBackgroundsTitle = 2131624286;
        public static int premiumMessageOK = 2131624287;
        public static int premiumMotionBackgroundsSubTitle = 2131624288;
        public static int premiumMotionBackgroundsTitle = 2131624289;
        public static int premiumPurchased = 2131624290;
        public static int premiumRestore = 2131624291;
        public static int premiumRestoreNo = 2131624292;
        public static int premiumRestoreSubtitleApple = 2131624293;
        public static int premiumRestoreSubtitleGoogle = 2131624294;
        public static int premiumRestoreTitle = 2131624295;
        public static int premiumRestoreYes = 2131624296;
        public static int premiumSuccessSubtitle = 2131624297;
        public static int premiumSuccessTitle = 2131624298;
        public static int premiumTitle = 2131624299;
        public static int premiumWidgetSubTitle = 2131624300;
        public static int premiumWidgetTitle = 2131624301;
        public static int progressAfter = 2131624302;
        public static int progressBefore = 2131624303;
        public static int progressNoPhoto = 2131624304;
        public static int progressSessions = 2131624305;
        public static int progressStartDate = 2131624306;
        public static int progressTitle = 2131624307;
        public static int progressTotalDays = 2131624308;
        public static int progressTotalTimeFasted = 2131624309;
        public static int progressWeighIns = 2131624310;
        public static int progressWeightLost = 2131624311;
        public static int project_id = 2131624312;
        public static int promptCommunityBody = 2131624313;
        public static int promptCommunityOpen = 2131624314;
        public static int promptCommunityTitle = 2131624315;
        public static int promptEnjoyingNo = 2131624316;
        public static int promptEnjoyingTitle = 2131624317;
        public static int promptEnjoyingYes = 2131624318;
        public static int promptPremiumBody = 2131624319;
        public static int promptPremiumGet = 2131624320;
        public static int promptPremiumTitle = 2131624321;
        public static int promptReviewAndroidTitle = 2131624322;
        public static int promptReviewIOSTitle = 2131624323;
        public static int promptReviewNo = 2131624324;
        public static int promptReviewYes = 2131624325;
        /**
         * The sixty-three quote* keys run consecutively from 2131624326 (quote0) to 2131624388
         * (quote9), ordered by spelling, so quote0 + n is not quoteN. For n = 3 the sum is
         * 2131624329, which is quote11, while quote3 itself is 2131624348. Choosing a quote by
         * number therefore has to go through the names.
         */
        public static int quote0 = 2131624326;
        public static int quote1 = 2131624327;
        public static int quote10 = 2131624328;
        public static int quote11 = 2131624329;
        public static int quote12 = 2131624330;
        public static int quote13 = 2131624331;
        public static int quote14 = 2131624332;
        public static int quote15 = 2131624333;
        public static int quote16 = 2131624334;
        public static int quote17 = 2131624335;
        public static int quote18 = 2131624336;
        public static int quote19 = 2131624337;
        public static int quote20 = 2131624338;
        public static int quote21 = 2131624339;
        public static int quote22 = 2131624340;
        public static int quote23 = 2131624341;
        public static int quote24 = 2131624342;
        public static int quote25 = 2131624343;
        public static int quote26 = 2131624344;
        public static int quote27 = 2131624345;
        public static int quote28 = 2131624346;
        public static int quote29 = 2131624347;
        /**
         * Comes after quote29 because '3' sorts after '2'. Each single-digit quote lands just
         * before its own tens group; for example, quote4 at 2131624359 directly precedes quote40
         * at 2131624360.
         */
        public static int quote3 = 2131624348;
        public static int quote30 = 2131624349;
        public static int quote31 = 2131624350;
        public static int quote32 = 2131624351;
        public static int quote33 = 2131624352;
        public static int quote34 = 2131624353;
        public static int quote35 = 2131624354;
        public static int quote36 = 2131624355;
        public static int quote37 = 2131624356;
        public static int quote38 = 2131624357;
        public static int quote39 = 2131624358;
        public static int quote4 = 2131624359;
        public static int quote40 = 2131624360;
        public static int quote41 = 2131624361;
        public static int quote42 = 2131624362;
        public static int quote43 = 2131624363;
        public static int quote44 = 2131624364;
        public static int quote45 = 2131624365;
        public static int quote46 = 2131624366;
        public static int quote47 = 2131624367;
        public static int quote48 = 2131624368;
        public static int quote49 = 2131624369;
        public static int quote5 = 2131624370;
        public static int quote50 = 2131624371;
        public static int quote51 = 2131624372;
        public static int quote52 = 2131624373;
        public static int quote53 = 2131624374;
        public static int quote54 = 2131624375;
        public static int quote55 = 2131624376;
        public static int quote56 = 2131624377;
        public static int quote57 = 2131624378;
        public static int quote58 = 2131624379;
        public static int quote59 = 2131624380;
        public static int quote6 = 2131624381;
        public static int quote60 = 2131624382;
        public static int quote61 = 2131624383;
        public static int quote62 = 2131624384;
        public static int quote63 = 2131624385;
        public static int quote64 = 2131624386;
        /**
         * quote8 and quote9 sit at 2131624387 and 2131624388, straight after quote64, and close
         * the consecutive run.
         */
        public static int quote8 = 2131624387;
        public static int quote9 = 2131624388;
        /**
         * Sorts after every numbered quote because 'C' has a higher character code than any digit,
         * so quoteCoped, quoteCopy and quoteShare take 2131624389 to 2131624391.
         */
        public static int quoteCoped = 2131624389;
        public static int quoteCopy = 2131624390;
        public static int quoteShare = 2131624391;
        public static int recentPageTitle = 2131624392;
        public static int relevantAdsDescription = 2131624393;
        public static int relevantAdsTitle = 2131624394;
        public static int resultText = 2131624395;
        public static int searchNameError = 2131624403;
        public static int searchText = 2131624404;
        public static int serving = 2131624406;
        public static int servingSizeText = 2131624407;
        /**
         * The settings* keys take 2131624408 to 2131624450 without gaps, forty-three in all. The
         * Diagnostics and Notifications subgroups stay together only because their names share
         * longer prefixes.
         */
        public static int settingsCloud = 2131624408;
        public static int settingsDailyMotivationSubtitle = 2131624409;
        public static int settingsDailyMotivationTitle = 2131624410;
        public static int settingsDataPrivacy = 2131624411;
        public static int settingsDiagnostics = 2131624412;
        public static int settingsDiagnosticsAppVersion = 2131624413;
        public static int settingsDiagnosticsDevice = 2131624414;
        public static int settingsDiagnosticsLegacyBackup = 2131624415;
        public static int settingsDiagnosticsLegacyBackupNotAvailable = 2131624416;
        public static int settingsDiagnosticsLegacyRestoreBody = 2131624417;
        public static int settingsDiagnosticsLegacyRestoreCancel = 2131624418;
        public static int settingsDiagnosticsLegacyRestoreTitle = 2131624419;
        public static int settingsDiagnosticsLegacyRestoreYes = 2131624420;
        public static int settingsDiagnosticsOperatingSystem = 2131624421;
        public static int settingsDiagnosticsTitle = 2131624422;
        public static int settingsDiagnosticsUpload = 2131624423;
        public static int settingsDiagnosticsUploadBody = 2131624424;
        public static int settingsDiagnosticsUploadCancel = 2131624425;
        public static int settingsDiagnosticsUploadTitle = 2131624426;
        public static int settingsDiagnosticsUploadYes = 2131624427;
        public static int settingsNotifications = 2131624428;
        public static int settingsNotificationsDailySchedule = 2131624429;
        public static int settingsNotificationsJournal = 2131624430;
        public static int settingsNotificationsJournalDescription = 2131624431;
        public static int settingsNotificationsJournalSchedule = 2131624432;
        public static int settingsNotificationsNoPermissionAction = 2131624433;
        public static int settingsNotificationsNoPermissionBodyAndroid = 2131624434;
        public static int settingsNotificationsNoPermissionBodyIOS = 2131624435;
        public static int settingsNotificationsNoPermissionTitle = 2131624436;
        public static int settingsNotificationsTitle = 2131624437;
        public static int settingsPasswordBlank = 2131624438;
        public static int settingsPasswordDescription = 2131624439;
        public static int settingsPasswordEnabled = 2131624440;
        public static int settingsPasswordNotMatch = 2131624441;
        public static int settingsPasswordPassword = 2131624442;
        public static int settingsPasswordPasswordConfirm = 2131624443;
        public static int settingsPasswordTitle = 2131624444;
        public static int settingsProgressSubtitle = 2131624445;
        public static int settingsSessionsSubtitle = 2131624446;
        public static int settingsSessionsTitle = 2131624447;
        public static int settingsTheme = 2131624448;
        public static int settingsTitle = 2131624449;
        public static int settingsUnits = 2131624450;
        public static int statsCompleted = 2131624451;
        public static int statsCustomRange = 2131624452;
        public static int statsDays = 2131624453;
        public static int statsHighlights = 2131624454;
        public static int statsHoursFasted = 2131624455;
        public static int statsRange = 2131624456;
        public static int statsStarted = 2131624457;
        public static int statsTitle = 2131624458;
        public static int themePageCustom = 2131624461;
        public static int themeTitle = 2131624462;
        public static int timeNotSet = 2131624463;
        /**
         * timeNotSet at 2131624463 precedes timerPlay and timerStop because 'N' sorts before 'r'.
         */
        public static int timerPlay = 2131624464;
        public static int timerStop = 2131624465;
        public static int unitDays = 2131624466;
        public static int unitHours = 2131624467;
        public static int unitMinutes = 2131624468;
        public static int unitSeconds = 2131624469;
        public static int unitsBreaths = 2131624470;
        public static int unitsBreathsDialog = 2131624471;
        public static int unitsCalories = 2131624472;
        public static int unitsDialogOK = 2131624473;
        public static int unitsHeartbeats = 2131624474;
        public static int unitsHeartbeatsDialog = 2131624475;
        public static int unitsTitle = 2131624476;
        public static int unitsWeight = 2131624477;
        /**
         * weighDate through weighPhoto come before the weight* keys because uppercase letters
         * after "weigh" sort below 't'. weighPhoto is 2131624486 and weightDeleteSubtitle follows
         * at 2131624487.
         */
        public static int weighDate = 2131624481;
        public static int weighEditTitle = 2131624482;
        public static int weighInLabel = 2131624483;
        public static int weighInNameError = 2131624484;
        public static int weighNewTitle = 2131624485;
        public static int weighPhoto = 2131624486;
        public static int weightDeleteSubtitle = 2131624487;
        public static int weightDeleteTitle = 2131624488;
        public static int weightError = 2131624489;
        public static int weightPageEmptyText = 2131624490;
        public static int weightTitle = 2131624491;
        public static int welcome = 2131624492;
        public static int welcomeButton = 2131624493;
        public static int welcomeSubtitle = 2131624494;
        public static int widgetEditTitle = 2131624495;
        public static int widgetGetPremium = 2131624496;
        public static int widgetLabelAddiction = 2131624497;
        public static int widgetLabelDarkness = 2131624498;
        public static int widgetLabelScale = 2131624499;
        public static int widgetLabelShowBackground = 2131624500;
        public static int widgetLabelShowName = 2131624501;
        public static int widgetLockedText = 2131624502;
        public static int widgetNewTitle = 2131624503;
        public static int widgetNoAddictions = 2131624504;
        public static int widgetNoAddictionsSubtitle = 2131624505;
        public static int widgetNoAddictionsText = 2131624506;
        public static int widgetNoAddictionsTitle = 2131624507;
        public static int widgetNotPurchased = 2131624508;
        public static int widgetNotUnifiedSubtitle = 2131624509;
        public static int widgetNotUnifiedTitle = 2131624510;
        /**
         * Unlike the quotes, the five refresh-rate keys use single-digit suffixes, so spelling
         * order and numeric order agree. widgetRefreshRate0 + n equals widgetRefreshRateN for n =
         * 0 to 4; for example, 2131624511 + 3 = 2131624514. A name with a two-digit suffix would
         * sort between 1 and 2 and break this.
         */
        public static int widgetRefreshRate0 = 2131624511;
        public static int widgetRefreshRate1 = 2131624512;
        public static int widgetRefreshRate2 = 2131624513;
        public static int widgetRefreshRate3 = 2131624514;
        public static int widgetRefreshRate4 = 2131624515;
        public static int widgetRequiresPremium = 2131624516;
        public static int widgetServiceNotificationDescription = 2131624517;
        public static int widgetServiceNotificationStop = 2131624518;
        public static int widgetServiceNotificationTitle = 2131624519;
        public static int widgetServiceSubtitle = 2131624520;
        /**
         * Last string key, 2131624521. The widget* block runs without gaps from widgetEditTitle at
         * 2131624495 up to here, twenty-seven keys.
         */
        public static int widgetServiceTitle = 2131624521;

        /**
         * Being private, this constructor means AppResources.string can be named only to reach its
         * static fields.
         */
        private string() {
        }
    }

    /**
     * Two style identifiers one apart, LaunchTheme 2131689641 and NormalTheme 2131689642, again
     * ordered by spelling.
     */
    public static final class style {
        public static int LaunchTheme = 2131689641;
        public static int NormalTheme = 2131689642;

        private style() {
        }
    }

    /**
     * Three XML identifiers, consecutive from 2131820548 to 2131820550 in spelling order.
     */
    public static final class xml {
        public static int network_security_config = 2131820548;
        public static int provider_paths = 2131820549;
        public static int widget_info = 2131820550;

        /**
         * Like every nested holder here, xml is final with a private constructor, so its set of
         * fields cannot be widened by subclassing.
         */
        private xml() {
        }
    }
}
