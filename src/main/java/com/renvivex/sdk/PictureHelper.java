/*
 * Turns picture-setting calls into command objects sent through the shared OpenSDK instance, and
 * turns each SDKResponse back into a boolean, int, int array, enum or model with ResponseParser.
 * Most methods send one command; setters either return the parsed boolean or, when declared void,
 * discard the response. Many properties are written and read through the same PicturePropertyType,
 * so a setter and the getter sharing that type act as a pair. Two checks compute their answer
 * locally from the reported resolution. One method registers an asynchronous callback instead of
 * returning a value.
 */
package com.renvivex.sdk;

import com.renvivex.sdk.interfaces.ISDKPictureHelper;
import com.renvivex.sdk.interfaces.ISDKSourceHelper;
import com.renvivex.sdk.internal.command.picture.CmdAutoSetVga;
import com.renvivex.sdk.internal.command.picture.CmdGetAllPictureModeEnable;
import com.renvivex.sdk.internal.command.picture.CmdGetColorTemp;
import com.renvivex.sdk.internal.command.picture.CmdGetColorTempRGBValue;
import com.renvivex.sdk.internal.command.picture.CmdGetPanelType;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureConfigurable;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureInfo;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureMode;
import com.renvivex.sdk.internal.command.picture.CmdGetPictureProperty;
import com.renvivex.sdk.internal.command.picture.CmdGetResolutionInfo;
import com.renvivex.sdk.internal.command.picture.CmdGetSolution;
import com.renvivex.sdk.internal.command.picture.CmdGetSupported;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightEnabled;
import com.renvivex.sdk.internal.command.picture.CmdIsAutoLightSupported;
import com.renvivex.sdk.internal.command.picture.CmdIsEnergyStarEnable;
import com.renvivex.sdk.internal.command.picture.CmdIsFilterBlueLightEnabled;
import com.renvivex.sdk.internal.command.picture.CmdSetAutoLightEnable;
import com.renvivex.sdk.internal.command.picture.CmdSetColorTemp;
import com.renvivex.sdk.internal.command.picture.CmdSetColorTempRGBValue;
import com.renvivex.sdk.internal.command.picture.CmdSetEnergyStarEnable;
import com.renvivex.sdk.internal.command.picture.CmdSetFilterBlueLightEnable;
import com.renvivex.sdk.internal.command.picture.CmdSetPictureMode;
import com.renvivex.sdk.internal.command.picture.CmdSetPictureProperty;
import com.renvivex.sdk.internal.command.picture.CmdSetPipScreenMute;
import com.renvivex.sdk.internal.command.picture.CmdSetSolution;
import com.renvivex.sdk.internal.command.picture.CmdShakeScreen;
import com.renvivex.sdk.internal.command.picture.PicturePropertyType;
import com.renvivex.sdk.internal.command.picture.PictureSupportedType;
import com.renvivex.sdk.internal.command.system.CmdFreezeScreen;
import com.renvivex.sdk.internal.model.SDKResponse;
import com.renvivex.sdk.internal.response.picture.RespGetAllPictureModeEnable;
import com.renvivex.sdk.internal.response.picture.RespGetColorTemp;
import com.renvivex.sdk.internal.response.picture.RespGetPictureConfigurable;
import com.renvivex.sdk.internal.response.picture.RespGetPictureInfo;
import com.renvivex.sdk.internal.response.picture.RespGetPictureMode;
import com.renvivex.sdk.internal.response.picture.RespGetResolutionInfo;
import com.renvivex.sdk.internal.response.picture.RespGetSolution;
import com.renvivex.sdk.model.SDKEntityResolution;
import com.renvivex.sdk.model.SDKPictureConfigurable;
import com.renvivex.sdk.model.SDKPictureInfo;
import com.renvivex.sdk.util.ResponseParser;
import callback.ResponseCallback;

import java.util.Map;

public class PictureHelper implements ISDKPictureHelper {

    /**
     * Shared instance; the class holds no per-instance fields, so every call goes straight to
     * OpenSDK.
     */
    public static final PictureHelper INSTANCE = new PictureHelper();

    /**
     * Fetches the current resolution with a direct command and returns the parsed info field,
     * which both callers check for null before use.
     */
    private SDKEntityResolution getResolutionInfo() {
        RespGetResolutionInfo response = ResponseParser.parseResult(
                OpenSDK.getInstance().sendCommand(new CmdGetResolutionInfo()), RespGetResolutionInfo.class);
        return response.info;
    }

