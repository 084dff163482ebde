/*
 * Passes null first, then the SDKHDMIOutFormat under the label "format" rather than "result".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKHDMIOutFormat;

public class CmdSetHDMIOutFormat extends SDKCommand {
    public CmdSetHDMIOutFormat(SDKHDMIOutFormat format) {
        super(null, "format", format);
    }
}
