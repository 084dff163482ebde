/*
 * Shows video entries in one StickyListHeadersListView that can switch between a list mode and a
 * preview mode. Each mode has its own adapter, and both adapters share videoList. onCreateView
 * picks 3 or 4 preview columns, inflates the layout and starts a loading animation.
 * onActivityCreated then reads the requested pattern and sets up the list view and the preview
 * spacing. Every onResume posts a REQUEST event. LIST_LOADED rebuilds both adapters, and
 * VIDEOS_UPDATED refreshes or creates them; both switch between the list and an empty hint.
 * PREVIEW_PARAMS events load a video file's image into a given ImageView through Glide.
 */
package com.renvivex.swstclient.module.av.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.adapter.VideoPreviewAdapter;
import com.renvivex.swstclient.module.av.adapter.VideoListAdapter;
import com.renvivex.swstclient.module.av.logic.VideoLogic;
import com.renvivex.swstclient.module.av.model.VideoInfo;
import com.renvivex.swstclient.module.av.model.VideoLoadParams;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.base.util.DeviceUtil2;
import com.renvivex.swstclient.module.base.util.DimensionUtil;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import com.renvivex.swstclient.module.av.event.VideoEvent;

/**
 * 视频列表与预览模式Fragment
 */

public class VideoListFragment extends BaseFragment {

    /**
     * switchPattern treats any pattern other than PATTERN_LIST as preview.
     */
    public final static int PATTERN_LIST = 0;
    public final static int PATTERN_PREVIEW = 1;
    private final static String ARG_PATTERN_KEY = "key_pattern";
    private final static int SEPARATOR_HEIGHT_DP = 15;
    /**
     * The current display mode. It is read from the arguments in onActivityCreated and changed by
     * switchPattern, and every load that builds adapters applies it again.
     */
    private int pattern;
    private List<VideoInfo> videoList = new ArrayList<>();
    private StickyListHeadersListView listView;
    private VideoListAdapter listAdapter;
    private VideoPreviewAdapter previewAdapter;
    private VideoLogic logic;
    private View rootView;
    private AnimationDrawable loadingAnimation;
    /**
     * Set to 4 on large screens and 3 otherwise, in onCreateView, before initListView divides by
     * it.
     */
    private int columnCount;
    /**
     * Used as the divider height between rows while the preview pattern is shown.
     */
    private int previewSpacing; // px