    // About 3840x2160, with a small tolerance
    private boolean isUhdResolution(SDKEntityResolution resolution) {
        // Each axis must be within 5 pixels of the target, bounds inclusive: 3840x2160 and
        // 3845x2155 pass, while 3846x2160 or 3840x2154 fail.
        return resolution.horizontal >= 3835 && resolution.horizontal <= 3845
                && resolution.vertical >= 2155 && resolution.vertical <= 2165;
    }

    // Between about 1920x1080 and 3840x2160
    private boolean isFullHdOrLarger(SDKEntityResolution resolution) {
        // Bounds are inclusive and the upper ends equal those of isUhdResolution, so every
        // resolution passing that check also passes here; 1920x1080 and 2560x1440 pass, 1280x720
        // fails both axes, and 1920x720 fails only the vertical test.
        return resolution.horizontal >= 1915 && resolution.horizontal <= 3845
                && resolution.vertical >= 1075 && resolution.vertical <= 2165;
    }

    /**
     * Adapts the boolean from setPictureCallback to the legacy listener: true calls onStart, false
     * calls onChange, and a null listener is skipped.
     */
    private static void notifyListener(PictureListener listener, boolean isChanged) {
        if (listener != null) {
            if (isChanged) {
                listener.onStart();
            } else {
                listener.onChange();
            }
        }
    }

    /**
     * Converts the raw response with ResponseParser.getBoolean before handing it on; with a null
     * callback the response is dropped unparsed.
     */
    private static void notifyCallback(ResponseCallback listener, SDKResponse response) {
        if (listener != null) {
            listener.onResult(ResponseParser.getBoolean(response));
        }
    }

    @Override
    public SDKPictureInfo getPictureInfo() {
        CmdGetPictureInfo cmd = new CmdGetPictureInfo();
        SDKResponse response = OpenSDK.getInstance().sendCommand(cmd);
        // Unlike most getters here, this parses the response's params JSON directly and unwraps
        // getResult instead of using parseResult.
        return ResponseParser.parseJson(response.getParamsJson(), RespGetPictureInfo.class).getResult();
    }

    @Override
    @Deprecated
    public void registerPictureListener(PictureListener listener) {
        if (listener != null) {
            // onStop runs before the command is even sent, so a non-null legacy listener sees
            // onStop ahead of any later onStart or onChange.
            listener.onStop();
        }
        // Wraps the listener in a ResponseCallback so the eventual result is routed through
        // notifyListener.
        setPictureCallback(isStart -> notifyListener(listener, isStart));
    }

    @Override
    public void setPictureCallback(ResponseCallback listener) {
        // The auto-VGA command goes out asynchronously and the callback gets its boolean when
        // OpenSDK delivers the response; the command is sent even when the callback is null.
        CmdAutoSetVga cmd = new CmdAutoSetVga();
        OpenSDK.getInstance().sendCommandAsync(cmd, response -> notifyCallback(listener, response));
    }

    @Override
    public boolean isAutoPicture() {
        // Returns the parsed boolean of the blue-light-filter query; setPictureEnabled writes the
        // same setting.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdIsFilterBlueLightEnabled()));
    }

