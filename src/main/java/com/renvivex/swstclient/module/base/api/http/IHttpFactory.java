/*
 * Service interface that keeps HTTP servers keyed by an IP string. It creates, looks up, checks
 * and stops one per address, adds or removes routes under the same key, and has one release call
 * that takes no key.
 */
package com.renvivex.swstclient.module.base.api.http;

import com.renvivex.swstclient.module.base.serviceloader.IServiceInterface;

public interface IHttpFactory extends IServiceInterface {

  IHttpServer createServer(String ip);

  void addRoute(String ip);

  void removeRoute(String ip);

  void release();

  IHttpServer getServer(String ip);

  boolean hasServer(String ip);

  void stopServer(String ip);
}
