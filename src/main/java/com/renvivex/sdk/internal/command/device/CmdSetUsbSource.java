/*
 * Unlike most setters the leading argument is not null: the UsbType comes first, then the
 * SDKUSBSource labelled "source".
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKUSBSource;

public class CmdSetUsbSource extends SDKCommand {
    public CmdSetUsbSource(UsbType type, SDKUSBSource source) {
        super(type, "source", source);
    }
}
