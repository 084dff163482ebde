/*
 * Groups shared constants so other code refers to them by name instead of repeating literals.
 * Nearly every field is a primitive or String constant, implicitly public, static and final, which
 * the compiler copies into the code that uses it, so a changed value reaches only classes that are
 * recompiled. Values are grouped by name prefix, and several groups reuse the same numbers, so a
 * value alone does not show which constant it came from. The exception is defaultScale: reading it
 * initializes the interface, which calls DeviceUtil2.isRenvivexDevice() and so needs the AppHolder
 * context to be ready, and the result then stays fixed for the process. ClarityOption holds the
 * only methods, turning a clarity option number into a scale factor or a display name.
 */
package com.renvivex.swstclient.module.base.util;

/**
 * 全局常量的集合
 */
public interface AppConstants {

    /**
     * Version strings kept as text; nothing in this interface parses or compares them.
     */
    interface VersionConstants {
        String currentVersion = "3.1.0";
        String targetVersion = "3.4.0";
    }

    interface FeatureFlags {
        String markShare = "MARK_SHARE";
        String otaUpdate = "OTAUpdate";

        String funClarity = "Fun_Clarity";
        String funFeedback = "Fun_Feedback";
    }

    /**
     * The values 14 and 15 repeat those of command14 and command15 below, so a single switch
     * cannot list both names as case labels.
     */
    interface CodeConstants {
        int codeFourteen = 14;
        int codeFifteen = 15;
    }

    /**
     * Byte constants must stay between -128 and 127 to compile without a cast; the largest value
     * among them is 118.
     */
    byte header2 = 2;
    byte header5 = 5;
    byte header11 = 11;
    byte header71 = 71;
    int bufferSize = 65536;

    int result0 = 0;
    int result4 = 4;
    int result7 = 7;
    int result1 = 1;
    int resultMinus1 = -1;
    int resultMinus100 = -100;
    int resultMinus101 = -101;
    int resultMinus102 = -102;
    int resultMinus103 = -103;
    int resultMinus104 = -104;
    int resultMinus105 = -105;
    int resultMinus120 = -120;

    byte command0 = 0;
    byte command1 = 1;
    byte command3 = 3;
    byte command4 = 4;
    byte command5 = 5;
    byte command6 = 6;
    byte command7 = 7;
    byte command8 = 8;
    byte command9 = 9;
    byte command10 = 10;
    byte command11 = 11;
    byte command12 = 12;
    byte command13 = 13;
    /**
     * commandLegacy14 and command14 share the value 14, so code reading the value cannot tell
     * which name produced it, and the two cannot both label cases in one switch.
     */
    @Deprecated
    byte commandLegacy14 = 14;
    byte command14 = 14;
    byte command15 = 15;
    byte command16 = 16;

    byte reply0 = 0;
    byte reply1 = 1;
    byte reply5 = 5;
    byte reply101 = 101;
    byte reply102 = 102;
    byte reply105 = 105;
    byte reply106 = 106;
    byte reply109 = 109;
    byte reply110 = 110;
    byte reply111 = 111;
    byte reply112 = 112;
    byte reply13 = 13;
    byte reply114 = 114;
    byte reply15 = 15;
    byte reply118 = 118;
    byte reply18 = 18;
    byte reply66 = 66;
    byte reply67 = 67;

    byte event1 = 1;
    byte event2 = 2;
    byte event3 = 3;
    byte event4 = 4;
    byte event5 = 5;
    byte event6 = 6;
    byte event7 = 7;
    byte event8 = 8;
    byte event9 = 9;
    byte event10 = 10;
    byte event11 = 11;
    byte event12 = 12;
    byte event13 = 13;
    byte event15 = 15;

    byte source1 = 1;
    byte source101 = 101;
    byte source102 = 102;
    byte source2 = 2;

    byte state21 = 21;
    byte state22 = 22;
    byte state23 = 23;
    byte state24 = 24;
    byte state25 = 25;
    byte state26 = 26;
    byte state27 = 27;
    byte state28 = 28;
    byte state29 = 29;

    byte action3 = 3;
    byte action4 = 4;
    byte action61 = 61;
    byte action62 = 62;
    byte action63 = 63;
    byte action101 = 101;

    byte mode1 = 1;
    byte mode2 = 2;
    byte mode3 = 3;
    byte mode4 = 4;
    byte mode102 = 102;
    byte mode103 = 103;
    byte mode105 = 105;
    byte mode111 = 111;
    byte mode112 = 112;
    byte mode10 = 10;
    byte mode113 = 113;
    byte mode12 = 12;

    byte option1 = 1;
    byte option3 = 3;
    byte option4 = 4;
    byte option6 = 6;
    byte option7 = 7;
    byte option8 = 8;
    byte option14 = 14;

    byte request102 = 102;
    byte request109 = 109;
    byte request110 = 110;
    byte request111 = 111;
    byte request112 = 112;
    byte request113 = 113;
    byte request15 = 15;
    byte request115 = 115;

    byte status1 = 1;
    byte status2 = 2;
    byte status4 = 4;
    byte status101 = 101;
    byte status102 = 102;
    byte status103 = 103;
    byte status104 = 104;
    byte status5 = 5;
    byte status105 = 105;
    byte status6 = 6;
    byte status106 = 106;

    byte phase1 = 1;
    byte phase2 = 2;
    byte phase3 = 3;
    byte phase5 = 5;
    byte phase6 = 6;
    byte phase101 = 101;
    byte phase103 = 103;

