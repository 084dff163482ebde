/*
 * Shows a grid of photos delivered in a PhotoEvent with the photo list action, with a loading
 * animation running until the list arrives. onCreateView sets up the root view, grid and animation
 * that showPhotos later uses, so the event must arrive after the view exists. Glide results for
 * each thumbnail feed a list of failed uris. Tapping a failed photo shows a toast and logs a
 * statistics event, while any other tap opens PhotoActivity at that position. Tearing down the
 * view drops the adapter, detaches the upload logic and stops the server under this fragment's
 * tag.
 */
package com.renvivex.swstclient.module.photo.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvivex.log.loglib.Logger;
import com.renvivex.swstclient.module.base.component.action.SimpleAction;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;
import com.renvivex.swstclient.module.base.util.ToastUtils;
import com.renvivex.swstclient.module.base.util.StatisticsUtil;
import com.renvivex.swstclient.module.photo.R;
import com.renvivex.swstclient.module.photo.activity.PhotoActivity;
import com.renvivex.swstclient.module.photo.adapter.PhotoGridAdapter;
import com.renvivex.swstclient.module.photo.logic.MultiplePhotoLogic;
import com.renvivex.swstclient.module.photo.model.Photo;

import java.util.ArrayList;
import java.util.List;

import observer.ObserverHost;
import event.PhotoEvent;
import app.AppHolder;

public class PhotoChartFragment
        extends BaseFragment
        implements AdapterView.OnItemClickListener, ObserverHost {

    /**
     * The same tag is given to the upload logic created here and to the server stop call in
     * onDestroyView.
     */
    private static final String SERVER_TAG = PhotoChartFragment.class.getName() + "/server";
    private final MultiplePhotoLogic uploadLogic = new MultiplePhotoLogic(SERVER_TAG);
    private AnimationDrawable loadingAnimation;
    private GridView gridView;
    private PhotoGridAdapter adapter;

    private View rootView;
    private ArrayList<Photo> photos;
    // Uris whose thumbnails failed to load
    private List<Uri> failedUris = new ArrayList<>();

    /**
     * Holds no duplicates: a failure adds the uri once, and a later successful load of the same
     * uri removes it, so a thumbnail that recovers on rebind becomes openable again. Returning
     * false in both callbacks leaves Glide's own handling of the target in place.
     */
    private RequestListener<Bitmap> glideListener = new RequestListener<Bitmap>() {
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                       DataSource dataSource, boolean isFirstResource) {
            if (failedUris.contains(model)) {
                failedUris.remove(model);
            }
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                    Target<Bitmap> target, boolean isFirstResource) {
            if (!failedUris.contains(model)) {
                failedUris.add((Uri) model);
            }
            return false;
        }
    };

    /**
     * Linear scan by equals over the failed list; an empty list always answers false.
     */
    private boolean isFailedUri(Uri uri) {
        for (Uri failedUri: failedUris) {
            if (failedUri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // Only PhotoEvents carrying the photo list action reach onPhotoListEvent; the subscription
        // is held in disposables.
        disposables.add(observeAction(PhotoEvent.class,
                new String[]{PhotoEvent.ACTION_PHOTO_LIST})
                .subscribe(this::onPhotoListEvent));
    }

    private void onPhotoListEvent(PhotoEvent event) throws Exception {
        // The event payload is cast straight to a list of photos, and the fragment keeps that
        // exact list as its photos field.
        ArrayList<Photo> photos = (ArrayList<Photo>) event.getObj();
        showPhotos(photos);
    }

    public static PhotoChartFragment newInstance() {
        PhotoChartFragment fragment = new PhotoChartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void finishActivity(boolean cancel) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showPhotos(ArrayList<Photo> photos) {
        Logger.log(tag, "onGetPhotoList size: " + photos.size());
        this.photos = photos;
        rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
        // The loading layout is hidden and its animation stopped once any list arrives, empty or
        // not.
        loadingAnimation.stop();
        // Every list goes to the adapter, so grid positions always index photos; an empty list
        // also shows the hint.
        updateAdapter();
        if (photos.isEmpty()) {
            rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.empty_file_hint_view)).setText(R.string.image_nophoto);
            ((ImageView) rootView.findViewById(R.id.empty_file_hint_icon)).setImageResource(R.drawable.image_list_empty);
        } else {
            rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
        }
    }

    private void updateAdapter() {
        // The first list creates the adapter and attaches the click handler; later lists only swap
        // the data, so the handler is set once per view.
        if (adapter == null) {
            gridView.setOnItemClickListener(this);
            adapter = new PhotoGridAdapter(getActivity(), photos, glideListener);
            gridView.setAdapter(adapter);
        } else {
            adapter.setPhotos(photos);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCancelRequest() {
        // Posts the cancel-upload action on the event bus before closing the host activity.
        EventBus.getInstance().post(new SimpleAction("MultiplePhotoLogic.action_request_cancel_upload"));
        finishActivity(false);
    }

    @Override
    public void onCloseRequest() {
        Logger.log(tag, "onRequestDenyConfirm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_chart, container, false);
        gridView = rootView.findViewById(R.id.photo_chart_gridView);
        ImageView loadingView = rootView.findViewById(R.id.file_loading_view);
        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
        loadingAnimation.start();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter makes the first list shown in a new view build a fresh adapter for
        // its new grid, instead of updating one bound to the destroyed grid.
        adapter = null;
        uploadLogic.removeObserver();
        AppHolder.getHttpServerFactory().stopServer(SERVER_TAG);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped photo's uri is looked up in the failed list. Only photos not found there are
        // opened, passing the tapped position together with the whole list.
        if (isFailedUri(photos.get(position).getUri())) {
            ToastUtils.show(getActivity(), getString(R.string.image_bad));
            StatisticsUtil.onEvent("client_photo_failure");
        } else {
            PhotoActivity.launch(getActivity(), position, photos);
        }
    }
}
