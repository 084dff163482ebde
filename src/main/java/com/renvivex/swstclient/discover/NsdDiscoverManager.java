/*
 * Finds "_sspcast._tcp" services through Android's NsdManager and reports each resolved service,
 * and each lost one, to the DiscoverListener on the main thread. Found services are resolved one
 * at a time. The resolving flag and the pendingServices queue hand that single slot on: the first
 * service claims the flag, later ones queue, and each resolve callback either starts the next
 * queued service or releases the flag. A single discoveryListener instance is reused on every
 * start. stopDiscover resets the flag and the queue so that a later start begins with no resolve
 * claimed.
 */
package com.renvivex.swstclient.discover;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.log.loglib.Logger;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class NsdDiscoverManager implements DiscoverManager {
  private static final String TAG = "DiscoverManager";
  public static final String SERVICE_TYPE = "_sspcast._tcp";
  private final NsdManager nsdManager;
  private NsdManager.DiscoveryListener discoveryListener;
  private DiscoverListener callback;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * True while a resolveService call is outstanding. It is claimed by compareAndSet in
   * onServiceFound and released only by resolveNextService when the queue is empty, or by
   * stopDiscover.
   */
  private final AtomicBoolean resolving = new AtomicBoolean(false);
  /**
   * Services found while a resolve was busy, in arrival order. It is concurrent because both
   * listener callbacks and stopDiscover read and change it.
   */
  private final ConcurrentLinkedQueue<NsdServiceInfo> pendingServices = new ConcurrentLinkedQueue<>();
  /**
   * Volatile because onStartDiscoveryFailed can reset it from a callback while start and stop read
   * it.
   */
  private volatile boolean discovering = false;

  public NsdDiscoverManager(Context context) {
    nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    createDiscoveryListener();
  }

  private void createDiscoveryListener() {
    discoveryListener = new NsdManager.DiscoveryListener() {
      @Override
      public void onDiscoveryStarted(String serviceType) {
        Logger.info(TAG, "onDiscoveryStarted:" + serviceType);
      }

      @Override
      public void onServiceFound(NsdServiceInfo serviceInfo) {
        Logger.info(TAG, "onServiceFound:" + serviceInfo.getServiceName() + " host:" + serviceInfo.getHost());
        // Uses contains rather than equals, so a reported type with extra text around
        // SERVICE_TYPE, such as a trailing dot, still matches.
        if (serviceInfo.getServiceType().contains(SERVICE_TYPE)) {
          // Only one resolve runs at a time; further services wait in the queue
          if (resolving.compareAndSet(false, true)) {
            nsdManager.resolveService(serviceInfo, new NsdResolveListener());
          } else {
            Logger.info(TAG, "Resolver was busy. Add the service to the list of pending services");
            pendingServices.add(serviceInfo);
          }
        }
      }

      @Override
      public void onServiceLost(NsdServiceInfo serviceInfo) {
        Logger.info(TAG, "onServiceLost:" + serviceInfo.getServiceName() + " host:" + serviceInfo.getHost());
        if (serviceInfo.getServiceType().contains(SERVICE_TYPE)) {
          // Removes only the first queued entry with the same name. A service whose resolve is
          // already running is not affected, and the loss is still posted even if that service was
          // never reported as found.
          Iterator<NsdServiceInfo> iterator = pendingServices.iterator();
          while (iterator.hasNext()) {
            if (iterator.next().getServiceName().equals(serviceInfo.getServiceName())) {
              iterator.remove();
              break;
            }
          }
          // Posted to the main looper so lost events reach the callback on the same thread as
          // found events.
          mainHandler.post(() -> notifyLost(serviceInfo));
        }
      }

      private void notifyLost(NsdServiceInfo serviceInfo) {
        // The callback is read when the post runs, so a destroy in between drops the event.
        if (NsdDiscoverManager.this.callback != null) {
          NsdDiscoverManager.this.callback.onServiceLost(ServiceInfoConverter.fromNsdServiceInfo(serviceInfo));
        }
      }

      @Override
      public void onDiscoveryStopped(String serviceType) {
        Logger.info(TAG, "onDiscoveryStopped:" + serviceType);
      }

      @Override
      public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        Logger.info(TAG, "onStartDiscoveryFailed:" + serviceType + " errorCode:" + errorCode);
        // NsdManager has dropped the listener, so a later start registers it again.
        discovering = false;
      }

      @Override
      public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        Logger.info(TAG, "onStopDiscoveryFailed:" + serviceType + " errorCode:" + errorCode);
      }
    };
  }

  /**
   * Runs at the end of every resolve, successful or not. If a service is queued, the flag stays
   * claimed and passes to it; only an empty queue releases the flag.
   */
  private void resolveNextService() {
    NsdServiceInfo serviceInfo = pendingServices.poll();
    if (serviceInfo != null) {
      Logger.info(TAG, "Resolved next service from the queue");
      nsdManager.resolveService(serviceInfo, new NsdResolveListener());
    } else {
      Logger.info(TAG, "There was no pending service, release the flag");
      resolving.set(false);
    }
  }

  @Override
  public boolean isDiscovering() {
    return discovering;
  }

  @Override
  public void setCallback(DiscoverListener callback) {
    this.callback = callback;
  }

  @Override
  public void disconnect() {

  }

  @Override
  public void startDiscover() {
    Logger.info(TAG, "startDiscover");
    // Returns early when already discovering, because NsdManager rejects a discoveryListener that
    // is already registered.
    synchronized (this) {
      if (discovering) {
        Logger.warn(TAG, "Already start, just return!");
        return;
      }
    }
    nsdManager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discoveryListener);
    // Set right after the request; onStartDiscoveryFailed may later turn it back off.
    discovering = true;
  }

  @Override
  public void destroy() {
    // Only drops the callback. Discovery keeps running, and any posts still pending find a null
    // callback and report nothing.
    callback = null;
  }

  @Override
  public void stopDiscover() {
    Logger.info(TAG, "stopDiscover");
    synchronized (this) {
      if (!discovering) {
        Logger.warn(TAG, "Already stop, just return!");
        return;
      }
    }
    nsdManager.stopServiceDiscovery(discoveryListener);
    // A resolve still in flight may call back after this. Its resolveNextService then finds the
    // emptied queue and releases the flag again.
    resolving.set(false);
    pendingServices.clear();
    discovering = false;
  }

  @Override
  public boolean isConnected() {
    // NSD offers no connection step. This is always false, and connect below never calls its
    // callback.
    return false;
  }

  @Override
  public void connect(String deviceAddress, ConnectCallback callback) {

  }

  /**
   * A new instance is created for every resolveService call.
   */
  class NsdResolveListener implements NsdManager.ResolveListener {

    @Override
    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
      Logger.info(TAG, "onResolveFailed:" + serviceInfo.getServiceName() + " host:" + serviceInfo.getHost()
          + " code:" + errorCode);
      resolveNextService();
    }

    @Override
    public void onServiceResolved(NsdServiceInfo serviceInfo) {
      Logger.info(TAG, "onServiceResolved:" + serviceInfo.getServiceName() + " host:" + serviceInfo.getHost()
          + " port:" + serviceInfo.getPort());
      // The post is queued before the next resolve starts, so found events reach the main thread
      // in resolve order.
      mainHandler.post(() -> notifyFound(serviceInfo));
      resolveNextService();
    }

    private void notifyFound(NsdServiceInfo serviceInfo) {
      // The outer callback is read at run time, so a destroy before the post runs drops the event.
      if (callback != null) {
        callback.onServiceFound(ServiceInfoConverter.fromNsdServiceInfo(serviceInfo));
      }
    }
  }
}
