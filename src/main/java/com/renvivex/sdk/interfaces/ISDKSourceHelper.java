/*
 * Declares the input-source management contract. It covers selecting and activating sources,
 * visibility and display area, locking, scanning, auto-switching, and the current, previous and
 * next source. It also returns lists of source ids, names, labels, types and SDKSourceModel
 * entries. Sources are named by the nested SDKSourceItem enum, which ISDKPictureHelper also takes
 * for its per-source queries. requestSourceInfo takes a SourceSelectListener along with the source
 * and returns a boolean.
 */
package com.renvivex.sdk.interfaces;

import android.graphics.Rect;

import com.renvivex.sdk.model.SDKPcBootStrategy;
import com.renvivex.sdk.model.SDKSourceModel;

import java.util.List;

/**
 * 源管理接口
 */
public interface ISDKSourceHelper {

    /**
     * 请求源信息
     *
     * @param sourceId 源
     * @param listener 监听器
     */
    boolean requestSourceInfo(SDKSourceItem sourceId, SourceSelectListener listener);

    /**
     * 选择源
     *
     * @param sourceName 源
     */
    void selectSource(SDKSourceItem sourceName);

    /**
     * 设置当前源
     *
     * @param sourceName 源
     */
    void setActiveSource(SDKSourceItem sourceName);

    /**
     * 设置源是否可见
     */
    void setSourceVisible(SDKSourceItem sourceItem, boolean visible);

    /**
     * 设置源的显示区域
     */
    void setSourceSupported(SDKSourceItem sourceItem, Rect rect);

    boolean isSourceAvailable();

    void refreshSources();

    boolean isSourceSupported(SDKSourceItem sourceItem);

    boolean isSourceLocked();

    List<SDKSourceItem> getAvailableSources();

    @Deprecated
    SDKPcBootStrategy getPcBootStrategy();

    @Deprecated
    void setPcBootStrategy(SDKPcBootStrategy pcBootStrategy);

    boolean isSourceSelected();

    List<String> getSourceIds();

    List<SDKSourceModel> getSourceModels();

    /**
     * Overloads setActiveSource(SDKSourceItem) above. A bare null argument matches both overloads
     * and does not compile without a cast.
     */
    void setActiveSource(List<SDKSourceModel> sourceModels);

    List<SDKSourceModel> getDefaultSourceModels();
    
    void setSourceIndex(int index);

    @Deprecated
    String getSourceTag();

    @Deprecated
    void clearSourceModels();

    void setSourceAutoSwitch(boolean autoSwitch);

    void unlockSource();

    void lockSource();

    boolean isSourceSwitching();

    void scanSources();

    SDKSourceItem getCurrentSource();

    SDKSourceItem getPreviousSource();

    void clearSourceHistory();

    /**
     * 释放资源
     */
    @Deprecated
    void release();

    @Deprecated
    List<String> getSourceNamesLegacy();

    @Deprecated
    void resetSource();

    SDKSourceItem getSourceItem();

    @Deprecated
    void setSourceNameLegacy(String sourceName);

    /**
     * Names, labels and types come back as separate string lists, so any matching between them by
     * index depends on the implementation.
     */
    List<String> getSourceNames();

    List<String> getSourceLabels();

    List<String> getSourceTypes();

    @Deprecated
    boolean isSourceConnected();

    List<SDKSourceModel> getVisibleSourceModels();

    List<SDKSourceModel> getSourceModelList();

    SDKSourceItem getNextSource();

    boolean isSourceReady();

    /**
     * Nineteen constants, from HDMI1 at ordinal 0 through NONE at ordinal 18. NONE is itself a
     * constant, so a method returning SDKSourceItem can report no source without returning null.
     */
    enum SDKSourceItem {
        HDMI1,
        HDMI2,
        HDMI3,
        HDMI4,
        DP,
        PC,
        DVD,
        ANDROID_SLOT,
        VGA1,
        VGA2,
        YPbPr,
        AV,
        ATV,
        DTV,
        ANDROID,
        RECORD,
        TYPE_C1,
        TYPE_C2,
        NONE
    }

    // ============ 监听器 ============

    interface SourcesListener {
        /**
         * A single abstract method, so a lambda or method reference can implement it.
         */
        void onSourcesChanged(List<SDKSourceItem> sources);
    }

    /**
     * The listener type requestSourceInfo takes; as a single-method interface it accepts a lambda.
     */
    interface SourceSelectListener {
        void onSourceSelected(SDKSourceItem sourceId);
    }
}
