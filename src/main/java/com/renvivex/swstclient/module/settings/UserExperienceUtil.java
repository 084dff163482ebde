/*
 * Drives the consent dialogs for the privacy policy, user agreement and user experience plan, and
 * stores each answer in preferences. Static version counters are compared with the versions stored
 * as accepted to decide whether a change dialog is needed, and loadVersions can override the
 * counters beforehand. On first run, showPrivacyPolicyDialog saves the agreement on accept and
 * chains into showUserExperienceDialog with the same dismiss listener. Each answer writes
 * preference flags and a PrivacyRecord. Switching the plan also starts or stops statistics and
 * sets Firebase Analytics collection. Dialog text is a SpannableString in one inflated TextView
 * whose ClickableSpans over document names open the matching web page.
 */
package com.renvivex.swstclient.module.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Locale;

import web.WebPageLauncher;

import app.AppHolder;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.PreferenceUtil;
import com.renvivex.swstclient.module.base.view.CustomDialog;

public class UserExperienceUtil {

    private static final String TAG = "UserExperienceUtil";
    /**
     * Current document versions; a value above the one stored as accepted means the user must be
     * asked again. They start at 1 unless loadVersions replaces them.
     */
    public static int privacyPolicyVersion = 1;
    public static int userAgreementVersion = 1;
    public static int uepVersion = 1;

    private static void recordPpOrUgDecline() {
        new PrivacyRecord(PrivacyRecord.TYPE_PP_OR_UG, false).save();
    }

    /**
     * True when either document is newer than the accepted one, which is when
     * showPpOrUgChangeDialog has something to explain.
     */
    public static boolean needsAgreementUpdate() {
        return needsPrivacyPolicyUpdate() || needsUserAgreementUpdate();
    }


    public static boolean needsPrivacyPolicyUpdate() {
        // Example: stored 1 with current 2 gives true; stored 2 with current 2 gives false.
        int acceptedVersion = PreferenceUtil.getInt("key_privacy_policy_version");
        // 如果有新版本
        return privacyPolicyVersion > acceptedVersion;
    }

    public static boolean needsUserAgreementUpdate() {
        int acceptedVersion = PreferenceUtil.getInt("key_user_agreement_version");
        // 如果有新版本
        return userAgreementVersion > acceptedVersion;
    }

    public static boolean needsUepUpdate() {
        int acceptedVersion = PreferenceUtil.getInt("key_uep_version");
        // 如果有新版本
        return uepVersion > acceptedVersion;
    }