    @Override
    public boolean setPictureEnabled(boolean isOpen) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetFilterBlueLightEnable(isOpen)));
    }

    @Override
    public boolean setActiveSource(ISDKSourceHelper.SDKSourceItem source) {
        // Queries HUE support for the given source; isVividMode asks the same question without a
        // source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.HUE, source)));
    }

    @Override
    public boolean setPictureMode(SDKPictureMode pictureMode) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureMode(pictureMode)));
    }

    @Override
    public void resetPictureMode() {
        // Sends the screen-shake command with false and discards the response; resetPicture sends
        // the same command with true.
        OpenSDK.getInstance().sendCommand(new CmdShakeScreen(false));
    }

    @Override
    public SDKPictureMode getPictureMode() {
        RespGetPictureMode response = ResponseParser.parseResult(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureMode()), RespGetPictureMode.class);
        return response.result;
    }

    @Override
    public Map<SDKPictureMode, Boolean> getPictureModeStates() {
        // Returns the map as parsed from the response, one enabled flag per picture mode.
        RespGetAllPictureModeEnable response = ResponseParser.parseResult(
                OpenSDK.getInstance().sendCommand(new CmdGetAllPictureModeEnable()), RespGetAllPictureModeEnable.class);
        return response.result;
    }

    @Override
    public boolean isAutoAdjust() {
        // A missing resolution yields false; otherwise the range check decides, e.g. 2560x1440
        // gives true and 1280x720 false.
        SDKEntityResolution resolution = getResolutionInfo();
        if (resolution != null) {
            return isFullHdOrLarger(resolution);
        }
        return false;
    }

    @Override
    public boolean setPictureBoost(int state) {
        // Writes PICTURE_CLOCK, which getBrightness reads back.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.PICTURE_CLOCK, state)));
    }

    @Override
    public boolean setEdgeEnhance(int state) {
        // Writes CONTRAST, read back by getEdgeEnhance; setContrastLegacy delegates here.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.CONTRAST, state)));
    }

    @Override
    @Deprecated
    public boolean setContrastLegacy(short state) {
        // The short widens to int unchanged, so legacy and current calls send the same value.
        return setEdgeEnhance(state);
    }

    @Override
    public boolean setNoiseLevel(int state) {
        // Writes PICTURE_PHASE, read back by getNoiseReduction.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.PICTURE_PHASE, state)));
    }

    @Override
    public boolean setPictureStyle(int state) {
        // Writes SHARPNESS, read back by getPictureStyle; setDynamicLegacy delegates here.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.SHARPNESS, state)));
    }

    @Override
    @Deprecated
    public boolean setDynamicLegacy(short state) {
        return setPictureStyle(state);
    }

    @Override
    public boolean setHueLimit(int state) {
        // Writes RED_OFFSET, read back by getPictureLimit.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.RED_OFFSET, state)));
    }

    @Override
    public boolean setBlackLevel(int state) {
        // Writes PICTURE_VERTICAL, read back by getColorRange.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.PICTURE_VERTICAL, state)));
    }

    @Override
    public boolean setPictureModeIndex(int state) {
        // Writes GREEN_OFFSET, read back by getTintLevel.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.GREEN_OFFSET, state)));
    }

    @Override
    public boolean setColorTempIndex(int state) {
        // Writes HUE, read back by getHue; setBlueLegacy delegates here.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.HUE, state)));
    }

    @Override
    @Deprecated
    public boolean setBlueLegacy(short state) {
        return setColorTempIndex(state);
    }

    @Override
    public boolean setDisplayMode(int state) {
        // Writes BLUE_OFFSET, read back by getDisplayMode.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.BLUE_OFFSET, state)));
    }

    @Override
    public void savePicture() {
        // Sends the system freeze-screen command and discards its response, so callers get no
        // success signal.
        OpenSDK.getInstance().sendCommand(new CmdFreezeScreen());
    }

    @Override
    public boolean isPictureOn() {
        // SHARPNESS support query without a source; isSourceSupported asks the same per source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SHARPNESS)));
    }

    @Override
    public boolean isPictureSupported() {
        // Queries auto-light support; setEcoMode and isEcoMode write and read the auto-light
        // enable flag.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdIsAutoLightSupported()));
    }

    @Override
    public boolean setEcoMode(boolean mode) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetAutoLightEnable(mode)));
    }

    @Override
    public boolean isEcoMode() {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdIsAutoLightEnabled()));
    }

    @Override
    public boolean isFilmDetected() {
        // Reads the energy-star flag that setFilmMode writes; that setter discards its response.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdIsEnergyStarEnable()));
    }

    @Override
    public void setFilmMode(boolean enable) {
        OpenSDK.getInstance().sendCommand(new CmdSetEnergyStarEnable(enable));
    }

    @Deprecated
    @Override
    public void setBrightnessLegacy(int mode) {
    }

    @Override
    public boolean setBacklightLevel(int level) {
        // Writes BRIGHTNESS, read back by getBacklightLevel; setGammaLegacy delegates here.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.BRIGHTNESS, level)));
    }

    @Override
    @Deprecated
    public boolean setGammaLegacy(short gammaValue) {
        return setBacklightLevel(gammaValue);
    }

    @Override
    public ISDKPictureHelper.SDKSolution getSolution() {
        RespGetSolution response = ResponseParser.parseResult(
                OpenSDK.getInstance().sendCommand(new CmdGetSolution()), RespGetSolution.class);
        return response.result;
    }

    @Override
    public void resetPicture() {
        // Same screen-shake command as resetPictureMode, but with true.
        OpenSDK.getInstance().sendCommand(new CmdShakeScreen(true));
    }

    @Override
    public boolean isPictureFrozen() {
        // SOLUTION_P2P support query without a source; isSourceEnabled asks the same per source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_P2P)));
    }

    @Override
    public void setColorLevel(int gammaMode) {
        // Sends the raw int as GAMMA_VALUE and drops the response, whereas setGamma writes
        // GAMMA_MODE from an enum.
        OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.GAMMA_VALUE, gammaMode));
    }

    @Override
    public int getColorDepth() {
        // Returns the panel-type query parsed as an int.
        return ResponseParser.getInt(OpenSDK.getInstance().sendCommand(new CmdGetPanelType()));
    }

    @Override
    public int getBrightnessMode() {
        // Reads BLUE_GAIN, the property setGammaIndex writes.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.BLUE_GAIN)));
    }

    @Override
    public boolean setGammaIndex(int state) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.BLUE_GAIN, state)));
    }

    @Override
    public int getNoiseReduction() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.PICTURE_PHASE)));
    }

    @Override
    public int getContrast() {
        // Reads PICTURE_HORIZON, the property setDemoMode writes.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.PICTURE_HORIZON)));
    }

    @Override
    public int getPanelMode() {
        // Reads BACK_LIGHT, the property setPictureTint writes.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.BACK_LIGHT)));
    }

    @Override
    public int getSaturation() {
        // Reads GREEN_GAIN, the property setPictureLevel writes.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.GREEN_GAIN)));
    }

    @Override
    public void setResolution(SDKSolution option) {
        // Discards the response; getSolution reads the current value back as an enum.
        OpenSDK.getInstance().sendCommand(new CmdSetSolution(option));
    }

    @Override
    public boolean isHdrEnabled() {
        // VGA_ADJUST is the one support type here queried only without a source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.VGA_ADJUST)));
    }

    @Override
    public boolean isVividMode() {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.HUE)));
    }

    @Override
    public int getPictureStyle() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.SHARPNESS)));
    }

    @Override
    public int getHue() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.HUE)));
    }

    @Override
    public int getDisplayMode() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.BLUE_OFFSET)));
    }

    @Override
    public int getZoomLevel() {
        // Horizontal and vertical values are separate properties; getResolution returns only the
        // vertical one.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.H_RESOLUTION_VALUE)));
    }

    @Override
    public int getResolution() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.V_RESOLUTION_VALUE)));
    }

    @Override
    public int getTintLevel() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.GREEN_OFFSET)));
    }

    @Override
    public int getBacklightLevel() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.BRIGHTNESS)));
    }

    @Override
    public int getEdgeEnhance() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.CONTRAST)));
    }

    @Override
    public boolean isPictureMuted() {
        SDKEntityResolution resolution = getResolutionInfo();
        // Short-circuits on a null resolution, so the result is true only when both axes are
        // within 5 pixels of 3840x2160.
        return resolution != null && isUhdResolution(resolution);
    }

    @Override
    public boolean isPictureLocked() {
        // COLOR_TEMP support query without a source; isSourceSelected asks the same per source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.COLOR_TEMP)));
    }

    @Override
    public ISDKPictureHelper.SDKColorTemp getColorTemp() {
        RespGetColorTemp response = ResponseParser.parseResult(
                OpenSDK.getInstance().sendCommand(new CmdGetColorTemp()), RespGetColorTemp.class);
        return response.result;
    }

    @Override
    public boolean isDynamicContrast() {
        // SOLUTION_4X3 support query without a source; isSourceLocked asks the same per source.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_4X3)));
    }

    @Override
    public boolean isLowBlue() {
        // CONTRAST support query without a source; isSourceRemovable asks the same per source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.CONTRAST)));
    }

    @Override
    public int getColorRange() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.PICTURE_VERTICAL)));
    }

    @Override
    public boolean setPictureLevel(int state) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.GREEN_GAIN, state)));
    }

    @Override
    public int getSharpness() {
        // Reads RED_GAIN, the property setSharpnessLevel writes.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.RED_GAIN)));
    }

    @Override
    public int getBrightness() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.PICTURE_CLOCK)));
    }

    @Override
    public int getMotionLevel() {
        // FREQUENCY_VALUE is read here but written by no method of this class.
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.FREQUENCY_VALUE)));
    }

    @Override
    public boolean isSourceMuted() {
        // PICTURE_MODE support without a source; the per-source form of that query is
        // isSourceAvailable, while the overload isSourceMuted(source) queries BRIGHTNESS.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.PICTURE_MODE)));
    }

    @Override
    public boolean setSharpnessLevel(int state) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.RED_GAIN, state)));
    }

    @Override
    public int getPictureLimit() {
        return ResponseParser.getInt(
                OpenSDK.getInstance().sendCommand(new CmdGetPictureProperty(PicturePropertyType.RED_OFFSET)));
    }

    @Override
    public boolean isSourceReady() {
        // BRIGHTNESS support without a source; isSourceMuted(source) asks the same per source.
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.BRIGHTNESS)));
    }

    @Override
    public void setGamma(SDKGammaMode gammaMode) {
        // Sends the enum's ordinal, so the value depends on the declaration order of SDKGammaMode;
        // reordering its constants changes what is sent, and a null mode throws
        // NullPointerException.
        OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.GAMMA_MODE, gammaMode.ordinal()));
    }

    @Override
    public boolean setColorTemp(ISDKPictureHelper.SDKColorTemp colorTemp) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdSetColorTemp(colorTemp)));
    }

    @Override
    public int[] getColorTempValues(ISDKPictureHelper.SDKColorTemp temperature) {
        // Returns the RGB values for the given temperature as an int array; setRgbGain writes
        // three values through the matching set command.
        return ResponseParser.getIntArray(OpenSDK.getInstance().sendCommand(new CmdGetColorTempRGBValue(temperature)));
    }

    @Override
    public boolean setRgbGain(int r, int g, int b) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdSetColorTempRGBValue(r, g, b)));
    }

    @Override
    public boolean isLocalDimming() {
        // SOLUTION_16X9 support query without a source; isSourceHidden asks the same per source.
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_16X9)));
    }

    @Override
    public boolean isSourceAvailable(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.PICTURE_MODE, source)));
    }

    @Override
    public boolean isSourceEnabled(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_P2P, source)));
    }

    @Override
    public boolean isSourceSelected(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.COLOR_TEMP, source)));
    }

    @Override
    public boolean isSourceHidden(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_16X9, source)));
    }

    @Override
    public boolean isSourceMuted(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.BRIGHTNESS, source)));
    }

    @Override
    public boolean isSourceLocked(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SOLUTION_4X3, source)));
    }

    @Override
    public boolean isSourceSupported(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.SHARPNESS, source)));
    }

    @Override
    public SDKPictureConfigurable getSourceConfig(ISDKSourceHelper.SDKSourceItem source) {
        // Like getPictureInfo, this parses the params JSON directly, here for the source-specific
        // configurable command.
        CmdGetPictureConfigurable cmd = new CmdGetPictureConfigurable(source);
        SDKResponse response = OpenSDK.getInstance().sendCommand(cmd);
        return ResponseParser.parseJson(response.getParamsJson(),
                RespGetPictureConfigurable.class).getResult();
    }

    @Override
    public boolean isSourceRemovable(ISDKSourceHelper.SDKSourceItem source) {
        return ResponseParser.getBoolean(
                OpenSDK.getInstance().sendCommand(new CmdGetSupported(PictureSupportedType.CONTRAST, source)));
    }

    @Override
    public boolean setDemoMode(int state) {
        return ResponseParser.getBoolean(OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.PICTURE_HORIZON, state)));
    }

    @Override
    public void setAutoBacklight(boolean enable) {
        // Sends the PIP screen-mute command with the flag and returns nothing.
        OpenSDK.getInstance().sendCommand(new CmdSetPipScreenMute(enable));
    }

    @Override
    public void setPictureTint(int value) {
        // Writes BACK_LIGHT, read back by getPanelMode.
        OpenSDK.getInstance().sendCommand(new CmdSetPictureProperty(PicturePropertyType.BACK_LIGHT, value));
    }

    @Override
    @Deprecated
    public void setBacklightLegacy(int value) {

    }

}
