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
     * Shared instance. The class holds no state; each call sends one module command.
     */
    public static final PcModuleController instance = new PcModuleController();

    @Override
    public void setBootStrategy(SDKPcBootStrategy pcBootStrategy) {
        OpenSDK.n().x(new CmdSetPcBootStrategy(pcBootStrategy));
    }

    @Override
    public SDKPcBootStrategy getBootStrategy() {
        // The boot strategy comes out through the response's accessor. setBootStrategy writes the
        // same setting.
        return ResponseParser.parseResult(OpenSDK.n().x(new CmdGetPcBootStrategy()), RespGetBootPCChoice.class).getPcBootStrategy();
    }

    @Override
    public SDKPCStatus getPcStatus() {
        return ResponseParser.parseResult(OpenSDK.n().x(new CmdGetPcStatus()), RespGetPcStatus.class).pcStatus;
    }

    @Override
    public void powerOn() {
        // Module-type commands come from the CmdModule.obtain factory rather than a constructor.
        // shutdown uses the same factory.
        OpenSDK.n().x(CmdModule.obtain(SDKModuleType.STOP_PC));
    }

    @Override
    public HardwareInfo getHardwareInfo() {
        // Hardware info is unpacked from the PC health response.
        return ResponseParser.parseResult(OpenSDK.n().x(new CmdGetPcHealth()), RespGetPcHealth.class).getPcState();
    }

    @Override
    public void reboot() {
        OpenSDK.n().x(new CmdPostRecoveryPC());
    }

    @Override
    public boolean isPowerOn() {
        return ResponseParser.getBoolean(OpenSDK.n().x(new CmdHasPcModule()));
    }

    @Override
    public void shutdown() {
        OpenSDK.n().x(CmdModule.obtain(SDKModuleType.START_PC));
    }
}
