/*
 * Holds fixed tables of integer identifiers, each array paired with int constants that name
 * positions inside it, so a reader can fetch an entry by name instead of a bare offset. The class
 * declares no methods, no constructor and no mutable fields; everything is public static final and
 * is set when ResourceIds is first initialized. An index constant is tied to its array only by the
 * shared name prefix: styleableDivider_dividerSize is 1, and styleableDivider[1] is 2130969407.
 * Some arrays have a constant for every position, some for only a few, and some for none. The same
 * identifier often sits at different positions in different arrays, so an index is only meaningful
 * against the array in its own prefix.
 */
package app.resources;

/**
 * Styleable attribute arrays, each followed by the indices of its entries.
 */
public final class ResourceIds {
    /**
     * Nine entries, so valid positions run 0 to 8, and each of them has a named constant below.
     * Entries are read by position, so inserting a value anywhere but the end shifts every later
     * entry by one and each constant after that point would then select a different identifier.
     * The final modifier fixes only the array reference, not its elements; the table stays as
     * written only while no code assigns into it.
     */
    public static final int[] styleableCollapsingTitle = new int[]{16842964, 16843919, 16844096, 2130969062,
            2130969093, 2130969410, 2130969411, 2130969412, 2130969875};
    /**
     * Each int constant here is initialized with a literal, which makes it a compile-time
     * constant: javac copies the value into any other class that reads it, so changing a number
     * takes effect there only after that class is recompiled. The arrays are not copied this way;
     * they are built once when ResourceIds initializes.
     */
    public static final int styleableCollapsingTitle_android_gravity = 0;
    public static final int styleableCollapsingTitle_android_orientation = 1;
    public static final int styleableCollapsingTitle_android_scrollbars = 2;
    /**
     * Index 3 selects 2130969062. That same identifier is at index 2 in styleableFontText and at
     * index 10 in styleableSearch, which shows why an index from one array must not be used on
     * another.
     */
    public static final int styleableCollapsingTitle_expandedTitleMargin = 3;
    public static final int styleableCollapsingTitle_expandedTitleMarginEnd = 4;
    public static final int styleableCollapsingTitle_expandedTitleMarginStart = 5;
    public static final int styleableCollapsingTitle_expandedTitleMarginTop = 6;
    public static final int styleableCollapsingTitle_expandedTitleTextAppearance = 7;
    /**
     * Index 8 is the last position and selects 2130969875.
     */
    public static final int styleableCollapsingTitle_maxLines = 8;

    /**
     * Four entries and no named constants, so the only valid positions are 0 to 3, and anything
     * that reads this array depends directly on the order written here.
     */
    public static final int[] styleableDividerLayout = new int[]{2130969866, 2130969867, 2130969871, 2130969872};

    /**
     * Three entries; the constants below cover all of them, 0 to 2, in order.
     */
    public static final int[] styleableDivider = new int[]{2130969406, 2130969407, 2130969408};
    public static final int styleableDivider_dividerColor = 0;
    public static final int styleableDivider_dividerSize = 1;
    public static final int styleableDivider_dividerStyle = 2;

    /**
     * Twenty-eight entries, and the constants from 0 to 27 below name every position one to one.
     * Index 0 gives 2130968643 and index 27 gives 2130970135.
     */
    public static final int[] styleableAbout = new int[]{2130968643, 2130968656, 2130968666, 2130968667, 2130968668,
            2130968669, 2130968670, 2130968671, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
            2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130969244, 2130969245, 2130969329, 2130969529,
            2130969533, 2130969621, 2130969624, 2130970134, 2130970135};
    public static final int styleableAbout_aboutIcon = 0;
    public static final int styleableAbout_aboutTitle = 1;
    public static final int styleableAbout_aboutTitleColor = 2;
    public static final int styleableAbout_aboutLinkColor = 3;
    public static final int styleableAbout_aboutIconColor = 4;
    public static final int styleableAbout_aboutBackgroundColor = 5;
    public static final int styleableAbout_aboutCardColor = 6;
    public static final int styleableAbout_aboutAppName = 7;
    public static final int styleableAbout_aboutActionColor = 8;
    public static final int styleableAbout_aboutVersion = 9;
    public static final int styleableAbout_aboutVersionName = 10;
    public static final int styleableAbout_aboutVersionCode = 11;
    public static final int styleableAbout_aboutGuildLink = 12;
    public static final int styleableAbout_aboutDescription = 13;
    public static final int styleableAbout_aboutSource = 14;
    public static final int styleableAbout_aboutOpenSource = 15;
    public static final int styleableAbout_aboutFlipEaster = 16;
    public static final int styleableAbout_aboutShowVersion = 17;
    public static final int styleableAbout_aboutShowVersionName = 18;
    public static final int styleableAbout_aboutShowVersionCode = 19;
    public static final int styleableAbout_aboutActions = 20;
    public static final int styleableAbout_aboutTheme = 21;
    public static final int styleableAbout_aboutAppSpot = 22;
    public static final int styleableAbout_aboutShowFlip = 23;
    public static final int styleableAbout_aboutShowDivider = 24;
    /**
     * Index 25 selects 2130969624, the third entry from the end.
     */
    public static final int styleableAbout_background = 25;
    public static final int styleableAbout_shapeAppearance = 26;
    public static final int styleableAbout_shapeAppearanceOverlay = 27;

    /**
     * Sixteen entries with no named constants, so valid positions are 0 to 15.
     */
    public static final int[] styleableInsetsPadding = new int[]{16843065, 2130969224, 2130969269, 2130969272,
            2130969277, 2130969544, 2130969801, 2130969805, 2130970083, 2130970086, 2130970103, 2130970146, 2130970152,
            2130970154, 2130970155, 2130970156};

    /**
     * Seventeen entries and no named constants (positions 0 to 16). 2130969062 is at index 2 here,
     * one place earlier than in styleableCollapsingTitle.
     */
    public static final int[] styleableFontText = new int[]{2130968619, 2130968664, 2130969062, 2130969127,
            2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969228, 2130969539, 2130969611,
            2130969636, 2130969638, 2130969639, 2130969707};

