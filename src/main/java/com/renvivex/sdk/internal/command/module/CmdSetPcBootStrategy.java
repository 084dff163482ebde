/*
 * Passes null first, then the SDKPcBootStrategy under the label "pcBootStrategy" rather than
 * "result".
 */
package com.renvivex.sdk.internal.command.module;

import com.renvivex.sdk.internal.command.SDKCommand;
import com.renvivex.sdk.model.SDKPcBootStrategy;

public class CmdSetPcBootStrategy extends SDKCommand {
    public CmdSetPcBootStrategy(SDKPcBootStrategy strategy) {
        super(null, "pcBootStrategy", strategy);
    }
}