    /**
     * Picks the text from three cases. If both documents changed, a two-argument template is used;
     * if only the privacy policy changed, a one-argument template is used; any other case,
     * including neither changed, shows the user agreement alone. Rejecting records a decline and
     * calls negativeListener with a null dialog and 0. Agreeing saves the agreement and calls
     * onDismissListener.onDismiss(null) by hand, because no dismiss listener is set on this
     * dialog.
     */
    public static void showPpOrUgChangeDialog(Context context, DialogInterface.OnClickListener negativeListener,
                                              DialogInterface.OnDismissListener onDismissListener) {
        Logger.log(TAG, "showPPOrUGChangeDialog");
        final Resources res = context.getResources();
        final String terms_of_service;
        final String privacy_policy;
        String string;
        final int clickLinkPPIndex;
        final int clickLinkUGIndex;
        if (needsPrivacyPolicyUpdate() && needsUserAgreementUpdate()) {
            Logger.log(TAG, "both change");
            terms_of_service = res.getString(R.string.user_experience_plan_terms_of_service);
            privacy_policy = res.getString(R.string.user_experience_plan_privacy_policy);
            string = res.getString(R.string.update_2_terms_content, terms_of_service, privacy_policy);
            // lastIndexOf takes the final occurrence, so if a template repeats a name, only the
            // last copy becomes a link.
            clickLinkPPIndex = string.lastIndexOf(privacy_policy);
            clickLinkUGIndex = string.lastIndexOf(terms_of_service);
        } else if (needsPrivacyPolicyUpdate()) {
            Logger.log(TAG, "only privacy policy change");
            terms_of_service = "";
            // Index 0 stands for no link: the span blocks below run only for an index above 0, so
            // the empty name here never gets a span.
            clickLinkUGIndex = 0;
            privacy_policy = res.getString(R.string.user_experience_plan_privacy_policy);
            string = res.getString(R.string.update_1_terms_content, privacy_policy);
            clickLinkPPIndex = string.lastIndexOf(privacy_policy);
        } else {
            Logger.log(TAG, "only user agreement change");
            privacy_policy = "";
            clickLinkPPIndex = 0;
            terms_of_service = res.getString(R.string.user_experience_plan_terms_of_service);
            string = res.getString(R.string.update_1_terms_content, terms_of_service);
            clickLinkUGIndex = string.lastIndexOf(terms_of_service);
        }

        final TextView contentText = (TextView) LayoutInflater.from(context).inflate(R.layout.uep_content_text, null);
        contentText.setGravity(Gravity.START);
        SpannableString ss = new SpannableString(string);

        // lastIndexOf gives -1 when the name is absent from the formatted text; both that and a
        // match at position 0 skip the span.
        if (clickLinkUGIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {

                    WebPageLauncher.open(res.getString(R.string.user_experience_plan_terms_of_service),
                            res.getString(R.string.url_of_terms_of_service));
                }
            }, clickLinkUGIndex, clickLinkUGIndex + terms_of_service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (clickLinkPPIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebPageLauncher.open(res.getString(R.string.user_experience_plan_privacy_policy),
                            res.getString(R.string.url_of_privacy_policy));
                }
            }, clickLinkPPIndex, clickLinkPPIndex + privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A transparent highlight hides the tap colour on links, and LinkMovementMethod is what
        // routes taps to ClickableSpan.onClick.
        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText.setText(ss);

        // Not cancelable, so the user must press a button to dismiss it; each button lambda
        // forwards to a private handler along with the caller's listener.
        final Dialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitle(R.string.update_terms_title)
                .setContentView(contentText)
                .setCancelable(false)
                .setNegativeButton(R.string.reject, (dialog1, which) -> onPpOrUgRejected(negativeListener, dialog1, which))
                .setPositiveButton(R.string.agree, (dialog12, which) -> onPpOrUgAccepted(onDismissListener, dialog12, which))
                .create();