    byte stage1 = 1;
    byte stage2 = 2;
    byte stage101 = 101;
    byte stage103 = 103;
    byte stage4 = 4;
    byte stage104 = 104;
    byte stage105 = 105;
    byte stage5 = 5;

    byte role1 = 1;
    byte role101 = 101;

    byte channel1 = 1;
    byte channel101 = 101;
    byte channel2 = 2;
    byte channel102 = 102;
    byte channel103 = 103;
    byte channel4 = 4;
    byte channel5 = 5;
    byte channel105 = 105;

    byte step0 = 0;
    byte step1 = 1;
    byte step2 = 2;
    byte step3 = 3;
    byte step4 = 4;
    byte step5 = 5;
    byte step6 = 6;
    byte step7 = 7;
    byte step8 = 8;
    byte step9 = 9;
    byte step16 = 16;
    byte step17 = 17;
    byte step18 = 18;
    byte step19 = 19;
    byte step20 = 20;

    int shareFlag = 1;
    String shareKey = "key_share";

    int level1 = 1;
    int level2 = 2;

    int remoteScreenFlag = 1;
    String remoteScreenKey = "remote_screen";

    String androidSenderIdKey = "android_sender_id";

    int quality1 = 1;
    int quality2 = 2;
    int quality3 = 3;
    int quality5 = 5;

    int direction1 = 1;
    int directionMinus1 = -1;

    int rank1 = 1;
    int rank2 = 2;
    int rank3 = 3;
    int rank4 = 4;
    int rank5 = 5;

    int code273 = 273;
    int code274 = 274;
    int code275 = 275;
    int code276 = 276;
    int code277 = 277;
    int code278 = 278;

    int count1 = 1;
    int count2 = 2;
    int count3 = 3;
    int count10 = 10;

    /**
     * SharedPreferences里存放的key值
     */
    String keyModifyDeviceName = "key_modify_device_name";
    /**
     * These strings are the keys themselves, so changing one leaves any value stored under the old
     * text unread.
     */
    String deviceNameKey = "device_name";
    String isLoginKey = "key_is_login";
    String handleUepKey = "key_is_handle_uep";
    String privacyPolicyOnKey = "key_is_privacy_policy_on";
    String uepOnKey = "key_is_uep_on";
    String privacyPolicyVersionKey = "key_privacy_policy_version";
    String userAgreementVersionKey = "key_user_agreement_version";
    String uepVersionKey = "key_uep_version";
    String locationNoticeShowKey = "location_notice_show";
    String locationNoticeTurnOnKey = "location_notice_turn_on";
    String audioNoticeShowKey = "audio_notice_show";
    String test1Key = "key_test1";
    String test2Key = "key_test2";
    String test3Key = "key_test3";

    int grade1 = 1;
    int grade2 = 2;
    int grade3 = 3;
    int grade11 = 11;
    int grade40 = 40;

    String advancedCodeKey = "advanced_code";

    // 希沃大屏设备上取 0.5，其他设备取 0.9
    float defaultScale = DeviceUtil2.isRenvivexDevice() ? 0.5f : 0.9f;

    /**
     * maskInt1 and mask16 are int while mask1 to mask8 are byte; combining any of them with |
     * yields an int, so the result needs a cast to go back to byte.
     */
    int maskInt1 = 1;
    byte mask1 = 1;
    byte mask2 = 2;
    byte mask4 = 4;
    byte mask8 = 8;
    int mask16 = 16;

    int number9 = 9;
    int number6 = 6;
    int number5000 = 5000;

    int index0 = 0;
    int index1 = 1;
    int index2 = 2;
    int index3 = 3;
    int index4 = 4;
    int index5 = 5;
    int index6 = 6;
    int index7 = 7;

    int toggle0 = 0;
    int toggle1 = 1;

    int order1 = 1;
    int order2 = 2;
    int order3 = 3;
    int order4 = 4;

    /**
     * 投屏清晰度选项
     */
    class ClarityOption {
        /**
         * The four option numbers are the values getScale and getName switch on; because they are
         * compile-time constants they can serve as case labels.
         */
        public static final String clarityOptionKey = "key_clarity_option";
        public static final int clarityOrdinary = 1;
        public static final int clarityBetter = 2;
        public static final int clarityExcellent = 3;
        public static final int clarityAuto = 4;

        /**
         * Only the first three options have their own scale; clarityAuto has none.
         */
        public static final float ordinaryScale = 0.75f;
        public static final float betterScale = 3f;
        public static final float excellentScale = 6f;

        /**
         * clarityAuto and any unknown number fall to the default, so getScale(4) and getScale(99)
         * both return betterScale, 3f; no input throws.
         */
        public static float getScale(int option) {
            switch (option) {
                case clarityOrdinary:
                    return ordinaryScale;
                case clarityBetter:
                    return betterScale;
                case clarityExcellent:
                    return excellentScale;
                default:
                    return betterScale;
            }
        }

        /**
         * Unlike getScale, unknown numbers stay visible in the result: getName(9) returns UNKNOWN
         * OPTION: 9 instead of a fallback name.
         */
        public static String getName(int option) {
            switch (option) {
                case clarityOrdinary:
                    return "Ordinary";
                case clarityBetter:
                    return "Better";
                case clarityExcellent:
                    return "Excellent";
                case clarityAuto:
                    return "Auto";
                default:
                    return "UNKNOWN OPTION: " + option;
            }
        }
    }
}