    /**
     * Five entries, no named constants; positions 0 to 4.
     */
    public static final int[] styleableLayoutAnchor = new int[]{16843072, 2130968928, 2130969291, 2130969757,
            2130969768};

    /**
     * Twenty-five entries, positions 0 to 24. The constants below cover 0 to 22 and 24. Position
     * 23, which holds 2130969768, has no name. Its first five entries match the first five of
     * styleableTextInputBox entry for entry.
     */
    public static final int[] styleableTextInput = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968707,
            2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968714, 2130968715, 2130968716, 2130968717,
            2130969200, 2130969467, 2130969468, 2130969469, 2130969636, 2130969638, 2130969639, 2130969643, 2130969757,
            2130969768, 2130969800};
    public static final int styleableTextInput_android_inputType = 0;
    public static final int styleableTextInput_android_textAppearance = 1;
    public static final int styleableTextInput_android_textColorHint = 2;
    public static final int styleableTextInput_android_textColor = 3;
    public static final int styleableTextInput_boxBackgroundColor = 4;
    public static final int styleableTextInput_boxCornerRadiusBottomEnd = 5;
    public static final int styleableTextInput_boxCornerRadiusBottomStart = 6;
    public static final int styleableTextInput_boxCornerRadiusTopEnd = 7;
    public static final int styleableTextInput_boxCornerRadiusTopStart = 8;
    public static final int styleableTextInput_boxStrokeColor = 9;
    public static final int styleableTextInput_boxStrokeWidth = 10;
    public static final int styleableTextInput_counterEnabled = 11;
    public static final int styleableTextInput_counterMaxLength = 12;
    public static final int styleableTextInput_counterTextAppearance = 13;
    public static final int styleableTextInput_counterOverflowTextAppearance = 14;
    public static final int styleableTextInput_hintAnimationEnabled = 15;
    public static final int styleableTextInput_hintEnabled = 16;
    public static final int styleableTextInput_hintTextAppearance = 17;
    public static final int styleableTextInput_errorTextAppearance = 18;
    public static final int styleableTextInput_helperText = 19;
    public static final int styleableTextInput_helperTextEnabled = 20;
    public static final int styleableTextInput_helperTextTextAppearance = 21;
    public static final int styleableTextInput_placeholderText = 22;
    /**
     * The value 24 skips position 23 and selects the final entry, 2130969800.
     */
    public static final int styleableTextInput_errorEnabled = 24;

    /**
     * Eleven consecutive values from 2130968776 to 2130968786. Only position 0 has a named
     * constant, so positions 1 to 10 can be reached only by number.
     */
    public static final int[] styleableCameraOverlay = new int[]{2130968776, 2130968777, 2130968778, 2130968779,
            2130968780, 2130968781, 2130968782, 2130968783, 2130968784, 2130968785, 2130968786};
    public static final int styleableCameraOverlay_cameraZoom = 0;

    /**
     * Forty-two entries, positions 0 to 41. Position 2 (16842904) and position 38 (2130969768)
     * have no named constant. Every other position has one.
     */
    public static final int[] styleableAppTheme = new int[]{16842804, 16842901, 16842904, 16842923, 16843039,
            16843087, 16843237, 2130968796, 2130968797, 2130968801, 2130968802, 2130968805, 2130968806, 2130968807,
            2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814, 2130968815, 2130968820, 2130968821,
            2130968822, 2130968824, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968845,
            2130969079, 2130969225, 2130969248, 2130969253, 2130969717, 2130969757, 2130969768, 2130969809, 2130969999,
            2130970014};
    public static final int styleableAppTheme_android_colorForeground = 0;
    public static final int styleableAppTheme_android_colorBackground = 1;
    /**
     * The value 3 skips position 2, so index 3 selects 16842923 and not the third entry.
     */
    public static final int styleableAppTheme_android_textSize = 3;
    public static final int styleableAppTheme_android_textColorPrimary = 4;
    public static final int styleableAppTheme_android_textColorHint = 5;
    public static final int styleableAppTheme_android_textColorSecondary = 6;
    public static final int styleableAppTheme_alertDialogCenterButtons = 7;
    public static final int styleableAppTheme_alertDialogStyle = 8;
    public static final int styleableAppTheme_alertDialogTheme = 9;
    public static final int styleableAppTheme_buttonBarButtonStyle = 10;
    public static final int styleableAppTheme_buttonBarNeutralButtonStyle = 11;
    public static final int styleableAppTheme_buttonBarNegativeButtonStyle = 12;
    public static final int styleableAppTheme_buttonBarPositiveButtonStyle = 13;
    public static final int styleableAppTheme_buttonBarStyle = 14;
    public static final int styleableAppTheme_autoCompleteTextViewStyle = 15;
    public static final int styleableAppTheme_buttonStyle = 16;
    public static final int styleableAppTheme_buttonStyleSmall = 17;
    public static final int styleableAppTheme_checkboxStyle = 18;
    public static final int styleableAppTheme_editTextStyle = 19;
    public static final int styleableAppTheme_radioButtonStyle = 20;
    public static final int styleableAppTheme_ratingBarStyle = 21;
    public static final int styleableAppTheme_ratingBarStyleIndicator = 22;
    public static final int styleableAppTheme_ratingBarStyleSmall = 23;
    public static final int styleableAppTheme_seekBarStyle = 24;
    public static final int styleableAppTheme_spinnerStyle = 25;
    public static final int styleableAppTheme_switchStyle = 26;
    public static final int styleableAppTheme_listPreferredItemPaddingEnd = 27;
    public static final int styleableAppTheme_listPreferredItemPaddingLeft = 28;
    public static final int styleableAppTheme_listPreferredItemPaddingRight = 29;
    public static final int styleableAppTheme_listPreferredItemPaddingStart = 30;
    public static final int styleableAppTheme_windowMinWidthMajor = 31;
    public static final int styleableAppTheme_windowMinWidthMinor = 32;
    public static final int styleableAppTheme_actionOverflowButtonStyle = 33;
    public static final int styleableAppTheme_viewInflaterClass = 34;
    public static final int styleableAppTheme_textAppearanceListItem = 35;
    public static final int styleableAppTheme_alertDialogButtonGroupStyle = 36;
    public static final int styleableAppTheme_materialButtonStyle = 37;
    /**
     * The values 39, 40 and 41 select 2130969809, 2130969999 and 2130970014. Index 41 is the last
     * valid position.
     */
    public static final int styleableAppTheme_materialMediumComponent_l = 39;
    public static final int styleableAppTheme_materialMediumComponent_ml = 40;
    public static final int styleableAppTheme_materialMediumComponent_ma = 41;

    /**
     * Seven entries with no named constants; positions 0 to 6.
     */
    public static final int[] styleableCompoundButton = new int[]{2130968795, 2130968816, 2130968817, 2130968818,
            2130969754, 2130969835, 2130969836};

    /**
     * Five entries with no named constants; positions 0 to 4.
     */
    public static final int[] styleableDividerAdapter = new int[]{2130969268, 2130969271, 2130969273, 2130969275,
            2130969276};

    /**
     * Two entries, both named by the constants below.
     */
    public static final int[] styleableDividerItem = new int[]{2130968835, 2130968838};
    public static final int styleableDividerItem_divider = 0;
    public static final int styleableDividerItem_dividerStyle = 1;

    /**
     * Three entries, all named. The entry at index 1, 2130969501, is the only entry of
     * styleableKeyboardContent, where it sits at index 0.
     */
    public static final int[] styleableKeyboard = new int[]{2130968836, 2130969501, 2130969755};
    public static final int styleableKeyboard_android_tooltipText = 0;
    public static final int styleableKeyboard_keyboard_content = 1;
    public static final int styleableKeyboard_keyboard_icon = 2;

    /**
     * Thirty-three entries, and the constants from 0 to 32 name every position. Index 32 is the
     * last one and gives 2130970068.
     */
    public static final int[] styleableRichText = new int[]{2130968851, 2130968852, 2130968853, 2130968854,
            2130968855, 2130968856, 2130968969, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109,
            2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969126, 2130969193, 2130969532, 2130969729,
            2130969731, 2130969876, 2130969887, 2130969889, 2130970051, 2130970053, 2130970054, 2130970061, 2130970062,
            2130970065, 2130970068};
    public static final int styleableRichText_android_text = 0;
    public static final int styleableRichText_android_hint = 1;
    public static final int styleableRichText_android_textColor = 2;
    public static final int styleableRichText_android_textSize = 3;
    public static final int styleableRichText_android_autoLink = 4;
    public static final int styleableRichText_android_linksClickable = 5;
    public static final int styleableRichText_android_imeOptions = 6;
    public static final int styleableRichText_android_inputType = 7;
    public static final int styleableRichText_android_theme = 8;
    public static final int styleableRichText_android_capitalize = 9;
    public static final int styleableRichText_android_block = 10;
    public static final int styleableRichText_android_drawableTop = 11;
    public static final int styleableRichText_android_drawableBottom = 12;
    public static final int styleableRichText_android_drawableLeft = 13;
    public static final int styleableRichText_android_drawableRight = 14;
    public static final int styleableRichText_renderingLevel = 15;
    public static final int styleableRichText_tabContent = 16;
    public static final int styleableRichText_tabContentLinks = 17;
    public static final int styleableRichText_linkColor = 18;
    public static final int styleableRichText_linkUnderline = 19;
    public static final int styleableRichText_maxRenderLength = 20;
    public static final int styleableRichText_textDirection = 21;
    public static final int styleableRichText_textColor = 22;
    public static final int styleableRichText_codeTextColor = 23;
    public static final int styleableRichText_codeBlockTextColor = 24;
    public static final int styleableRichText_codeBlockBackgroundColor = 25;
    public static final int styleableRichText_canDemit = 26;
    public static final int styleableRichText_canListen = 27;
    public static final int styleableRichText_canLink = 28;
    public static final int styleableRichText_canPlayUrl = 29;
    public static final int styleableRichText_offsets = 30;
    public static final int styleableRichText_startPadding = 31;
    public static final int styleableRichText_preserveManualBullets = 32;

    /**
     * Two entries, both named below.
     */
    public static final int[] styleableSpacing = new int[]{2130969344, 2130969345};
    public static final int styleableSpacing_fontWeight = 0;
    public static final int styleableSpacing_spaceAbove = 1;

    /**
     * Three entries and no named constants. 2130968664, at index 0 here, is one of the values that
     * recurs most across the arrays in this class.
     */
    public static final int[] styleablePadding = new int[]{2130968664, 2130969636, 2130969643};

    /**
     * Seven entries and no named constants; positions 0 to 6.
     */
    public static final int[] styleableSizedText = new int[]{2130968850, 2130969062, 2130969116, 2130969117,
            2130969225, 2130969809, 2130969824};

    /**
     * Two entries, both named. 2130968705 at index 0 is also the only entry of
     * styleableIndicatorColor.
     */
    public static final int[] styleableOffset = new int[]{2130968705, 2130968706};
    public static final int styleableOffset_verticalOffset = 0;
    public static final int styleableOffset_horizontalOffset = 1;

    /**
     * Seventeen entries, positions 0 to 16. Positions 13 and 14 (2130969757 and 2130969768) have
     * no named constant, and the constants below jump from 12 straight to 15.
     */
    public static final int[] styleableIconIndicator = new int[]{16842766, 2130968664, 2130968665, 2130968721,
            2130969062, 2130969079, 2130969134, 2130969135, 2130969225, 2130969246, 2130969531, 2130969683, 2130969717,
            2130969757, 2130969768, 2130969809, 2130970127};
    public static final int styleableIconIndicator_android_icon = 0;
    public static final int styleableIconIndicator_android_iconTint = 1;
    public static final int styleableIconIndicator_android_iconTintMode = 2;
    public static final int styleableIconIndicator_backgroundColor = 3;
    public static final int styleableIconIndicator_backgroundIcon = 4;
    public static final int styleableIconIndicator_foregroundIcon = 5;
    public static final int styleableIconIndicator_indicator = 6;
    public static final int styleableIconIndicator_indicatorColor = 7;
    public static final int styleableIconIndicator_indicatorMode = 8;
    public static final int styleableIconIndicator_android_subtitleTextColor = 9;
    /**
     * The constants from here on are written in hexadecimal but are ordinary ints: 0xa is 10, 0xb
     * is 11, 0xc is 12, 0xf is 15, and 0x10 is 16, which selects the last entry, 2130970127.
     */
    public static final int styleableIconIndicator_rating = 0xa;
    public static final int styleableIconIndicator_android_titleTextColor = 0xb;
    public static final int styleableIconIndicator_android_foreground = 0xc;
    public static final int styleableIconIndicator_android_thumb = 0xf;
    public static final int styleableIconIndicator_android_progressTint = 0x10;

    /**
     * A single entry, so 0 is the only valid index; any other index into it throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] styleableIndicatorColor = new int[]{2130968705};
    public static final int styleableIndicatorColor_indicatorColor = 0;

    /**
     * Five entries and no named constants; positions 0 to 4.
     */
    public static final int[] styleableThumb = new int[]{2130968664, 2130969465, 2130969467, 2130969468, 2130969469};

    /**
     * Two entries and no named constants.
     */
    public static final int[] styleableRecyclerParent = new int[]{2130969241, 2130969415};

    /**
     * Three entries, all named by the constants below.
     */
    public static final int[] styleableLinear = new int[]{16843017, 16843264, 2130969195};
    public static final int styleableLinear_android_orientation = 0;
    public static final int styleableLinear_android_baselineAligned = 1;
    public static final int styleableLinear_android_layoutDirection = 2;

    /**
     * Nine entries and no named constants; positions 0 to 8.
     */
    public static final int[] styleableTrack = new int[]{2130969465, 2130969467, 2130969468, 2130969469, 2130969636,
            2130969638, 2130969639, 2130969641, 2130969643};

    /**
     * Five entries and no named constants; positions 0 to 4.
     */
    public static final int[] styleableSnackbar = new int[]{2130969267, 2130969274, 2130970099, 2130970101,
            2130970102};

    /**
     * Five entries and no named constants; positions 0 to 4.
     */
    public static final int[] styleableTab = new int[]{2130968936, 2130968937, 2130968952, 2130969272, 2130969276};

    /**
     * Five entries, and each one is named by the constants below, 0 to 4.
     */
    public static final int[] styleableElevationOverlay = new int[]{2130968657, 2130968658, 2130968659, 2130968660,
            2130968664};
    public static final int styleableElevationOverlay_elevationOverlayColor = 0;
    public static final int styleableElevationOverlay_elevationOverlayEnabled = 1;
    public static final int styleableElevationOverlay_elevationOverlayAccentColor = 2;
    public static final int styleableElevationOverlay_elevationOverlays_default = 3;
    public static final int styleableElevationOverlay_elevationOverlays_bottom = 4;

    /**
     * Six consecutive values from 2130969470 to 2130969475, with no named constants.
     */
    public static final int[] styleableVectorPath = new int[]{2130969470, 2130969471, 2130969472, 2130969473,
            2130969474, 2130969475};

    /**
     * Seven entries, each named by the constants below, 0 to 6.
     */
    public static final int[] styleableFastScroll = new int[]{16843296, 16843916, 2130969054, 2130969830, 2130969831,
            2130969832, 2130969833};
    public static final int styleableFastScroll_android_windowBackground = 0;
    public static final int styleableFastScroll_android_textAppearance = 1;
    public static final int styleableFastScroll_android_textAllCaps = 2;
    public static final int styleableFastScroll_fastScrollPopupBgColor = 3;
    public static final int styleableFastScroll_fastScrollPopupTextColor = 4;
    public static final int styleableFastScroll_fastScrollThumbColor = 5;
    public static final int styleableFastScroll_fastScrollThumbShowEffect = 6;

    /**
     * Twenty-four entries, positions 0 to 23. Only position 20 (2130969768) has no named constant.
     * Positions 2 to 5 hold the same four values that open styleableTopBar at positions 0 to 3.
     */
    public static final int[] styleableSearch = new int[]{16842964, 16843014, 16843191, 16843192, 16843193, 16843194,
            16843237, 2130968664, 2130968665, 2130968980, 2130969062, 2130969247, 2130969249, 2130969251, 2130969252,
            2130969254, 2130969255, 2130969632, 2130969717, 2130969757, 2130969768, 2130969878, 2130969879,
            2130970067};
    public static final int styleableSearch_android_gravity = 0;
    public static final int styleableSearch_android_inputType = 1;
    public static final int styleableSearch_android_minLines = 2;
    public static final int styleableSearch_android_maxLines = 3;
    public static final int styleableSearch_android_maxWidth = 4;
    public static final int styleableSearch_android_autofillHints = 5;
    public static final int styleableSearch_android_hint = 6;
    public static final int styleableSearch_progressIndeterminateTint = 7;
    public static final int styleableSearch_progressTint = 8;
    public static final int styleableSearch_queryBackground = 9;
    public static final int styleableSearch_submitBackground = 10;
    public static final int styleableSearch_defaultQueryHint = 11;
    public static final int styleableSearch_queryHint = 12;
    public static final int styleableSearch_closeIcon = 13;
    public static final int styleableSearch_goIcon = 14;
    public static final int styleableSearch_searchIcon = 15;
    public static final int styleableSearch_voiceIcon = 16;
    public static final int styleableSearch_commitIcon = 17;
    public static final int styleableSearch_suggestionRowLayout = 18;
    public static final int styleableSearch_queryBackgroundTint = 19;
    /**
     * The value 21 skips position 20; index 21 selects 2130969878.
     */
    public static final int styleableSearch_submitBackgroundTint = 21;
    public static final int styleableSearch_submitBackgroundTintMode = 22;
    public static final int styleableSearch_backgroundTint = 23;

    /**
     * Six entries, each named by the constants below.
     */
    public static final int[] styleableDrawableTint = new int[]{16842766, 16843027, 2130968756, 2130969279,
            2130969757, 2130969768};
    public static final int styleableDrawableTint_android_drawable = 0;
    public static final int styleableDrawableTint_android_progressDrawable = 1;
    public static final int styleableDrawableTint_iconTint = 2;
    public static final int styleableDrawableTint_iconTintMode = 3;
    public static final int styleableDrawableTint_thumbTint = 4;
    public static final int styleableDrawableTint_thumbTintMode = 5;

    /**
     * Eight entries, of which only positions 0, 2, 4 and 7 are named. Index 7 is the last and
     * gives 2130969836; positions 1, 3, 5 and 6 can be reached only by number.
     */
    public static final int[] styleableSeekBar = new int[]{16842766, 16843027, 2130968794, 2130969279, 2130969754,
            2130969757, 2130969768, 2130969836};
    public static final int styleableSeekBar_android_drawable = 0;
    public static final int styleableSeekBar_android_tint = 2;
    public static final int styleableSeekBar_tint = 4;
    public static final int styleableSeekBar_seekSegmentColor = 7;

    /**
     * Eleven entries. The constants name positions 1 to 5 and 7 to 10; positions 0 (16843277) and
     * 6 (2130969617) have no name.
     */
    public static final int[] styleableSpinner = new int[]{16843277, 2130968664, 2130969010, 2130969011, 2130969012,
            2130969013, 2130969617, 2130969694, 2130970168, 2130970169, 2130970170};
    public static final int styleableSpinner_android_prompt = 1;
    public static final int styleableSpinner_dropdownItemStyle = 2;
    public static final int styleableSpinner_spinnerItemStyle = 3;
    public static final int styleableSpinner_android_gravity = 4;
    public static final int styleableSpinner_popupBackground = 5;
    public static final int styleableSpinner_android_dropDownWidth = 7;
    public static final int styleableSpinner_android_entries = 8;
    public static final int styleableSpinner_android_dropDownHorizontalOffset = 9;
    public static final int styleableSpinner_android_dropDownVerticalOffset = 10;

    /**
     * Ten entries, each named by the constants below. Its first four values also appear in
     * styleableSearch, but two places later.
     */
    public static final int[] styleableTopBar = new int[]{16843191, 16843192, 16843193, 16843194, 2130969288,
            2130969302, 2130969303, 2130969310, 2130969311, 2130969316};
    public static final int styleableTopBar_animateMenuItems = 0;
    public static final int styleableTopBar_animateNavigationIcon = 1;
    public static final int styleableTopBar_autoShowKeyboard = 2;
    public static final int styleableTopBar_hideNavigationIcon = 3;
    public static final int styleableTopBar_iconTint = 4;
    public static final int styleableTopBar_iconTintMode = 5;
    public static final int styleableTopBar_menuIconTint = 6;
    public static final int styleableTopBar_menuIconTintMode = 7;
    public static final int styleableTopBar_subtitleCentered = 8;
    public static final int styleableTopBar_titleCentered = 9;

    /**
     * Thirteen entries and no named constants; positions 0 to 12.
     */
    public static final int[] styleableGuideline = new int[]{16843237, 2130968771, 2130968796, 2130968798, 2130968799,
            2130968800, 2130968801, 2130969717, 2130969757, 2130969768, 2130969868, 2130969878, 2130969879};

    /**
     * Eleven entries. Only position 5 (2130968759) has no named constant. Index 10 gives
     * 2130970129. Those two values together make up styleableTimeout, where they sit at 0 and 1.
     */
    public static final int[] styleableProgressIndicator = new int[]{16843015, 2130968748, 2130968750, 2130968752,
            2130968753, 2130968759, 2130968787, 2130968803, 2130969081, 2130969088, 2130970129};
    public static final int styleableProgressIndicator_android_gravity = 0;
    public static final int styleableProgressIndicator_android_windowIsFloating = 1;
    public static final int styleableProgressIndicator_android_indeterminateDrawable = 2;
    public static final int styleableProgressIndicator_android_indeterminateDuration = 3;
    public static final int styleableProgressIndicator_trackColor = 4;
    public static final int styleableProgressIndicator_showDelay = 6;
    public static final int styleableProgressIndicator_timeOut = 7;
    public static final int styleableProgressIndicator_filament = 8;
    public static final int styleableProgressIndicator_defaultPadding = 9;
    public static final int styleableProgressIndicator_autoAnimated = 10;

    /**
     * Two entries and no named constants.
     */
    public static final int[] styleableMaxSize = new int[]{2130969869, 2130969870};

    /**
     * Five entries; the constants name positions 0 to 3, and position 4 (2130969331) has no name.
     */
    public static final int[] styleableAutoComplete = new int[]{2130969029, 2130969031, 2130969032, 2130969034,
            2130969331};
    public static final int styleableAutoComplete_autoCompleteCorpusId = 0;
    public static final int styleableAutoComplete_autoCompleteMaxResults = 1;
    public static final int styleableAutoComplete_autoCompleteResultLayout = 2;
    public static final int styleableAutoComplete_autoCompleteResultThumbnailSize = 3;

    /**
     * Two entries, both named. The same two values sit at positions 5 and 10 of
     * styleableProgressIndicator, so the two arrays need different indices for them.
     */
    public static final int[] styleableTimeout = new int[]{2130968759, 2130970129};
    public static final int styleableTimeout_defaultPadding = 0;
    public static final int styleableTimeout_timeOut = 1;

    /**
     * Both entries, 2130969757 and 2130969768, are values that appear in many arrays of this
     * class. Here they are reachable by name at 0 and 1.
     */
    public static final int[] styleableAutoAnimation = new int[]{2130969757, 2130969768};
    public static final int styleableAutoAnimation_autoAnimated = 0;
    public static final int styleableAutoAnimation_showDelay = 1;

    /**
     * Two entries, both named below.
     */
    public static final int[] styleableCheckboxEdit = new int[]{2130969007, 2130969877};
    public static final int styleableCheckboxEdit_checkboxType = 0;
    public static final int styleableCheckboxEdit_disableEditTextWhenChecked = 1;

    /**
     * Seven entries and no named constants; positions 0 to 6.
     */
    public static final int[] styleableSmartSlider = new int[]{2130970024, 2130970025, 2130970026, 2130970027,
            2130970088, 2130970089, 2130970090};

    /**
     * Five entries, each named below. 16844159 and 2130969414 sit here at positions 2 and 4, and
     * also in styleableFrame at positions 1 and 2.
     */
    public static final int[] styleableForegroundFrame = new int[]{16843958, 16844144, 16844159, 2130969191,
            2130969414};
    public static final int styleableForegroundFrame_android_visibility = 0;
    public static final int styleableForegroundFrame_android_foreground = 1;
    public static final int styleableForegroundFrame_android_foregroundGravity = 2;
    public static final int styleableForegroundFrame_foregroundInsidePadding = 3;
    public static final int styleableForegroundFrame_isMeasureAllChildren = 4;

    /**
     * Three entries, each named below.
     */
    public static final int[] styleableFrame = new int[]{16842804, 16844159, 2130969414};
    public static final int styleableFrame_android_background = 0;
    public static final int styleableFrame_foregroundInsidePadding = 1;
    public static final int styleableFrame_isMeasureAllChildren = 2;

    /**
     * Three entries and no named constants.
     */
    public static final int[] styleableDotText = new int[]{2130968664, 2130968837, 2130969320};

    /**
     * Five entries, each named by the constants below, 0 to 4.
     */
    public static final int[] styleableLetter = new int[]{2130969435, 2130969437, 2130969611, 2130969888, 2130970052};
    public static final int styleableLetter_degrees_of_inclination = 0;
    public static final int styleableLetter_horizontalPad = 1;
    public static final int styleableLetter_letter_color = 2;
    public static final int styleableLetter_letter_size = 3;
    public static final int styleableLetter_verticalInterval = 4;

    /**
     * Twelve entries and no named constants; positions 0 to 11.
     */
    public static final int[] styleableMpDialog = new int[]{16843093, 16843097, 16843173, 2130969094, 2130969095,
            2130969096, 2130969097, 2130969098, 2130969101, 2130969115, 2130969466, 2130969757};

    /**
     * Twenty-four entries and no named constants; positions 0 to 23.
     */
    public static final int[] styleableToolbar = new int[]{2130968615, 2130968664, 2130969062, 2130969242, 2130969243,
            2130969250, 2130969286, 2130969287, 2130969289, 2130969292, 2130969294, 2130969295, 2130969299, 2130969300,
            2130969301, 2130969313, 2130969314, 2130969315, 2130969316, 2130969324, 2130969325, 2130969328, 2130969536,
            2130969538};

    /**
     * Eighteen entries and no named constants; positions 0 to 17.
     */
    public static final int[] styleableActionBar = new int[]{2130968849, 2130968961, 2130969093, 2130969100,
            2130969102, 2130969103, 2130969217, 2130969218, 2130969297, 2130969309, 2130969540, 2130969636, 2130969641,
            2130969643, 2130969732, 2130969757, 2130969768, 2130969885};

    /**
     * Thirty-eight entries and no named constants, so valid positions are 0 to 37.
     */
    public static final int[] styleableActivityChooser = new int[]{16842931, 16842964, 16842973, 16843039, 2130968725,
            2130969031, 2130969032, 2130969052, 2130969062, 2130969076, 2130969217, 2130969287, 2130969290, 2130969293,
            2130969294, 2130969295, 2130969296, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
            2130969307, 2130969308, 2130969312, 2130969314, 2130969316, 2130969317, 2130969538, 2130969757, 2130969768,
            2130969863, 2130969881, 2130969882, 2130969883, 2130969884, 2130970077};

    /**
     * A single entry, 2130969501, which is index 1 in styleableKeyboard.
     */
    public static final int[] styleableKeyboardContent = new int[]{2130969501};
    public static final int styleableKeyboardContent_keyboard_content = 0;

    /**
     * Two entries and no named constants.
     */
    public static final int[] styleablePairedOption = new int[]{2130969545, 2130970133};

    /**
     * A single entry with no named constant; 0 is its only valid index.
     */
    public static final int[] styleableSingleOption = new int[]{2130969280};

    /**
     * A single entry; index 0 is the only valid position.
     */
    public static final int[] styleableBoxStroke = new int[]{2130968713};
    public static final int styleableBoxStroke_index0 = 0;

    /**
     * Seventeen entries and no named constants; positions 0 to 16.
     */
    public static final int[] styleableTextField = new int[]{16842804, 16843039, 16843087, 16843088, 2130968664,
            2130969015, 2130969017, 2130969062, 2130969194, 2130969226, 2130969410, 2130969411, 2130969611, 2130969878,
            2130969879, 2130969996, 2130970050};

    /**
     * Twenty-nine entries and no named constants; positions 0 to 28.
     */
    public static final int[] styleableTextView = new int[]{16842804, 16842970, 16843039, 16843087, 16843088,
            16843296, 16843364, 2130968630, 2130968631, 2130968646, 2130968654, 2130968664, 2130968839, 2130968927,
            2130969016, 2130969201, 2130969217, 2130969226, 2130969256, 2130969337, 2130969690, 2130969691, 2130969747,
            2130969748, 2130969749, 2130969886, 2130969898, 2130970128, 2130970142};

    /**
     * Ten entries, each named by index below. The values run from 2130968975 to 2130968985 but
     * skip 2130968980, so index 5 gives 2130968981 rather than the base plus 5.
     */
    public static final int[] styleableColorSet = new int[]{2130968975, 2130968976, 2130968977, 2130968978,
            2130968979, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985};
    public static final int styleableColorSet_index0 = 0;
    public static final int styleableColorSet_index1 = 1;
    public static final int styleableColorSet_index2 = 2;
    public static final int styleableColorSet_index3 = 3;
    public static final int styleableColorSet_index4 = 4;
    public static final int styleableColorSet_index5 = 5;
    public static final int styleableColorSet_index6 = 6;
    public static final int styleableColorSet_index7 = 7;
    public static final int styleableColorSet_index8 = 8;
    public static final int styleableColorSet_index9 = 9;

    /**
     * Eleven entries and no named constants; positions 0 to 10.
     */
    public static final int[] styleableStateColors = new int[]{2130968962, 2130968963, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130969757, 2130969768, 2130969878, 2130969879};

    /**
     * Eight entries. The constants name positions 2 to 6 only, so index 6 gives 2130969757, and
     * position 7 (2130969768) can be reached only by number.
     */
    public static final int[] styleableTextInputBox = new int[]{16843039, 16843040, 16843840, 2130968664, 2130968707,
            2130968974, 2130969757, 2130969768};
    public static final int styleableTextInputBox_index2 = 2;
    public static final int styleableTextInputBox_index3 = 3;
    public static final int styleableTextInputBox_index4 = 4;
    public static final int styleableTextInputBox_index5 = 5;
    public static final int styleableTextInputBox_index6 = 6;

    /**
     * Forty-one entries and no named constants, so valid positions are 0 to 40.
     */
    public static final int[] styleableLayoutConstraints = new int[]{16842766, 16842788, 16842948, 16843078, 16843486,
            16843487, 2130968788, 2130969215, 2130969216, 2130969323, 2130969326, 2130969546, 2130970021, 2130970022,
            2130970023, 2130970028, 2130970029, 2130970030, 2130970034, 2130970035, 2130970036, 2130970037, 2130970038,
            2130970042, 2130970043, 2130970044, 2130970045, 2130970083, 2130970084, 2130970085, 2130970087, 2130970091,
            2130970092, 2130970093, 2130970094, 2130970095, 2130970096, 2130970097, 2130970098, 2130970100,
            2130970102};

    /**
     * Three entries and no named constants.
     */
    public static final int[] styleableThreeOptions = new int[]{2130969839, 2130969840, 2130969841};

    /**
     * Ten entries, each named by index below, 0 to 9.
     */
    public static final int[] styleableThemedView = new int[]{16843039, 2130968613, 2130968633, 2130968661,
            2130968664, 2130968665, 2130969062, 2130969527, 2130969757, 2130969768};
    public static final int styleableThemedView_index0 = 0;
    public static final int styleableThemedView_index1 = 1;
    public static final int styleableThemedView_index2 = 2;
    public static final int styleableThemedView_index3 = 3;
    public static final int styleableThemedView_index4 = 4;
    public static final int styleableThemedView_index5 = 5;
    public static final int styleableThemedView_index6 = 6;
    public static final int styleableThemedView_index7 = 7;
    public static final int styleableThemedView_index8 = 8;
    public static final int styleableThemedView_index9 = 9;

    /**
     * A single entry; index 0 is its only valid position.
     */
    public static final int[] styleableSingleFlag = new int[]{2130970157};
    public static final int styleableSingleFlag_index0 = 0;

    /**
     * A single entry with no named constant. Its value, 2130970129, is also styleableTimeout[1].
     */
    public static final int[] styleableAnimatedOption = new int[]{2130970129};

    /**
     * Three entries, each named by index below.
     */
    public static final int[] styleableFrameworkAttrs = new int[]{16842754, 16842994, 16843087};
    public static final int styleableFrameworkAttrs_index0 = 0;
    public static final int styleableFrameworkAttrs_index1 = 1;
    public static final int styleableFrameworkAttrs_index2 = 2;

    /**
     * Twenty-seven entries, each named by index 0 to 26. The values skip 2130969926 and
     * 2130969929, so from index 22 on the entry is no longer 2130969904 plus the index: index 22
     * gives 2130969927 and index 26 gives 2130969932.
     */
    public static final int[] styleableStyleSet = new int[]{2130969904, 2130969905, 2130969906, 2130969907,
            2130969908, 2130969909, 2130969910, 2130969911, 2130969912, 2130969913, 2130969914, 2130969915, 2130969916,
            2130969917, 2130969918, 2130969919, 2130969920, 2130969921, 2130969922, 2130969923, 2130969924, 2130969925,
            2130969927, 2130969928, 2130969930, 2130969931, 2130969932};
    public static final int styleableStyleSet_index0 = 0;
    public static final int styleableStyleSet_index1 = 1;
    public static final int styleableStyleSet_index2 = 2;
    public static final int styleableStyleSet_index3 = 3;
    public static final int styleableStyleSet_index4 = 4;
    public static final int styleableStyleSet_index5 = 5;
    public static final int styleableStyleSet_index6 = 6;
    public static final int styleableStyleSet_index7 = 7;
    public static final int styleableStyleSet_index8 = 8;
    public static final int styleableStyleSet_index9 = 9;
    public static final int styleableStyleSet_index10 = 10;
    public static final int styleableStyleSet_index11 = 11;
    public static final int styleableStyleSet_index12 = 12;
    public static final int styleableStyleSet_index13 = 13;
    public static final int styleableStyleSet_index14 = 14;
    public static final int styleableStyleSet_index15 = 15;
    public static final int styleableStyleSet_index16 = 16;
    public static final int styleableStyleSet_index17 = 17;
    public static final int styleableStyleSet_index18 = 18;
    public static final int styleableStyleSet_index19 = 19;
    public static final int styleableStyleSet_index20 = 20;
    public static final int styleableStyleSet_index21 = 21;
    public static final int styleableStyleSet_index22 = 22;
    public static final int styleableStyleSet_index23 = 23;
    public static final int styleableStyleSet_index24 = 24;
    public static final int styleableStyleSet_index25 = 25;
    public static final int styleableStyleSet_index26 = 26;

    /**
     * A single entry; index 0 is the only valid position.
     */
    public static final int[] styleableSingleStyle = new int[]{2130970004};
    public static final int styleableSingleStyle_index0 = 0;

    /**
     * Seventy-five entries, positions 0 to 74. The constants cover 0 to 62 and 65 to 74; positions
     * 63 and 64 hold 2130969757 and 2130969768 and have no name.
     */
    public static final int[] styleableConstraintItem = new int[]{16842766, 16842906, 16843039, 16843071, 16843088,
            16843095, 16843098, 2130968730, 2130968731, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736,
            2130968737, 2130968738, 2130968739, 2130968740, 2130968986, 2130968987, 2130968988, 2130968989, 2130968990,
            2130968991, 2130968994, 2130968995, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
            2130969074, 2130969075, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969089,
            2130969090, 2130969099, 2130969220, 2130969221, 2130969222, 2130969223, 2130969231, 2130969232, 2130969234,
            2130969236, 2130969237, 2130969647, 2130969648, 2130969649, 2130969650, 2130969651, 2130969661, 2130969662,
            2130969663, 2130969679, 2130969680, 2130969681, 2130969757, 2130969768, 2130969856, 2130969857, 2130969858,
            2130969859, 2130969860, 2130969861, 2130969862, 2130969895, 2130969896, 2130969897};
    public static final int styleableConstraintItem_index0 = 0;
    public static final int styleableConstraintItem_index1 = 1;
    public static final int styleableConstraintItem_index2 = 2;
    public static final int styleableConstraintItem_index3 = 3;
    public static final int styleableConstraintItem_index4 = 4;
    public static final int styleableConstraintItem_index5 = 5;
    public static final int styleableConstraintItem_index6 = 6;
    public static final int styleableConstraintItem_index7 = 7;
    public static final int styleableConstraintItem_index8 = 8;
    public static final int styleableConstraintItem_index9 = 9;
    public static final int styleableConstraintItem_index10 = 10;
    public static final int styleableConstraintItem_index11 = 11;
    public static final int styleableConstraintItem_index12 = 12;
    public static final int styleableConstraintItem_index13 = 13;
    public static final int styleableConstraintItem_index14 = 14;
    public static final int styleableConstraintItem_index15 = 15;
    public static final int styleableConstraintItem_index16 = 16;
    public static final int styleableConstraintItem_index17 = 17;
    public static final int styleableConstraintItem_index18 = 18;
    public static final int styleableConstraintItem_index19 = 19;
    public static final int styleableConstraintItem_index20 = 20;
    public static final int styleableConstraintItem_index21 = 21;
    public static final int styleableConstraintItem_index22 = 22;
    public static final int styleableConstraintItem_index23 = 23;
    public static final int styleableConstraintItem_index24 = 24;
    public static final int styleableConstraintItem_index25 = 25;
    public static final int styleableConstraintItem_index26 = 26;
    public static final int styleableConstraintItem_index27 = 27;
    public static final int styleableConstraintItem_index28 = 28;
    public static final int styleableConstraintItem_index29 = 29;
    public static final int styleableConstraintItem_index30 = 30;
    public static final int styleableConstraintItem_index31 = 31;
    public static final int styleableConstraintItem_index32 = 32;
    public static final int styleableConstraintItem_index33 = 33;
    public static final int styleableConstraintItem_index34 = 34;
    public static final int styleableConstraintItem_index35 = 35;
    public static final int styleableConstraintItem_index36 = 36;
    public static final int styleableConstraintItem_index37 = 37;
    public static final int styleableConstraintItem_index38 = 38;
    public static final int styleableConstraintItem_index39 = 39;
    public static final int styleableConstraintItem_index40 = 40;
    public static final int styleableConstraintItem_index41 = 41;
    public static final int styleableConstraintItem_index42 = 42;
    public static final int styleableConstraintItem_index43 = 43;
    public static final int styleableConstraintItem_index44 = 44;
    public static final int styleableConstraintItem_index45 = 45;
    public static final int styleableConstraintItem_index46 = 46;
    public static final int styleableConstraintItem_index47 = 47;
    public static final int styleableConstraintItem_index48 = 48;
    public static final int styleableConstraintItem_index49 = 49;
    public static final int styleableConstraintItem_index50 = 50;
    public static final int styleableConstraintItem_index51 = 51;
    public static final int styleableConstraintItem_index52 = 52;
    public static final int styleableConstraintItem_index53 = 53;
    public static final int styleableConstraintItem_index54 = 54;
    public static final int styleableConstraintItem_index55 = 55;
    public static final int styleableConstraintItem_index56 = 56;
    public static final int styleableConstraintItem_index57 = 57;
    public static final int styleableConstraintItem_index58 = 58;
    public static final int styleableConstraintItem_index59 = 59;
    public static final int styleableConstraintItem_index60 = 60;
    public static final int styleableConstraintItem_index61 = 61;
    public static final int styleableConstraintItem_index62 = 62;
    /**
     * After the jump past 63 and 64, index65 selects 2130969856. The last constant, index74, gives
     * 2130969897.
     */
    public static final int styleableConstraintItem_index65 = 65;
    public static final int styleableConstraintItem_index66 = 66;
    public static final int styleableConstraintItem_index67 = 67;
    public static final int styleableConstraintItem_index68 = 68;
    public static final int styleableConstraintItem_index69 = 69;
    public static final int styleableConstraintItem_index70 = 70;
    public static final int styleableConstraintItem_index71 = 71;
    public static final int styleableConstraintItem_index72 = 72;
    public static final int styleableConstraintItem_index73 = 73;
    public static final int styleableConstraintItem_index74 = 74;

    /**
     * Three entries, each named by index below.
     */
    public static final int[] styleableThemeOverlay = new int[]{16842804, 2130969077, 2130969078};
    public static final int styleableThemeOverlay_index0 = 0;
    public static final int styleableThemeOverlay_index1 = 1;
    public static final int styleableThemeOverlay_index2 = 2;

    /**
     * Nine entries and no named constants; positions 0 to 8. Its first value, 16842804, is also
     * first in styleableAppTheme, styleableFrame, styleableTextField and styleableTextView.
     */
    public static final int[] styleableTextStyle = new int[]{16842804, 16842904, 16842965, 16842998, 16843071,
            16843072, 16843087, 2130968664, 2130969808};
}
