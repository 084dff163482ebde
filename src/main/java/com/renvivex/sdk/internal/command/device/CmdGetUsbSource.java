/*
 * Command whose only payload is a UsbType, handed over as the single superclass argument.
 */
package com.renvivex.sdk.internal.command.device;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdGetUsbSource extends SDKCommand {
    public CmdGetUsbSource(UsbType type) {
        super(type);
    }
}