        dialog.show();
    }

    /**
     * 第一次
     */
    public static void showPrivacyPolicyDialog(final Context context, DialogInterface.OnClickListener revertClickListener,
                                               DialogInterface.OnDismissListener onDismissListener) {
        // When the policy was already accepted, the dialog is skipped and onDismissListener is
        // called with null, so the caller continues the same way. The experience-plan dialog is
        // not chained on this path.
        boolean isAccept = PreferenceUtil.getBoolean("key_is_privacy_policy_on");
        if (isAccept) {
            Logger.log(TAG, "Already handle privacy policy");
            onDismissListener.onDismiss(null);
            return;
        }
        Logger.log(TAG, "showPrivacyPolicyDialog");

        final Resources res = context.getResources();
        final TextView contentText = (TextView) LayoutInflater.from(context).inflate(R.layout.uep_content_text, null);

        final String terms_of_service = res.getString(R.string.user_experience_plan_terms_of_service);
        final String privacy_policy = res.getString(R.string.user_experience_plan_privacy_policy);

        String string = res.getString(R.string.userexperienceplan_read_reminder_app, terms_of_service, privacy_policy);

        SpannableString ss = new SpannableString(string);

        // Each span opens the document matching its own text, and indexOf takes the first
        // occurrence.
        final int clickLinkUGIndex = string.indexOf(terms_of_service);
        final int clickLinkPPIndex = string.indexOf(privacy_policy);

        // Both links here are also drawn bold through updateDrawState, which runs after the
        // default link styling from super.
        if (clickLinkUGIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebPageLauncher.open(res.getString(R.string.user_experience_plan_terms_of_service),
                            res.getString(R.string.url_of_terms_of_service));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }, clickLinkUGIndex, clickLinkUGIndex + terms_of_service.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (clickLinkPPIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebPageLauncher.open(res.getString(R.string.user_experience_plan_privacy_policy),
                            res.getString(R.string.url_of_privacy_policy));
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setTypeface(Typeface.DEFAULT_BOLD);

                }
            }, clickLinkPPIndex, clickLinkPPIndex + privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(ss);

        String title = res.getString(R.string.user_experience_plan_privacy_policy_title);
        // Agreeing saves the agreement and chains straight into showUserExperienceDialog with the
        // same listener. Rejecting clears the accepted flag, records a decline and calls
        // revertClickListener only if it is non-null.
        final Dialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitle(title)
                .setContentView(contentText)
                .setCancelable(false)
                .setNegativeButton(R.string.reject, (dialog1, which) -> onPrivacyRejected(revertClickListener, dialog1, which))
                .setPositiveButton(R.string.agree, (dialog12, which) -> onPrivacyAccepted(context, onDismissListener, dialog12, which))
                .create();

        dialog.show();
    }

    /**
     * Either button marks the plan as handled and switches it on or off. The caller's listener is
     * attached to the dialog itself, unlike in the privacy dialogs, which call theirs by hand.
     */
    public static void showUepChangeDialog(final Context context, DialogInterface.OnDismissListener onDismissListener) {
        Logger.log(TAG, "showUerUEPChangeDialog");

        // The accepted plan version is stored before the user answers, so needsUepUpdate turns
        // false whichever button is pressed.
        PreferenceUtil.putInt("key_uep_version", uepVersion);
        final Resources res = context.getResources();
        final TextView contentText = (TextView) LayoutInflater.from(context).inflate(R.layout.uep_content_text, null);
        contentText.setGravity(Gravity.START);
        String title = res.getString(R.string.user_experience_plan_title);
        String string = res.getString(R.string.update_1_terms_content, title);
        SpannableString ss = new SpannableString(string);
        // Links the plan title inside the one-argument change template to the plan's own page.
        final int clickLinkUepIndex = string.lastIndexOf(title);

        if (clickLinkUepIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {

                    WebPageLauncher.open(title,
                            res.getString(R.string.url_of_user_experience_plan));
                }
            }, clickLinkUepIndex, clickLinkUepIndex + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText.setText(ss);

        final Dialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitle(R.string.update_terms_title)
                .setContentView(contentText)
                .setCancelable(false)
                .setNegativeButton(R.string.reject, (dialog1, which) -> rejectUepChangeDialog(dialog1, which))
                .setPositiveButton(R.string.agree, (dialog12, which) -> acceptUepChangeDialog(dialog12, which))
                .setOnDismissListener(onDismissListener)
                .create();
        dialog.show();
    }


    /**
     * Once key_is_handle_uep is set, or when the resource flag turns the dialog off, it returns
     * null and calls onDismissListener(null) at once so the caller's flow goes on. Otherwise it
     * returns the dialog it has just shown.
     */
    public static Dialog showUserExperienceDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        boolean handleUep = PreferenceUtil.getBoolean("key_is_handle_uep");
        if (handleUep) {
            Logger.log(TAG, "Already handle user experience");
            onDismissListener.onDismiss(null);
            return null;
        }
        if (!shouldShowUepDialog(context)) {
            Logger.log(TAG, "This customer can not show user experience dialog ");
            onDismissListener.onDismiss(null);
            return null;
        }
        Logger.log(TAG, "showUserExperienceDialog");

        // As in the change dialog, the accepted plan version is stored on display, before any
        // answer.
        PreferenceUtil.putInt("key_uep_version", uepVersion);
        final Resources res = context.getResources();

        final TextView contentText = (TextView) LayoutInflater.from(context).inflate(R.layout.uep_content_text, null);
        contentText.setGravity(Gravity.START);
        String click_me = res.getString(R.string.user_experience_plan_dialog_hint_click);
        String support_me = res.getString(R.string.support_email);
        // The template gets the support email first and the click hint second. The swapped order
        // below is used only when the resource flag is set and the system language contains "en".
        String string = res.getString(R.string.userexperienceplan_instructions_reminder_app, support_me, click_me);
        if (res.getBoolean(R.bool.revert_user_experience_content) && UserExperienceUtil.isEnglishLocale()) {
            // 按配置在英文环境下调换参数顺序
            string = res.getString(R.string.userexperienceplan_instructions_reminder_app, click_me, support_me);
        }
        SpannableString ss = new SpannableString(string);

        // Only the click hint becomes a link; the support email stays plain text.
        final int clickLinkUepIndex = string.lastIndexOf(click_me);

        if (clickLinkUepIndex > 0) {
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    WebPageLauncher.open(click_me,
                            res.getString(R.string.url_of_privacy_policy));
                }
            }, clickLinkUepIndex, clickLinkUepIndex + click_me.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentText.setHighlightColor(Color.TRANSPARENT);
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Height comes from a dimension resource rather than wrap-content, unlike in the change
        // dialogs.
        contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.uep_webview_height)));
        contentText.setText(ss);

        final Dialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitle(R.string.user_experience_plan_title)
                .setContentView(contentText)
                .setCancelable(false)
                .setNegativeButton(R.string.reject, (dialog1, which) -> rejectUepDialog(dialog1, which))
                .setPositiveButton(R.string.agree, (dialog12, which) -> acceptUepDialog(dialog12, which))
                .setOnDismissListener(onDismissListener)
                .create();

        dialog.show();

        return dialog;
    }

    private static boolean isEnglishLocale() {
        // Reads the system configuration, not the app context's, and accepts any language code
        // containing "en": "en" gives true, "de" gives false.
        Locale locale = Resources.getSystem().getConfiguration().locale;
        return locale.getLanguage().contains("en");
    }

    public static boolean shouldShowUepDialog(Context context) {
        // Resource-driven, so a resource set can turn off the first-run plan dialog entirely.
        return context.getResources().getBoolean(R.bool.default_show_user_experience_dialog);
    }

    /**
     * Builds the dialog but does not show it; the caller must call show. The negative button quits
     * the plan through enableUserExperience(false), and the positive "not now" button only runs
     * the caller's listener.
     */
    public static Dialog showQuitUepDialog(final Context context, final DialogInterface.OnClickListener negative) {

        final String string = context.getString(R.string.userexperienceplan_quittting_reminder_app, context.getString(R.string.support_email));

        SpannableString spannableString = new SpannableString(string);

        final String support_email = context.getString(R.string.support_email);

        // Bold is applied only if the email appears in the formatted text, starting at its first
        // occurrence.
        if (string.contains(support_email)) {
            int startPos = string.indexOf(support_email);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPos, startPos + support_email.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        final Dialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setTitle(R.string.user_experience_plan_title_quit)
                .setMessage(spannableString)
                .setMessageGravity(Gravity.START)
                .setCancelable(false)
                .setNegativeButton(R.string.user_experience_quit, (dialog1, which) -> onUepQuitConfirmed(dialog1, which))
                .setPositiveButton(R.string.user_experience_not_now, negative)
                .create();

        return dialog;
    }

    /**
     * Order matters. Statistics are initialized first when turning on and not yet initialized, or
     * stopped when turning off. Then the choice is logged as a PrivacyRecord, the preference flag
     * is stored, the statistics switch is set, and Firebase collection follows the same value.
     */
    public static void enableUserExperience(boolean onOrOff) {
        Logger.log(TAG, "enableUserExperience:" + onOrOff);
        if (onOrOff && !StatisticsUtil.isInitialized()) {
            StatisticsUtil.init(AppHolder.getInstance().getContext());
        }
        if (!onOrOff) {
            StatisticsUtil.stop();
        }
        new PrivacyRecord(PrivacyRecord.TYPE_UEP, onOrOff).save();
        PreferenceUtil.putBoolean("key_is_uep_on", onOrOff);
        StatisticsUtil.setEnabled(onOrOff);
        // 同步设置Firebase的数据收集开关
        FirebaseAnalytics.getInstance(AppHolder.getInstance().getContext()).setAnalyticsCollectionEnabled(onOrOff);
    }

    public static void loadVersions() {
        // Each version takes a preference override, with the current value passed as the default.
        // This must run before the needs*Update checks and before any PrivacyRecord is built to
        // affect them.
        privacyPolicyVersion = PreferenceUtil.getIntOrDefault("key_test1", privacyPolicyVersion);
        userAgreementVersion = PreferenceUtil.getIntOrDefault("key_test2", userAgreementVersion);
        uepVersion = PreferenceUtil.getIntOrDefault("key_test3", uepVersion);
    }

    public static boolean isPrivacyPolicyAccepted() {
        // The flag is set by savePrivacyAgreement and cleared by onPrivacyRejected.
        return PreferenceUtil.getBoolean("key_is_privacy_policy_on");
    }

    public static boolean isUepOn() {
        return PreferenceUtil.getBoolean("key_is_uep_on");
    }

    private static void onUepQuitConfirmed(DialogInterface dialog, int which) {
        enableUserExperience(false);
    }

    /**
     * 拒绝 PP UG 后 记录并回调 negativeListener
     */
    private static void onPpOrUgRejected(DialogInterface.OnClickListener negativeListener, DialogInterface dialog, int which) {
        Logger.log(TAG, "reject PPOrUGChange finish");
        recordPpOrUgDecline();
        // The listener receives no dialog and 0, not the real button values.
        negativeListener.onClick(null, 0);
    }

    private static void onPpOrUgAccepted(DialogInterface.OnDismissListener listener, DialogInterface dialog, int which) {
        Logger.log(TAG, "agree PPOrUGChange continue");
        savePrivacyAgreement();
        // Called with null because this dialog carries no dismiss listener of its own.
        listener.onDismiss(null);
    }

    private static void onPrivacyRejected(DialogInterface.OnClickListener revertClickListener, DialogInterface dialog, int which) {
        // Clears the flag explicitly, so isPrivacyPolicyAccepted reads false after a rejection.
        PreferenceUtil.putBoolean("key_is_privacy_policy_on", false);
        recordPpOrUgDecline();
        if (revertClickListener != null) {
            revertClickListener.onClick(dialog, which);
        }
    }

    private static void onPrivacyAccepted(Context context, DialogInterface.OnDismissListener
            onDismissListener, DialogInterface dialog, int which) {
        savePrivacyAgreement();
        // Chains the second consent step. If the plan is already handled or turned off, that call
        // invokes onDismissListener directly.
        showUserExperienceDialog(context, onDismissListener);
    }

    /**
     * The change-dialog and first-run handlers write the same flag and call the same switch, so
     * either path leaves the plan marked handled.
     */
    private static void rejectUepChangeDialog(DialogInterface dialog, int which) {
        PreferenceUtil.putBoolean("key_is_handle_uep", true);
        enableUserExperience(false);
    }

    private static void acceptUepChangeDialog(DialogInterface dialog, int which) {
        PreferenceUtil.putBoolean("key_is_handle_uep", true);
        enableUserExperience(true);
    }

    private static void rejectUepDialog(DialogInterface dialog, int which) {
        PreferenceUtil.putBoolean("key_is_handle_uep", true);
        enableUserExperience(false);
    }

    private static void acceptUepDialog(DialogInterface dialog, int which) {
        PreferenceUtil.putBoolean("key_is_handle_uep", true);
        enableUserExperience(true);
    }

    /**
     * Logs the acceptance, sets the accepted flag and stores both document versions together, so
     * needsAgreementUpdate stays false until a version rises. The plan version is not touched
     * here.
     */
    private static void savePrivacyAgreement() {
        new PrivacyRecord(PrivacyRecord.TYPE_PP_OR_UG, true).save();

        PreferenceUtil.putBoolean("key_is_privacy_policy_on", true);
        PreferenceUtil.putInt("key_privacy_policy_version", privacyPolicyVersion);
        PreferenceUtil.putInt("key_user_agreement_version", userAgreementVersion);
    }
}
