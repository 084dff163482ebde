/*
 * Service interface for the connection mode. The current mode is held as an ObserverHost, which
 * can be set directly or taken from a bound Activity. The interface also exposes lock, auto,
 * running and support flags, mode switching and applying, an int mode flag, an int[] config and a
 * reset.
 */
package com.renvivex.swstclient.module.base.api.connectmode;

import android.app.Activity;
import android.content.Context;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

import observer.ObserverHost;

public interface IConnectModeManager extends IServiceInterface {

  void setCurrentMode(ObserverHost current);

  /**
   * Makes an activity that is an ObserverHost the current mode.
   */
  void bindActivity(Activity activity);

  ObserverHost getCurrentMode();

  boolean isConnected();

  boolean isLocked();

  void setLocked(boolean locked);

  void applyMode(Context context, boolean immediate);

  boolean isRunning();

  boolean isSupported();

  boolean isAutoMode();

  void switchMode(Context context, boolean cancelable);

  void reset();

  void setLockedFlag(boolean enable);

  void setModeFlag(int modeFlag);

  void applyConfig(int[] config);

  void initMode(Context context);

  public boolean isModeSupported(int mode);
}