    public static VideoListFragment newInstance(int pattern) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATTERN_KEY, pattern);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handles a full load. It hides the loading view and copies the entries into videoList. If
     * there are any, it builds new list and preview adapters over that same list, so switching
     * modes later needs no reload.
     */
    private void updateVideos(List<VideoInfo> videos) {
        rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
        loadingAnimation.stop();
        videoList.clear();
        videoList.addAll(videos);
        if (!videoList.isEmpty()) {
            // 初始化预览
            previewAdapter = new VideoPreviewAdapter(getActivity(), videoList, columnCount,
                    previewSpacing);
            // 初始化列表
            listAdapter = new VideoListAdapter(getActivity(), videoList);
            // Attaches the adapter for the current pattern.
            switchPattern(pattern);
            rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            // An empty load leaves any earlier adapters attached but hides the list behind the
            // empty hint.
            rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.empty_file_hint_view)).setText(R.string.media_novideo);
            ((ImageView)rootView.findViewById(R.id.empty_file_hint_icon)).setImageResource(R.drawable.video_list_empty);
        }
    }

    /**
     * Runs from onActivityCreated, after onCreateView has set columnCount and rootView. The
     * spacing is the screen width in pixels divided by nine times the column count, using integer
     * division. For example, if dpToPxInt gives 1080 for the width, 3 columns give 1080 / 27 = 40
     * px and 4 columns give 1080 / 36 = 30 px.
     */
    private void initListView() {
        // 计算分隔条高度
        previewSpacing = DimensionUtil.dpToPxInt(getResources().getConfiguration().screenWidthDp) / (columnCount * 9);
        listView = rootView.findViewById(R.id.video_list_stickyListHeadersListView);
        // 去掉自动填充服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Autofill exclusion exists only from API 26 (O), hence the version check.
            // setSaveEnabled(false) sits inside the same check, so only on those versions does the
            // list view stop saving and restoring its own state.
            listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            listView.setSaveEnabled(false);
        }
        listView.setDivider(ContextCompat.getDrawable(getActivity(), R.color.white));
        // A plain view with SEPARATOR_HEIGHT_DP as its minimum height is added as a header, giving
        // a colored band above the rows.
        View headerView = new View(getActivity());
        headerView.setBackgroundColor(getResources().getColor(R.color.theme_white_gray));
        headerView.setMinimumHeight(DimensionUtil.dpToPxInt(SEPARATOR_HEIGHT_DP));
        listView.addHeaderView(headerView);

    }

    /**
     * Needs listView, so it only works between onActivityCreated and onDestroyView. Before the
     * first non-empty load, the chosen adapter is still null and the list gets no adapter, but the
     * pattern is kept for the next load. The statistics event is sent on every call, including the
     * internal calls made after loads.
     */
    public void switchPattern(int pattern) {
        this.pattern = pattern;
        if (pattern == PATTERN_LIST) {
            listView.setAdapter(listAdapter);
            // List mode draws no dividers, while preview mode uses previewSpacing as the gap
            // between rows.
            listView.setDividerHeight(0);
            StatisticsUtil.onEvent("client_media_video_switch2list");
        } else {
            listView.setAdapter(previewAdapter);
            listView.setDividerHeight(previewSpacing);
            StatisticsUtil.onEvent("client_media_video_switch2preview");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The fragment must be created through newInstance, since the bundle and its key are read
        // here without any null check.
        pattern = (Integer) args.get(ARG_PATTERN_KEY);
        initListView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        logic = new VideoLogic();
        if (DeviceUtil2.isLargeScreen()) {
            columnCount = 4;
        } else {
            columnCount = 3;
        }
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // The cast needs the loading view's background to be an AnimationDrawable. The animation
        // runs until updateVideos or onDestroyView stops it.
        loadingAnimation = (AnimationDrawable) rootView.findViewById(R.id.file_loading_view).getBackground();
        loadingAnimation.start();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (logic != null) {
            logic.removeObserver();
        }
        logic = null;
        listView = null;
        previewAdapter = null;
        // Clearing both adapters sends the next VIDEOS_UPDATED after the view is recreated down
        // its creation path.
        listAdapter = null;
        videoList.clear();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the fragment asks for the videos again.
        EventBus.getInstance().post(new VideoEvent<>(VideoEvent.REQUEST));
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        disposables.add(observeAction(VideoEvent.class, VideoEvent.LIST_LOADED)
                .subscribe(new Consumer<VideoEvent>() {
                    @Override
                    public void accept(VideoEvent videoEvent) throws Exception {
                        // The event's object must be a List of VideoInfo, or the cast throws
                        // inside the subscriber.
                        updateVideos((List<VideoInfo>) videoEvent.getObj());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors on this stream are only logged.
                        Logger.error(TAG, throwable.getMessage(), throwable.getCause());
                    }
                }));
        disposables.add(observeAction(VideoEvent.class, VideoEvent.PREVIEW_PARAMS)
                .subscribe(wrapConsumer(new Consumer<VideoEvent<VideoLoadParams>>() {
                    @Override
                    public void accept(VideoEvent<VideoLoadParams> videoEvent) throws Exception {
                        VideoLoadParams params = videoEvent.getParams();
                        // When the reference no longer yields an activity, the image load is
                        // skipped.
                        if (params.getActivityRef().get() == null) {
                            return;
                        }
                        // Glide loads the local file at the event's path into the ImageView that
                        // the event carries.
                        Glide.with(params.getActivityRef().get())
                                .load(Uri.fromFile(new File(params.getPath()))).into(params.getImageView());
                    }
                })));

        disposables.add(observeAction(VideoEvent.class, VideoEvent.VIDEOS_UPDATED)
                .subscribe(new Consumer<VideoEvent>() {
                    @Override
                    public void accept(VideoEvent videoEvent) throws Exception {
                        // Objects that are not a List are ignored, and the current entries stay as
                        // they are.
                        if (videoEvent.getObj() instanceof List) {
                            videoList.clear();
                            videoList.addAll((List<VideoInfo>) videoEvent.getObj());
                            if (videoList.isEmpty()) {
                                rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                                ((TextView) rootView.findViewById(R.id.empty_file_hint_view)).setText(R.string.media_novideo);
                                ((ImageView)rootView.findViewById(R.id.empty_file_hint_icon)).setImageResource(R.drawable.video_list_empty);
                                listView.setVisibility(View.GONE);
                            } else {
                                // A null listAdapter stands for both adapters being missing, since
                                // the code here, updateVideos and onDestroyView always create and
                                // clear them together.
                                if (listAdapter == null) {
                                    previewAdapter = new VideoPreviewAdapter(getActivity(),
                                            videoList, columnCount, previewSpacing);
                                    listAdapter = new VideoListAdapter(getActivity(), videoList);
                                    switchPattern(pattern);
                                } else {
                                    // Existing adapters receive the refreshed list. The attached
                                    // adapter and the pattern stay the same, and no statistics
                                    // event is sent.
                                    listAdapter.updateData(videoList);
                                    previewAdapter.updateData(videoList);
                                }
                                rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
    }

}
