/*
 * Checks that each controller's setter and getter agree once the platform service is bound.
 * DeviceController, LockController, PictureHelper and VideoRecorderHelper are singletons that work
 * over the connection made by SDKSystemHelperTest.bindPlatformService before every test.
 */
package com.renvivex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvivex.sdk.interfaces.ISDKDeviceHelper;
import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import com.renvivex.sdk.interfaces.ISDKVideoRecorderHelper.SDKVideoRecorderNetworkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

    @Before
    public void setUp() throws Exception {
        // Uses the same binding as SDKSystemHelperTest, so both classes reach the same
        // PlatformService.
        SDKSystemHelperTest.bindPlatformService();
    }

    @Test
    public void settersAndGettersMeetOnOneCommand() {
        DeviceController device = DeviceController.instance;
        device.setPowerState(ISDKDeviceHelper.SDKPowerState.LAST);
        device.setBrightnessLevel(70);
        device.setOtgEnabled(true);
        device.setPanelLock(true, false);
        assertEquals(ISDKDeviceHelper.SDKPowerState.LAST, device.getPowerState());
        assertEquals(70, device.getBrightnessLevel());
        assertTrue(device.isOtgEnabled());
        assertTrue(device.isPanelLocked());

        LockController lock = LockController.instance;
        lock.setKeyLocked(true, true);
        lock.setTouchEnabled(false, true);
        lock.setAirplaneMode(true);
        assertTrue(lock.isKeyLocked());
        assertFalse(lock.isTouchEnabled());
        assertTrue(lock.isAirplaneMode());

        PictureHelper picture = PictureHelper.INSTANCE;
        // The boost value 55 is then read back by getBrightness, so here boost and brightness
        // share one value.
        assertTrue(picture.setPictureBoost(55));
        picture.setPictureMode(ISDKPictureHelper.SDKPictureMode.PICTURE_VIVID);
        assertEquals(55, picture.getBrightness());
        assertEquals(ISDKPictureHelper.SDKPictureMode.PICTURE_VIVID, picture.getPictureMode());

        VideoRecorderHelper.INSTANCE.setNetworkInfo(new SDKVideoRecorderNetworkInfo("192.0.2.5", "255.255.255.0", "192.0.2.1", "192.0.2.1"));
        // Only the ip of the network info is read back.
        assertEquals("192.0.2.5", VideoRecorderHelper.INSTANCE.getNetworkInfo().ip);
    }
}
