/*
 * Identifies the hardware platform from system properties so callers can branch on chip and board.
 * The chip property is read once by currentChip, mapped to a private ChipType and kept in a static
 * field for the life of the process, and every is-method compares against that cached value. The
 * board-variant checks also read a board property on each call and test its suffix. The combined
 * checks just OR the single-chip ones.
 */
package com.renvivex.sdk.util;

public class BoardChecker {
    /**
     * Cached chip. It is null until the first currentChip call and is never reset, so a property
     * change after that is not seen.
     */
    private static ChipType mChip;
    private static final String CHIP_PROP_KEY = "ro.cvte.ic";

    /**
     * Exact values of the chip property that currentChip recognises. Matching is case-sensitive
     * string equality in the switch, and the RK and Hisi codes are bare numbers.
     */
    private static final String CHIP_MSD638_CODE = "MSD638";
    private static final String CHIP_MTK5508_CODE = "MTK5508";

    private static final String CHIP_RK3288_CODE = "3288";
    private static final String CHIP_HISI_V510_CODE = "510";

    private static final String CHIP_RK3399_CODE = "3399";
    private static final String CHIP_HISI_V620_CODE = "620";
    private static final String CHIP_HISI_V551_CODE = "551";
    private static final String CHIP_HISI_V811_CODE = "811";

    /**
     * Suffixes tested with endsWith on a board property. BOARD_SUFFIX_75 is also used by
     * isMsd638Board75 against the product board property.
     */
    private static final String BOARD_SUFFIX_72 = "72";
    private static final String BOARD_SUFFIX_73 = "73";
    private static final String BOARD_SUFFIX_75 = "75";

    // MSD638 VERSION
    private static final String MSD_BOARD_SUFFIX_73 = "73";
    /**
     * MSD638 variant suffixes, matched against the product board property rather than the
     * board-name property.
     */
    private static final String MSD_BOARD_SUFFIX_72 = "72";
    private static final String MSD_BOARD_SUFFIX_71 = "71";
    private static final String MSD_BOARD_SUFFIX_320 = "320";
    private static final String MSD_BOARD_SUFFIX_340 = "340";

    private BoardChecker() {

    }

    /**
     * Lazily resolves the chip. It returns the cached value if set, otherwise reads the property
     * with an empty default and switches on it. For example "3399" yields RK3399, while an empty
     * or unknown value falls to OTHER. OTHER is cached too, so the property is not read again.
     */
    private static ChipType currentChip() {
        if (mChip != null) return mChip;

        String icStr = SystemProperties.getWithDefault(CHIP_PROP_KEY, "");
        switch (icStr) {
            case CHIP_RK3288_CODE:
                mChip = ChipType.RK3288;
                break;
            case CHIP_RK3399_CODE:
                mChip = ChipType.RK3399;
                break;
            case CHIP_HISI_V510_CODE:
                mChip = ChipType.HISI_V510;
                break;
            case CHIP_HISI_V551_CODE:
                mChip = ChipType.HISI_V551;
                break;
            case CHIP_HISI_V620_CODE:
                mChip = ChipType.HISI_V620;
                break;
            case CHIP_HISI_V811_CODE:
                mChip = ChipType.HISI_V811;
                break;
            case CHIP_MSD638_CODE:
                mChip = ChipType.MSD638;
                break;
            case CHIP_MTK5508_CODE:
                mChip = ChipType.MTK5508;
                break;
            default:
                mChip = ChipType.OTHER;
        }
        return mChip;
    }

    public static boolean isRk3288() {
        return ChipType.RK3288 == currentChip();
    }

    public static boolean isRk3399() {
        return ChipType.RK3399 == currentChip();
    }

    public static boolean isHisiV510() {
        return ChipType.HISI_V510 == currentChip();
    }

    /**
     * True only when the chip is HISI_V510 and the board-name property ends in "72". The property
     * is read fresh on each call. When it is absent it comes back as the text "null", which
     * matches no suffix.
     */
    public static boolean isHisiV510Board72() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_NAME_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.HISI_V510 == currentChip() && boardName.endsWith(BOARD_SUFFIX_72);
    }

    public static boolean isHisiV510Board73() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_NAME_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.HISI_V510 == currentChip() && boardName.endsWith(BOARD_SUFFIX_73);
    }

    public static boolean isHisiV551() {
        return ChipType.HISI_V551 == currentChip();
    }

    public static boolean isMsd638() {
        return ChipType.MSD638 == currentChip();
    }

    /**
     * Same pattern for MSD638 but reading the product board property. Because this is a suffix
     * test, a board value such as "abc320" counts as well.
     */
    public static boolean isMsd638Board320() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(MSD_BOARD_SUFFIX_320);
    }

    public static boolean isMsd638Board340() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(MSD_BOARD_SUFFIX_340);
    }

    public static boolean isMsd638Board71() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(MSD_BOARD_SUFFIX_71);
    }

    public static boolean isMsd638Board72() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(MSD_BOARD_SUFFIX_72);
    }

    public static boolean isMsd638Board73() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(MSD_BOARD_SUFFIX_73);
    }

    /**
     * Uses the shared "75" suffix constant, since there is no MSD-specific one for it.
     */
    public static boolean isMsd638Board75() {
        String boardName = SystemProperties.getWithDefault(BoardProperties.BOARD_PROP_KEY, BoardProperties.DEFAULT_NULL_VALUE);
        return ChipType.MSD638 == currentChip() && boardName.endsWith(BOARD_SUFFIX_75);
    }

    public static boolean isHisiV811() {
        return ChipType.HISI_V811 == currentChip();
    }

    public static boolean isRk3288OrRk3399() {
        return isRk3288() || isRk3399();
    }

    /**
     * Legacy here means MSD638, Hisi V510, RK3399 or RK3288. Each call goes through the cached
     * chip, so the OR costs no further property reads once the chip is known.
     */
    public static boolean isLegacyBoard() {
        return isMsd638() || isHisiV510() || isRk3399() || isRk3288();
    }

    /**
     * Covers V510, V551 and V811 only. A V620 chip returns false here.
     */
    public static boolean isHisiFamily() {
        return isHisiV510() || isHisiV551() || isHisiV811();
    }

    public static boolean isMsd638OrHisiV510() {
        return isHisiV510() || isMsd638();
    }

    /**
     * Result of the chip mapping. OTHER stands for any empty or unrecognised chip property value.
     */
    private enum ChipType {
        MSD638,
        MTK5508,
        RK3288,
        HISI_V510,
        HISI_V620,
        HISI_V551,
        HISI_V811,
        RK3399,
        OTHER
    }

    /**
     * Property keys and the default used by the board checks. The default is the text "null", not
     * a null reference, so endsWith can be called on it.
     */
    private class BoardProperties {
        private static final String BOARD_PROP_KEY = "ro.product.board";
        private static final String BOARD_NAME_PROP_KEY = "ro.cvte.boardname";
        private static final String DEFAULT_NULL_VALUE = "null";
    }

}
