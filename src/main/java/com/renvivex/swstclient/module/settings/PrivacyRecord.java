/*
 * Captures one consent decision and appends it to a persistent log through PrivacyUtil. The
 * decision is its kind, whether the user agreed, the three document versions current at that
 * moment and a local timestamp. UserExperienceUtil builds these records when the user accepts or
 * declines the documents or toggles the experience plan, and calls save right after construction.
 */
package com.renvivex.swstclient.module.settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.AppHolder;

public class PrivacyRecord {

    /**
     * Values for the type field: the first marks a privacy-policy or user-agreement decision, the
     * second an experience-plan on/off choice.
     */
    public static String TYPE_PP_OR_UG = "type_pp_or_ug";
    public static String TYPE_UEP = "type_UEP";

    // 用户操作 时间
    public String time;
    // 是哪种类型的 操作记录 如 PP或UG、UPE
    public String type;
    // 隐私说明 版本
    public int privacyPolicyVersion;
    // 用户协议 版本
    public int userAgreementVersion;
    // 用户体验计划 版本
    public int uepVersion;
    // 用户是否同意
    public boolean agree;

    public PrivacyRecord(String type, boolean isAgree) {
        this.type = type;
        // Versions are copied from UserExperienceUtil's static fields at construction, so a record
        // reflects an override from loadVersions only if that ran earlier.
        this.privacyPolicyVersion = UserExperienceUtil.privacyPolicyVersion;
        this.userAgreementVersion = UserExperienceUtil.userAgreementVersion;
        this.uepVersion = UserExperienceUtil.uepVersion;
        this.agree = isAgree;

        long tsLong = System.currentTimeMillis();
        // Gives year-month-day hour:minute:second in 24-hour form using the default time zone; the
        // locale only fixes the formatting symbols.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        this.time = formatter.format(new Date(tsLong));
    }

    public void save() {
        // Uses the application context from AppHolder, so a record can be saved without any
        // activity at hand.
        PrivacyUtil.Companion.appendRecord(AppHolder.getInstance().getContext(), this);
    }

    @Override
    public String toString() {
        return "PrivacyRecord{" +
                "time=" + time +
                ", type='" + type +
                ", versionPP=" + privacyPolicyVersion +
                ", versionUG=" + userAgreementVersion +
                ", versionUEP=" + uepVersion +
                ", agree=" + agree +
                '}';
    }
}
