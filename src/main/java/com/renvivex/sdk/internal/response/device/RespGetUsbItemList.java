/*
 * Holds a list of SDKUsbItem entries; the field is null until set.
 */
package com.renvivex.sdk.internal.response.device;

import com.renvivex.sdk.model.SDKUsbItem;
import java.util.List;

public class RespGetUsbItemList {
    public List<SDKUsbItem> list;
}
