/*
 * Shows a photo screen with a chart fragment in the content area and a drop-down album list under
 * the title. onCreate sets up the views, installs the fragment and posts a request to load albums.
 * The ALBUM_LOADED event that comes back fills the adapter, the title and the list height. Tapping
 * the title or the dim layer opens or closes the list with a height animation. Picking an item
 * updates the shared checkedMap, changes the title and posts the chosen index. The list's view
 * tag, show or hide, holds the target state, which handleBack and the animation-end callback read.
 */
package com.renvivex.swstclient.module.photo.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.activity.BaseActivity;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.util.FragmentUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.base.util.BitmapUtil;
import com.renvivex.swstclient.module.photo.R;
import com.renvivex.swstclient.module.photo.adapter.PhotoAlbumAdapter;
import com.renvivex.swstclient.module.photo.fragment.PhotoChartFragment;
import com.renvivex.swstclient.module.photo.logic.PhotoLogic;
import com.renvivex.swstclient.module.photo.model.AlbumList;
import com.renvivex.swstclient.module.photo.model.Album;

import event.EventMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 照片列表页面
 *
 */
public class PhotoListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The chart fragment is added under this tag, so after recreation the existing instance can be
     * found instead of building another.
     */
    private static final String CHART_FRAGMENT_TAG = "char_fragment";
    /**
     * 图片逻辑类
     */
    private PhotoLogic logic;
    /**
     * fragment管理类
     */
    private FragmentManager fragmentManager;
    /**
     * 图表fragment
     */
    private PhotoChartFragment chartFragment;

    /** 展示状态下的箭头 */
    private Drawable showDrawable;
    /** 隐藏状态下的箭头 */
    private Drawable hideDrawable;
    /** 列表状态标记 */
    private final String showTag = "show";
    private final String hideTag = "hide";
    /** 动画时长 */
    private final int animationDuration = 300;
    /** 进入该页面的照片列表 */
    private AlbumList albumList;
    /**
     *显示列表对应的图片信息
     */
    private PhotoAlbumAdapter adapter;

    private LinearLayout titleContainer;
    /** 返回按钮 */
    private ImageView backImageView;
    /** 图片列表指示 */
    private View indicatorView;
    /** 遮罩层 */
    private View layerView;
    private TextView titleView;
    private ListView listView;
    /**
     * itemHeight is the pixel height of one album row, read in onCreate. listHeight is the row
     * count times itemHeight and stays 0 until albums load.
     */
    private int itemHeight;
    private int listHeight;
    /** 记录当前选中的相册 */
    private int currentAlbumIndex;
    /** 记录相册的选择状态 */
    private HashMap<Integer, Boolean> checkedMap;

    /**
     * Receives events from the subscription in registerObserver on the main thread. Of the three
     * subscribed actions, only ALBUM_LOADED with arg1 equal to 1 is handled; all others are
     * ignored.
     */
    private void onEventMessage(EventMessage event) throws Exception {
        if (EventMessage.ACTION_ALBUM_LOADED.equals(event.getAction()) && event.getArg1() == 1) {
            onAlbumLoaded((AlbumList) event.getObj());
        }
    }

    /**
     * 获取相册列表对应的高度
     *
     * @param listView 列表对应的{@link ListView}
     * @return 高度
     */
    private int computeListHeight(ListView listView) {
        // Assumes every row is itemHeight tall; for example, 5 albums at 120 px give 600 px. An
        // adapter must already be set, so this runs only after setAdapter in onAlbumLoaded.
        return listView.getAdapter().getCount() * itemHeight;
    }

    private void initViews() {
        backImageView = findViewById(R.id.photo_back_imageView);
        titleView = findViewById(R.id.photo_title_textView);
        titleContainer = findViewById(R.id.id_photo_title_container);
        showDrawable = ContextCompat.getDrawable(this, R.drawable.icon_photo_show);
        hideDrawable = ContextCompat.getDrawable(this, R.drawable.icon_photo_hide);
        //默认为隐藏状态
        setIndicatorShown();

        // The back arrow and the title container both go to onClick, which tells them apart by
        // view id.
        backImageView.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
    }

    private void initListView() {
        listView = findViewById(R.id.activity_popup_listView);
        checkedMap = new HashMap<>();
        // Index 0 starts selected, matching the first album that onAlbumLoaded puts in the title.
        // The adapter receives this same map to draw the checked rows.
        checkedMap.put(0, true);
        listView.setOnItemClickListener(this);
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Height 0 means collapsed; toggleList collapses a list that has height or is marked
        // shown, and expands it otherwise.
        layoutParams.height = 0;
        listView.setLayoutParams(layoutParams);
        listView.setTag(hideTag);
        setIndicatorShown();
    }

    private void onAlbumLoaded(AlbumList loadedAlbums) {
        Logger.info(TAG, "onAlbumLoaded==album.size: " + loadedAlbums.albums.size());
        // An empty result returns before albumList, adapter and listHeight are set. listHeight
        // then stays 0, and opening the list grows it to no height.
        if (loadedAlbums.isEmpty()) {
            return;
        }
        albumList = loadedAlbums;
        Album firstAlbum = loadedAlbums.getAlbum(0);
        // The title shows the name and count, for example Camera(42), formatted with the default
        // locale.
        titleView.setText(String.format(Locale.getDefault(), "%s(%d)", firstAlbum.name, firstAlbum.getCount()));
        adapter = new PhotoAlbumAdapter(this, loadedAlbums.albums, checkedMap);
        listView.setAdapter(adapter);
        // Computed only after setAdapter, because computeListHeight reads the adapter's count.
        listHeight = computeListHeight(listView);
        layerView.setVisibility(View.GONE);
    }

    /**
     * 选择左上角的相册列表
     *
     * @param position 被选中的位置
     */
    private void selectAlbum(int position) {
        // Every existing entry is cleared before position is marked, so exactly one entry is true.
        // The map gains a key for each new index that is clicked.
        for (int key : checkedMap.keySet()) {
            checkedMap.put(key, false);
        }
        checkedMap.put(position, true);
        adapter.notifyDataSetChanged();
        // Tapping the current album again only refreshes the checks and records the statistic. A
        // different album updates the title and posts ACTION_SELECT_ALBUM with its index.
        if (position != currentAlbumIndex) {
            currentAlbumIndex = position;
            titleView.setText(String.format(Locale.getDefault(), "%s(%d)", albumList.albums.get(position).name, albumList.albums.get(position).getCount()));
            EventBus.getInstance().post(new EventMessage(EventMessage.ACTION_SELECT_ALBUM, position));
        }
        StatisticsUtil.onEvent("client_photo_change_album");
    }

    /**
     * 恢复选中状态
     */
    private void restoreSelection() {
        // Because checkedMap always holds exactly one true entry, each resume posts exactly one
        // ACTION_SELECT_ALBUM with the selected index.
        for (Map.Entry<Integer, Boolean> entry : checkedMap.entrySet()) {
            if (entry.getValue()) {
                EventBus.getInstance().post(new EventMessage(EventMessage.ACTION_SELECT_ALBUM, entry.getKey()));
            }
        }
    }

    /**
     * 按钮状态修改为隐藏
     */
    private void setIndicatorHidden() {
        // Used when an opening animation ends, so the arrow shows the list is open.
        indicatorView.setBackground(hideDrawable);
    }

    /**
     * 按钮状态修改为展开
     */
    private void setIndicatorShown() {
        // Used at startup, when the list is set up closed, and when a closing animation ends.
        indicatorView.setBackground(showDrawable);
    }

    /**
     * 切换列表隐藏或者显示状态
     */
    private void toggleList() {
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        // Starting from the current height lets a toggle made during a running animation continue
        // from wherever the height is.
        int start = layoutParams.height;
        int end = 0;
        // Any height above 0, even mid-animation, collapses to 0, and so does a list marked shown
        // at height 0 (listHeight is 0 before albums load or without albums). Otherwise the list
        // expands to listHeight.
        if (layoutParams.height > 0 || showTag.equals(listView.getTag())) {
            // The tag flips immediately, so handleBack and onAnimationEnd see the target state,
            // not the current one.
            listView.setTag(hideTag);
        } else {
            end = listHeight;
            listView.setTag(showTag);
        }
        animateList(layoutParams, start, end);
    }

    /**
     * 列表展开或者收起动画
     *
     * @param layoutParams 列表
     * @param start        开始高度
     * @param end          结束高度
     */
    private void animateList(ViewGroup.LayoutParams layoutParams, int start, int end) {
        // Animates the height from start to end over animationDuration milliseconds with
        // acceleration; for example, closing a 600 px list goes from 600 to 0 in 300 ms.
        ValueAnimator listAnimator = ValueAnimator.ofInt(start, end);
        listAnimator.addUpdateListener(animation -> updateListHeight(layoutParams, animation));
        listAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the tag that toggleList set when the animation started. hide means the
                // list ended closed, so the arrow resets and the layer goes away. Otherwise the
                // layer covers the content, and a tap on it reaches onClick and closes the list.
                if (hideTag.equals(listView.getTag())) {
                    setIndicatorShown();
                    layerView.setVisibility(View.GONE);
                } else {
                    setIndicatorHidden();
                    layerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        listAnimator.setDuration(animationDuration);
        listAnimator.setInterpolator(new AccelerateInterpolator());
        listAnimator.start();
    }

    /**
     * 动态修改列表展开的高度
     *
     * @param layoutParams 列表
     * @param animation    动画
     */
    private void updateListHeight(ViewGroup.LayoutParams layoutParams, ValueAnimator animation) {
        // Each frame writes the animated height into the same params object and reapplies it so
        // the list lays out again.
        layoutParams.height = (Integer) animation.getAnimatedValue();
        listView.setLayoutParams(layoutParams);
    }

    @Override
    public void finish() {
        // Clears the Glide cache on every finish, whether it comes from handleBack or from
        // elsewhere.
        BitmapUtil.clearGlideCache();
        super.finish();
    }

    @Override
    protected View getTopBarView() {
        return findViewById(R.id.activity_photo_topBar);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.photo_back_imageView) {
            handleBack();
        } else if (viewId == R.id.id_photo_title_container || viewId == R.id.activity_layer) {
            toggleList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row height is read before any album can load, because computeListHeight multiplies
        // by it.
        itemHeight = getResources().getDimensionPixelSize(R.dimen.photo_file_list_item_height);
        setContentView(R.layout.activity_photo_list);
        logic = new PhotoLogic();
        // indicatorView is looked up before initViews, because initViews calls setIndicatorShown,
        // which uses it.
        indicatorView = findViewById(R.id.id_album_state_indicator);
        initViews();
        layerView = findViewById(R.id.activity_layer);
        initListView();
        layerView.setVisibility(View.GONE);
        layerView.setOnClickListener(this);
        fragmentManager = getSupportFragmentManager();
        // After recreation the chart fragment is looked up by its tag instead of being built
        // again, and replaceFragment then installs that instance.
        if (savedInstanceState != null) {
            chartFragment = (PhotoChartFragment) getSupportFragmentManager()
                    .findFragmentByTag(CHART_FRAGMENT_TAG);
        } else {
            chartFragment = PhotoChartFragment.newInstance();
        }
        FragmentUtils.replaceFragment(R.id.activity_content, fragmentManager, chartFragment, CHART_FRAGMENT_TAG);
        // Requests the album list. The answer arrives as ACTION_ALBUM_LOADED through the
        // subscription made in registerObserver.
        EventBus.getInstance().post(new EventMessage(EventMessage.ACTION_LOAD_ALBUMS));
    }

    @Override
    protected void onDestroy() {
        // Releases PhotoLogic's observers before the reference is dropped; the null check covers a
        // logic that was never set.
        if (logic != null) {
            logic.removeObserver();
        }
        logic = null;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info(TAG, "onItemClick position: " + position);
        // Selection runs first so the title and checks update; toggleList then closes the list,
        // because a list that can be tapped has a height above 0.
        selectAlbum(position);
        toggleList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restoreSelection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // Subscribes to three album and photo actions, delivered on the main thread. The
        // disposable is added to the inherited compositeDisposable.
        Disposable disposable = EventBus.observable(EventMessage.class,
                        new String[]{EventMessage.ACTION_ALBUM_CHANGED, EventMessage.ACTION_PHOTO_CHANGED, EventMessage.ACTION_ALBUM_LOADED})
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onEventMessage);
        compositeDisposable.add(disposable);
    }

    @Override
    protected void handleBack() {
        // Back first closes the list while its tag is show, and finishes the activity only when
        // the list is not marked as shown.
        if (listView != null && showTag.equals(listView.getTag())) {
            toggleList();
        } else {
            finish();
        }
    }

    @Override
    protected boolean isTopBarEnabled() {
        return true;
    }
}
