/*
 * Shows audio entries as a list with a letter side bar for jumping, a loading animation and an
 * empty-state hint. onCreateView inflates the layout, wires the side bar and starts the animation.
 * Every onResume posts a REQUEST event. The LOAD_DONE and UPDATE observers refill the shared
 * audioList, build or refresh the adapter, and choose between showing the list or the hint.
 * Touching a letter asks the adapter for that letter's position and scrolls the list there.
 */
package com.renvivex.swstclient.module.av.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvivex.swstclient.module.av.R;
import com.renvivex.swstclient.module.av.adapter.AudioListAdapter;
import com.renvivex.swstclient.module.av.logic.AudioLogic;
import com.renvivex.swstclient.module.av.model.AudioInfo;
import com.renvivex.swstclient.module.av.view.SideBar;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.fragment.BaseFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import com.renvivex.swstclient.module.av.event.AudioEvent;

/**
 * 音频列表Fragment
 */

public class AudioListFragment extends BaseFragment implements SideBar.OnTouchingLetterChangedListener {

    private ListView listView;
    private AudioListAdapter adapter;
    private SideBar sideBar;
    private AudioLogic logic;
    /**
     * Holds the current entries. Both event handlers refill this list in place, so the adapter and
     * the side bar are always handed this same list object.
     */
    private List<AudioInfo> audioList = new ArrayList<>();
    private View rootView;
    private AnimationDrawable loadingAnimation;

    public static AudioListFragment newInstance() {
        return new AudioListFragment();
    }

    /**
     * Reads from rootView, so it must run after the inflate in onCreateView. The fragment itself
     * becomes the side bar's letter listener.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.audio_listView);
        sideBar = rootView.findViewById(R.id.audio_sideBar);
        sideBar.setOnTouchingLetterChangedListener(this);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        if (adapter != null) {
            int position = adapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_list, container, false);
        initViews();
        logic = new AudioLogic();
        // The cast needs the loading view's background to be an AnimationDrawable. The animation
        // keeps running until LOAD_DONE stops it.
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
        if (audioList != null) {
            audioList.clear();
        }
        // Dropping the adapter means that, on a recreated view, a later UPDATE builds a fresh
        // adapter for the new ListView instead of reusing the old one.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first, so each return to the fragment asks for the
        // audio list again.
        EventBus.getInstance().post(new AudioEvent(AudioEvent.REQUEST));
    }

    @Override
    public void registerObserver() {
        super.registerObserver();
        // LOAD_DONE replaces the whole list. It shows the empty hint or builds the adapter, and
        // only the non-empty path makes the list and the side bar visible.
        disposables.add(observeAction(AudioEvent.class, AudioEvent.LOAD_DONE).subscribe(new Consumer<AudioEvent>() {
            @Override
            public void accept(AudioEvent audioEvent) throws Exception {
                // The loading view is hidden here for empty and non-empty results alike.
                rootView.findViewById(R.id.file_loading_layout).setVisibility(View.GONE);
                loadingAnimation.stop();
                audioList.clear();
                // The event's object must be a List of AudioInfo. Any other type makes this cast
                // throw inside the subscriber.
                audioList.addAll((List<AudioInfo>) audioEvent.getObj());
                if (audioList.isEmpty()){
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.empty_file_hint_view)).setText(R.string.media_noaudio);
                    ((ImageView)rootView.findViewById(R.id.empty_file_hint_icon)).setImageResource(R.drawable.audio_list_empty);
                    listView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                }else {
                    // Each non-empty LOAD_DONE makes a new adapter, replacing any earlier one.
                    adapter = new AudioListAdapter(getActivity(), audioList);
                    listView.setAdapter(adapter);
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setContent(audioList);
                }
            }
        }));
        // UPDATE can arrive when no adapter exists yet, either before LOAD_DONE or after an empty
        // load. Like LOAD_DONE, it switches the list and the empty hint in both directions.
        disposables.add(observeAction(AudioEvent.class, AudioEvent.UPDATE).subscribe(new Consumer<AudioEvent>() {
            @Override
            public void accept(AudioEvent audioEvent) throws Exception {

                audioList.clear();
                // The same cast rule applies here: the object must be a List of AudioInfo.
                audioList.addAll((List<AudioInfo>) audioEvent.getObj());
                if (audioList.isEmpty()){
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.empty_file_hint_view)).setText(R.string.media_noaudio);
                    ((ImageView)rootView.findViewById(R.id.empty_file_hint_icon)).setImageResource(R.drawable.audio_list_empty);
                    listView.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                }else {
                    if (adapter == null) {
                        adapter = new AudioListAdapter(getActivity(), audioList);
                        listView.setAdapter(adapter);
                    }
                    // Runs on both paths, including straight after the adapter was created, and
                    // always with the same audioList object.
                    adapter.updateData(audioList);
                    rootView.findViewById(R.id.document_list_empty_view).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    sideBar.setVisibility(View.VISIBLE);
                    sideBar.setContent(audioList);
                }
            }
        }));
    }
}
