/*
 * Maps each picture mode to a Boolean flag; the map is null until set.
 */
package com.renvivex.sdk.internal.response.picture;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import java.util.Map;

public class RespGetAllPictureModeEnable {
    public Map<ISDKPictureHelper.SDKPictureMode, Boolean> result;
}
