package com.renvivex.swstclient.module.av.logic;

import android.database.Cursor;
import android.provider.MediaStore;

import com.renvivex.swstclient.module.av.event.AudioEvent;
import com.renvivex.swstclient.module.av.model.AudioInfo;
import com.renvivex.swstclient.module.base.component.BaseComponent;
import com.renvivex.swstclient.module.base.component.EventBus;
import com.renvivex.swstclient.module.base.util.PinyinUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Answers AudioEvent.REQUEST with the phone's audio sorted A-Z by title (pinyin for Chinese, "#"
 * last) as LOAD_DONE, and posts UPDATE when the MediaStore changes.
 */
public class AudioLogic extends BaseComponent {
    private MediaQuery<AudioInfo> query;

    @Override
    public void registerObserver() {
        query = new MediaQuery<AudioInfo>(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCompositeDisposable) {
            @Override
            AudioInfo create(Cursor cursor) {
                AudioInfo info = new AudioInfo();
                info.setMimeType(cursor.getString(5));
                return info;
            }

            @Override
            List<AudioInfo> sort(List<AudioInfo> list) {
                for (AudioInfo info : list) {
                    String spelled = PinyinUtil.getInstance().getSelling(info.getName()).toUpperCase(Locale.ROOT);
                    char first = spelled.isEmpty() ? '#' : spelled.charAt(0);
                    info.setSortLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
                }
                list.sort(Comparator.comparing((AudioInfo info) -> info.getSortLetter().equals("#"))
                        .thenComparing(AudioInfo::getSortLetter)
                        .thenComparing(info -> info.getName().toUpperCase(Locale.ROOT)));
                return list;
            }

            @Override
            void onLoaded(List<AudioInfo> list, boolean update) {
                AudioEvent event = new AudioEvent(update ? AudioEvent.UPDATE : AudioEvent.LOAD_DONE);
                event.setObj(list);
                EventBus.getInstance().post(event);
            }
        };
        mCompositeDisposable.add(createDefaultObservable(AudioEvent.class, AudioEvent.REQUEST)
                .subscribe(event -> query.load(list -> query.onLoaded(list, false))));
    }

    @Override
    public void removeObserver() {
        super.removeObserver();
        query.release();
    }
}
