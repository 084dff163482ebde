/*
 * Drives an attached PC module through module commands sent with
 * OpenSDK.getInstance().sendCommand. The power actions ignore the reply: powerOn and shutdown
 * build START_PC and STOP_PC through CmdModule.obtain, and reboot sends CmdPostRecoveryPC. The
 * readers parse typed responses for boot strategy, status and health, and isPoweredOn reads a
 * boolean from the has-PC-module query.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.internal.command.module.CmdGetPcBootStrategy;
import com.renvivex.sdk.internal.command.module.CmdGetPcHealth;
import com.renvivex.sdk.internal.command.module.CmdGetPcStatus;
import com.renvivex.sdk.internal.command.module.CmdHasPcModule;
import com.renvivex.sdk.internal.command.module.CmdModule;
import com.renvivex.sdk.internal.command.module.CmdPostRecoveryPC;
import com.renvivex.sdk.internal.command.module.CmdSetPcBootStrategy;
import com.renvivex.sdk.internal.command.module.SDKModuleType;
import com.renvivex.sdk.internal.response.module.RespGetBootPCChoice;
import com.renvivex.sdk.internal.response.module.RespGetPcHealth;
import com.renvivex.sdk.internal.response.module.RespGetPcStatus;
import com.renvivex.sdk.model.HardwareInfo;
import com.renvivex.sdk.model.SDKPCStatus;
import com.renvivex.sdk.model.SDKPcBootStrategy;
import com.renvivex.sdk.util.ResponseParser;

import sdk.PowerController;

/**
 * PC controller
 */
public class PcModuleController implements PowerController {

    /**
     * Shared instance. The class holds no fields.
     */
    public static final PcModuleController instance = new PcModuleController();

    @Override
    public void setBootStrategy(SDKPcBootStrategy pcBootStrategy) {
        OpenSDK.getInstance().sendCommand(new CmdSetPcBootStrategy(pcBootStrategy));
    }

    @Override
    public SDKPcBootStrategy getBootStrategy() {
        // Returns getPcBootStrategy() of the parsed RespGetBootPCChoice. setBootStrategy writes
        // the value through CmdSetPcBootStrategy.
        return ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetPcBootStrategy()), RespGetBootPCChoice.class).getPcBootStrategy();
    }

    @Override
    public SDKPCStatus getPcStatus() {
        // Returns the pcStatus field of the parsed RespGetPcStatus directly.
        return ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetPcStatus()), RespGetPcStatus.class).pcStatus;
    }

    @Override
    public void shutdown() {
        // Module-type commands come from the CmdModule.obtain factory rather than a constructor.
        // powerOn uses the same factory.
        OpenSDK.getInstance().sendCommand(CmdModule.obtain(SDKModuleType.STOP_PC));
    }

    @Override
    public HardwareInfo getHardwareInfo() {
        // The health reply's getPcState() value is returned as the HardwareInfo.
        return ResponseParser.parseResult(OpenSDK.getInstance().sendCommand(new CmdGetPcHealth()), RespGetPcHealth.class).getPcState();
    }

    @Override
    public void reboot() {
        OpenSDK.getInstance().sendCommand(new CmdPostRecoveryPC());
    }

    @Override
    public boolean isPoweredOn() {
        // Sends CmdHasPcModule and returns its boolean as read by getBoolean.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdHasPcModule()));
    }

    @Override
    public void powerOn() {
        OpenSDK.getInstance().sendCommand(CmdModule.obtain(SDKModuleType.START_PC));
    }
}
