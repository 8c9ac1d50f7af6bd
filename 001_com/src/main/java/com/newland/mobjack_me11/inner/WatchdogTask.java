/*
 * Runnable that runs DeviceWatchdog.runLoop() on the watchdog's own background thread.
 */
package com.newland.mobjack_me11.inner;

class WatchdogTask implements Runnable {
   final DeviceWatchdog owner;

   WatchdogTask(DeviceWatchdog owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.runLoop();
   }
}
