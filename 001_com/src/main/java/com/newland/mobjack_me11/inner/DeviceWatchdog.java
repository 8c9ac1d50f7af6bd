/*
 * Runs a low-priority background loop that wakes every 200 ms and, once the scheduled deadline has
 * passed, calls the SwiperEventHandler method chosen by the pending state code. schedule() records
 * the state and the deadline; startThread() and stopThread() start and stop the loop through the
 * volatile running flag. While state 0 is pending, the loop also reads the sticky HEADSET_PLUG
 * broadcast, and a headset with a microphone cancels the deadline.
 */
package com.newland.mobjack_me11.inner;

import android.content.Intent;
import android.content.IntentFilter;

final class DeviceWatchdog {
   private SwiperEventHandler handler;
   private Thread thread;
   /**
    * Volatile so that the loop thread sees stopThread() clear it and leaves its while loop.
    */
   private volatile boolean running = false;
   /**
    * -1 means no deadline is pending; a positive value is an absolute time in milliseconds from
    * System.currentTimeMillis().
    */
   private long deadline = -1L;
   /**
    * Selects the handler call when the deadline passes: 0 no device, 1 retry start, 2 to 4
    * timeout, 5 resend, anything else a timeout error.
    */
   private int pendingState = 0;

   public DeviceWatchdog(SwiperEventHandler handler) {
      this.handler = handler;
      this.running = false;
      this.deadline = -1L;
   }

   /**
    * running is set before the thread starts, so a second call or a stop right after finds it.
    */
   public synchronized void startThread() {
      if (!this.running) {
         this.running = true;
         this.deadline = -1L;
         this.thread = new Thread(new WatchdogTask(this));
         this.thread.setPriority(Thread.MIN_PRIORITY);
         this.thread.start();
      }
   }

   public synchronized void stopThread() {
      try {
         if (this.running) {
            this.running = false;
            // Waits at most 30 ms, while one pass of the loop can sleep 200 ms, so the thread may
            // still be finishing its pass when the reference is cleared.
            this.thread.join(30L);
            this.thread = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void schedule(int state, long delay) {
      this.pendingState = state;
      // For example, schedule(3, 4000) at time T fires at about T+4000 (to within one 200 ms
      // pass), while schedule(1, -1) cancels any deadline but still overwrites pendingState.
      if (delay <= 0L) {
         this.deadline = -1L;
      } else {
         this.deadline = System.currentTimeMillis() + delay;
      }
   }

   protected static boolean isHeadsetWithMic(Intent intent) {
      if (intent == null) {
         return false;
      } else {
         // Both the "state" and "microphone" extras must be at least 1 for the intent to count.
         int state = intent.getExtras().getInt("state");
         int microphone = intent.getExtras().getInt("microphone");
         return state >= 1 && microphone >= 1;
      }
   }

   final void runLoop() {
      IntentFilter intentfilter = new IntentFilter();
      intentfilter.addAction("android.intent.action.HEADSET_PLUG");

      while(this.running) {
         try {
            Thread.sleep(200L);
            if (this.deadline > 0L) {
               if (this.deadline < System.currentTimeMillis()) {
                  // The deadline is cleared before dispatch, so each deadline fires once; a
                  // handler that needs another event schedules a new one.
                  this.deadline = -1L;
                  switch(this.pendingState) {
                  case 0:
                     this.handler.notifyNoDevice();
                     continue;
                  case 1:
                     this.handler.retryStart();
                     continue;
                  case 2:
                     this.handler.notifyTimeout();
                     continue;
                  case 3:
                     this.handler.notifyTimeout();
                     continue;
                  case 4:
                     this.handler.notifyTimeout();
                     continue;
                  case 5:
                     this.handler.resendCommand();
                     continue;
                  default:
                     this.handler.notifyError(ErrorCode.timeout);
                     continue;
                  }
               }

               // while waiting for a device, a headset with microphone cancels the deadline
               if (this.pendingState == 0 && isHeadsetWithMic(this.handler.getContext().registerReceiver(null, intentfilter))) {
                  this.deadline = -1L;
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
