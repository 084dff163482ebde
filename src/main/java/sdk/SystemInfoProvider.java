/*
 * Declares read-only device information: version strings, identity details such as serial, device
 * id, brand, manufacturer, model and board, hardware and resource summaries, and flags for factory
 * mode and user build. getHardwareInfo returns SDKHardwareInfo, a different type from the
 * HardwareInfo returned by PowerController.getHardwareInfo.
 */
package sdk;

import com.renvivex.sdk.model.SDKHardwareInfo;
import com.renvivex.sdk.model.SDKLauncherMode;
import com.renvivex.sdk.model.SDKSelfCheckInfo;
import com.renvivex.sdk.model.SDKSystemInfo;

public interface SystemInfoProvider {
    String getSystemVersion();

    String getFirmwareVersion();

    String getKernelVersion();

    boolean isFactoryMode();

    String getSerialNumber();

    String getBoardName();

    String getPlatformName();

    String getDeviceModel();

    SDKLauncherMode getLauncherMode();

    String getProductName();

    String getBrand();

    String getManufacturer();

    String getCpuInfo();

    String getMemoryInfo();

    SDKSystemInfo getSystemInfo();

    String getStorageInfo();

    String getScreenResolution();

    String getAndroidVersion();

    SDKSelfCheckInfo getSelfCheckInfo();

    SDKHardwareInfo getHardwareInfo();

    String getHardwareVersion();

    String getMainboardVersion();

    boolean isUserBuild();

    String getDeviceId();

    String getBuildTime();

    String getCustomVersion();

    String getTouchVersion();
}
