/*
 * Declares the power actions powerOn, shutdown and reboot, power-state queries, and reading or
 * setting the boot strategy.
 */
package sdk;

import com.renvivex.sdk.model.HardwareInfo;
import com.renvivex.sdk.model.SDKPCStatus;
import com.renvivex.sdk.model.SDKPcBootStrategy;

public interface PowerController {
    void setBootStrategy(SDKPcBootStrategy bootStrategy);

    SDKPcBootStrategy getBootStrategy();

    SDKPCStatus getPcStatus();

    void shutdown();

    HardwareInfo getHardwareInfo();

    void reboot();

    boolean isPoweredOn();

    void powerOn();
}
