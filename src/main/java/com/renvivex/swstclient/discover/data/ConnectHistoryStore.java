/*
 * Keeps past connections in a private preferences file, one Gson-serialised DeviceRecord per uuid
 * key. saveRecord writes a single record, and loadRecords rebuilds and sorts the whole set.
 */
package com.renvivex.swstclient.discover.data;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvivex.swstclient.ShareApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The receivers connected before, one JSON record per receiver uuid in the "connect_history"
 * preferences; a new connect to the same receiver replaces its record.
 */
public class ConnectHistoryStore {
    private static final ConnectHistoryStore INSTANCE = new ConnectHistoryStore();
    private final Gson gson = new Gson();

    public static ConnectHistoryStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and the application context lets any caller use this.
        return ShareApplication.getAppContext().getSharedPreferences("connect_history", 0);
    }

    public void saveRecord(DeviceRecord record) {
        // apply updates the in-memory preferences at once and writes to disk later, so a
        // loadRecords straight after this already sees the record.
        prefs().edit().putString(record.uuid, gson.toJson(record)).apply();
    }

    /**
     * Delivers the records at once, on the calling thread, newest first.
     */
    public void loadRecords(Consumer<List<DeviceRecord>> callback) {
        List<DeviceRecord> records = new ArrayList<>();
        // Every value is cast to String, so the file must hold only these JSON records.
        for (Object json : prefs().getAll().values()) {
            records.add(gson.fromJson((String) json, DeviceRecord.class));
        }
        // Newest first: times 200 and 100 come out as 200, then 100.
        records.sort((a, b) -> Long.compare(b.time, a.time));
        callback.accept(records);
    }
}
