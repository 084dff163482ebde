/*
 * Plain fields that Gson writes and reads by name for the connect history; nothing here checks
 * them.
 */
package com.renvivex.swstclient.discover.data;

/**
 * One receiver connected before: uuid is the receiver's id, time the epoch millis of the last
 * successful connect.
 */
public class DeviceRecord {
    public String uuid;
    public String name;
    public long time;
    public int type;
    public String password;
}
