/*
 * Drives a log feedback screen that collects device and app logs, uploads them and shows the
 * resulting feedback code. onCreate binds the views, then attaches a ReportViewModel and observes
 * its integer state. Every state change goes through onStateChanged and dispatchState to one show
 * method, which sets the visible texts, buttons and progress step. The view model comes from the
 * app-wide store owner, so an upload keeps its state when the screen is closed and reopened; this
 * is why confirming the back warning resets it. Button taps start, cancel or copy, and each
 * outcome is also sent to StatisticsUtil.
 */
package com.renvivex.swstclient.module.settings.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.ViewModelProvider;

import com.obvenia.logreporter.Issue;
import com.obvenia.logreporter.ReportConfig;
import com.obvenia.logreporter.ReportResult;
import com.obvenia.logreporter.executor.NormalShellExecutor;
import com.obvenia.logreporter.ui.IReportView;
import com.obvenia.logreporter.ui.ReportViewModel;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.activity.TranslucentBarActivity;
import com.renvivex.swstclient.module.base.util.DeviceUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.view.CustomDialog;
import com.renvivex.swstclient.module.res.view.StepProgressView;
import com.renvivex.swstclient.module.res.view.TipsToast;
import com.renvivex.swstclient.module.res.view.pinview.PinView;
import com.renvivex.swstclient.module.settings.PrivacyUtil;
import com.renvivex.swstclient.module.settings.R;
import com.renvivex.swstclient.module.settings.feedback.TalretecShareCollector;

import app.AppHolder;

import java.util.HashMap;

/**
 * 日志收集页面。
 * 日志收集功能主要包含：日志收集、日志上传两大功能；
 * 使用步骤：
 * 1. {@link #attachViewModel(Class)} 关联ViewModel；
 * 2. {@link #observeState()} 观察日志流程状态；
 * 3. {@link #startReport()} 开始报告；
 * 4. {@link #showCollecting()} 显示采集日志；
 * 5. {@link #showUploading()} 显示上传日志；
 * 6. {@link #showFinishSucceed()} 显示日志上传成功；
 * 7. {@link #showFinishFailed()} 显示日志上传失败；
 */
public class FeedbackActivity extends TranslucentBarActivity implements View.OnClickListener, IReportView {

    private static final String TAG = "FeedbackActivity";
    /**
     * These event names are stored as the action button's tag, and onClick logs whichever one the
     * current state set.
     */
    private static final String LOG_GET_EVENT = "client_settings_log_get";
    private static final String LOG_RE_UPLOAD_EVENT = "client_settings_log_re_upload";

    private Button actionButton;
    private Button cancelButton;
    private Button copyCodeButton;

    private TextView stateTitleView;
    private TextView stateDescriptionView;

    private PinView feedbackCodeView;
    private StepProgressView stepProgressView;
    private LinearLayout workingLayout;

    /**
     * Set in attachViewModel; every other member that touches it relies on that having run.
     */
    private ReportViewModel reportViewModel;

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_feedback_top_bar);
    }

    // ---------------------------------------------------------------
    // UI变化
    // ---------------------------------------------------------------

    // 显示日志收集中。
    private void showCollecting() {
        Logger.info(TAG, "onReporterCollecting");
        stateTitleView.setVisibility(View.VISIBLE);
        stateTitleView.setText(getString(R.string.fun_log_code_get_title));
        stateDescriptionView.setVisibility(View.GONE);
        // Collecting and uploading share this view: both show step 1, with only cancel available.
        stepProgressView.stepTo(1);
        workingLayout.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    // 显示日志上传中。
    private void showUploading() {
        Logger.info(TAG, "onReporterUploading no need to do anything");
        showCollecting();
    }

    // 显示日志上传失败。
    private void showFinishFailed() {
        Logger.info(TAG, "onReporterFinishFailed");
        stepProgressView.stepTo(1);
        // Step 1 is marked as failed instead of advancing. The action button becomes a re-upload,
        // and its tag switches the logged event.
        stepProgressView.setStepError(1);
        stateTitleView.setVisibility(View.VISIBLE);
        stateTitleView.setText(getString(R.string.fun_log_state_finish_failed_title));
        stateDescriptionView.setVisibility(View.VISIBLE);
        stateDescriptionView.setText(getString(R.string.fun_log_state_finish_failed_desc));
        cancelButton.setVisibility(View.GONE);
        copyCodeButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTag(LOG_RE_UPLOAD_EVENT);
        actionButton.setText(getString(R.string.fun_log_reupload_action));
        workingLayout.setVisibility(View.GONE);
        logResult(false);
    }

    // ---------------------------------------------------------------
    // 重写父类方法
    // ---------------------------------------------------------------

    @Override
    public void observeState() {
        // Observing with the activity as lifecycle owner stops updates once the activity is
        // destroyed. LiveData also delivers the current value on start, so a reopened screen shows
        // a report that is already under way.
        reportViewModel.getReportState().observe(this, this::onStateChanged);
    }

    @Override
    public void attachViewModel(@NonNull Class<ReportViewModel> clazz) {
        // Scoping to the app-wide ViewModelStoreOwner instead of this activity keeps the same
        // instance across activity instances; the logged hash code shows whether it was reused.
        reportViewModel = new ViewModelProvider(AppHolder.getInstance().getViewModelStoreOwner()).get(clazz);
        Logger.info(TAG, "mReportViewModel: " + reportViewModel.hashCode());
        // Config: product code and server base URL come from resources, and output goes under the
        // feedback directory. System info, buffer log and app info collection are on, and bug
        // report capture is off.
        reportViewModel.setupReporter(
            ReportConfig.newInstance()
                .productCode(getString(R.string.log_feedback_product_code))
                .baseUrl(getString(R.string.log_feedback_base_url))
                .debuggable(false)
                .rootDir(DeviceUtils.getFeedbackDir())
                .enableSystemInfo(true)
                .enableBufferLog(true)
                .enableAppInfoLog(true)
                .enableBugReport(false),
            new NormalShellExecutor(),
            TalretecShareCollector.Companion.getSInstance());
    }

    @Override
    public void onBackPressed() {
        // Only the finished-successfully state warns before leaving; in every other state back
        // closes the screen at once.
        if (reportViewModel.getReportState().getValue() == 5) {
            // The dialog is not cancelable, so it closes only through one of its two buttons.
            new CustomDialog.CustomDialogBuilder(this)
                .setTitle(R.string.fun_log_back_warn_title)
                .setMessage(R.string.fun_log_back_warn_content)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onBackCancel(dialog, which))
                .setPositiveButton(getString(R.string.confirm), getResources().getColor(R.color.text_color_main), (dialog, which) -> onBackConfirm(dialog, which))
                .create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_action_get) {
            startReport();
            // The tag is the event name set by showInitialized or showFinishFailed, so a first
            // request and a retry are counted separately.
            StatisticsUtil.onEvent((String) actionButton.getTag());
        } else if (id == R.id.id_action_cancel) {
            // The screen is not updated here; it follows whatever state the observer receives
            // next.
            reportViewModel.cancelReport();
            StatisticsUtil.onEvent("client_settings_log_cancel");
        } else if (id == R.id.id_action_copy_code) {
            copyFeedbackCode();
            StatisticsUtil.onEvent("client_settings_log_copy_code");
        } else if (id == R.id.back_imageView) {
            // Goes through onBackPressed so the back icon gets the same warning as the system back
            // key.
            onBackPressed();
            StatisticsUtil.onEvent("client_settings_log_back");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_feedback);
        // Views must be bound before observeState, because state deliveries call show methods that
        // use them.
        initViews();
        // 关联ViewModel。
        attachViewModel(ReportViewModel.class);
        // 观察流程状态
        observeState();
        PrivacyUtil.Companion.logRecord(this);
    }

    // ---------------------------------------------------------------
    // 流程进入
    // ---------------------------------------------------------------

    // 开始执行日志上传流程。
    private void startReport() {
        Issue issue = Issue.create();
        // The issue title is the app name with its spaces removed, and the reporter is the
        // device's Build.PRODUCT string.
        issue.setTitle(getString(R.string.app_name).replace(" ", ""));
        issue.setReporter(Build.PRODUCT);
        reportViewModel.report(this, issue);
    }

    // 流程状态变化的回调
    private void onStateChanged(Integer state) {
        Logger.info(TAG, "state: " + state);
        dispatchState(state);
    }

    // 根据状态做出界面更新
    private void dispatchState(int state) {
        // Values outside 2 to 6 are ignored and leave the screen as it was.
        switch (state) {
            case 2:
                showInitialized();
                break;
            case 3:
                showCollecting();
                break;
            case 4:
                showUploading();
                break;
            case 5:
                showFinishSucceed();
                break;
            case 6:
                showFinishFailed();
                break;
        }
    }

    // 显示日志收集完成。
    private void showFinishSucceed() {
        Logger.info(TAG, "onReporterFinishSucceed");
        stepProgressView.stepTo(2);
        stateTitleView.setVisibility(View.VISIBLE);
        stateTitleView.setText(getString(R.string.fun_log_state_finish_succeed_title));
        stateDescriptionView.setVisibility(View.VISIBLE);
        String supportEmail = getString(R.string.support_email);
        // The support address is wrapped in quotes, inserted into the resource string and rendered
        // as legacy HTML.
        stateDescriptionView.setText(HtmlCompat.fromHtml(getString(R.string.fun_log_state_finish_succeed_desc, "\"" + supportEmail + "\""), HtmlCompat.FROM_HTML_MODE_LEGACY));
        feedbackCodeView.setVisibility(View.VISIBLE);
        workingLayout.setVisibility(View.GONE);
        ReportResult ret = reportViewModel.getLastUploadRet();
        // Without a result, the code view keeps its previous text.
        if (ret != null) {
            feedbackCodeView.setText(ret.getFeedbackCode());
        }
        copyCodeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        logResult(true);
    }

    // 显示准备上传数据。
    private void showInitialized() {
        Logger.info(TAG, "onReporterInitialized");
        stateTitleView.setVisibility(View.VISIBLE);
        stateTitleView.setText(getString(R.string.fun_log_code_get_title));
        stateDescriptionView.setVisibility(View.VISIBLE);
        workingLayout.setVisibility(View.GONE);
        stateDescriptionView.setText(getString(R.string.fun_log_get_action_description));
        stepProgressView.stepTo(1);
        actionButton.setVisibility(View.VISIBLE);
        // Resetting the tag here makes the next tap log as a first request again.
        actionButton.setTag(LOG_GET_EVENT);
        copyCodeButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        feedbackCodeView.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------
    // 工具方法
    // ---------------------------------------------------------------

    // 模拟向不同的状态跳转。
    public void simulateReportStates() {
        // Test helper. It posts to the top bar view so that the state becomes collecting (3) after
        // 3 seconds and finished-succeeded (5) after 6 seconds, both through the view model's
        // testState.
        getTopBarView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportViewModel viewModel = getReportViewModel(FeedbackActivity.this);
                viewModel.testState(3);
            }
        }, 3000L);
        getTopBarView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ReportViewModel viewModel = getReportViewModel(FeedbackActivity.this);
                viewModel.testState(5);
            }
        }, 6000L);
    }

    /**
     * Static accessor that the anonymous runnables above use to reach the view model field.
     */
    static ReportViewModel getReportViewModel(FeedbackActivity activity) {
        return activity.reportViewModel;
    }

    private void copyFeedbackCode() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The listener is registered before the clip is set, so the change that setPrimaryClip
        // triggers shows the success toast. It then removes itself, so one copy produces one
        // toast.
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                new TipsToast.Builder(FeedbackActivity.this).setIcon(R.drawable.icon_tips_success).setMessage(R.string.copy_success).build().show();
                clipboard.removePrimaryClipChangedListener(this);
            }
        });
        // Copies the code currently shown in the PinView, under the label "FeedCode".
        ClipData clipText = ClipData.newPlainText("FeedCode", feedbackCodeView.getText());
        clipboard.setPrimaryClip(clipText);
    }

    private void initViews() {
        stepProgressView = findViewById(R.id.id_progress_view);
        stateTitleView = findViewById(R.id.id_state_title);
        stateDescriptionView = findViewById(R.id.id_state_description);
        workingLayout = findViewById(R.id.id_log_working);
        feedbackCodeView = findViewById(R.id.id_feedback_code_view);
        actionButton = findViewById(R.id.id_action_get);
        actionButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.id_action_cancel);
        cancelButton.setOnClickListener(this);
        copyCodeButton = findViewById(R.id.id_action_copy_code);
        copyCodeButton.setOnClickListener(this);
        findViewById(R.id.back_imageView).setOnClickListener(this);
    }

    /**
     * Keeps the user on the screen and records that choice.
     */
    private void onBackCancel(DialogInterface dialog, int which) {
        logBackNotice(false);
        dialog.dismiss();
    }

    private void onBackConfirm(DialogInterface dialog, int which) {
        // The view model is reset before the activity closes, since it outlives this activity.
        reportViewModel.reset();
        logBackNotice(true);
        super.onBackPressed();
    }

    private void logResult(boolean success) {
        HashMap<String, Object> attributes = new HashMap<>();
        // Sent under one event name, with result_str set to Success or Failure.
        attributes.put("result_str", success ? "Success" : "Failure");
        StatisticsUtil.onEvent("client_settings_log_result", attributes);
    }

    private void logBackNotice(boolean confirm) {
        HashMap<String, Object> attributes = new HashMap<>();
        // popup_selection records which dialog button was chosen.
        attributes.put("popup_selection", confirm ? "Confirm" : "Cancel");
        StatisticsUtil.onEvent("client_settings_log_back_notice", attributes);
    }
}
