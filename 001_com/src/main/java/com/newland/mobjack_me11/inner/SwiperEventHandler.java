/*
 * Turns frames decoded from the reader into controller state changes and listener callbacks.
 * handleResponse() is the entry point. Power-on frames of type 58 or 59 yield the KSN and the
 * ready signal, and types -15 and -14 set up the reply and the encoding. Type 17 frames run a
 * toggle-bit exchange, both for sending pendingData in blocks and for collecting multi-part
 * replies. Timers go out through scheduleTimer with states 1, 3 and 5, and the watchdog calls back
 * retryStart(), notifyTimeout() or resendCommand(). Transfer buffers live on the controller
 * (pendingData, pendingFrame, partialData).
 */
package com.newland.mobjack_me11.inner;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.lormeza.driver.LormeZaController;

/**
 * Handles decoded frames and timer events for the card reader; several methods work through
 * controller.readerState rather than this, so both must be the same instance.
 */
final class SwiperEventHandler {
   private Context context;
   private ErrorCode lastError;
   private byte[] data;
   /**
    * Grows by retryCount each time a sent frame is acknowledged; onTimeout() reports it plus 2,
    * and onReceivedData() receives it.
    */
   int receivedCount;
   /**
    * Counts decode results with a nonzero status, wrapping back to 0 after 3.
    */
   int sequence;
   String ksn;
   final LormeZaReader controller;
   /**
    * Set once a power-on frame has been parsed; after that, retryStart() does nothing.
    */
   boolean ksnParsed;
   /**
    * Makes sure only the first type -15 frame of a start attempt is answered; retryStart() resets
    * it.
    */
   boolean ackSent;
   boolean finished;
   /**
    * Zero when no multi-block send is in progress; otherwise blocks are sent for blockIndex 0 up
    * to totalBlocks-1.
    */
   int totalBlocks;
   int blockIndex;
   int retryCount;
   /**
    * Alternating sequence bit; an incoming frame counts only when its flag bit 16 matches this
    * value, and each accepted exchange flips it.
    */
   boolean toggle;
   /**
    * Holds the low six bits (mask 63) of the version byte in a type 58 frame.
    */
   int version;
   /**
    * Running count of the bytes gathered in controller.partialData.
    */
   int partialLength;
   /**
    * True while a sent frame waits for its acknowledgement; resendCommand() acts only while this
    * is set.
    */
   boolean awaitingAck;

   public SwiperEventHandler(LormeZaReader controller, Context context) {
      this.controller = controller;
      this.ksnParsed = false;
      this.ksn = "";
      this.version = 0;
      this.sequence = 0;
      this.ackSent = false;
      this.finished = false;
      this.totalBlocks = 0;
      this.blockIndex = 0;
      this.toggle = false;
      this.awaitingAck = false;
      this.retryCount = 0;
      this.receivedCount = 0;
      this.data = null;
      this.partialLength = 0;
      this.context = context;
   }

   public void notifyWaiting() {
      this.controller.status = LormeZaController.LormeZaControllerState.STATE_WAITING_FOR_DEVICE;
      if (this.controller.listener != null) {
         this.controller.listener.onWaitingForDevice();
      }

   }

   /**
    * State 1 makes the watchdog call retryStart() after the delay.
    */
   public void scheduleStep(long delay) {
      this.controller.readerState.scheduleTimer(1, delay);
   }

   /**
    * State 3 makes the watchdog call notifyTimeout() after 4 seconds unless it is re-armed or
    * cancelled first.
    */
   public void scheduleTimeout() {
      this.controller.readerState.scheduleTimer(3, 4000L);
   }

   /**
    * State 5 makes the watchdog call resendCommand() after the delay.
    */
   public void scheduleCommand(int delay) {
      this.controller.readerState.scheduleTimer(5, delay);
   }

   /**
    * The public scheduling methods reach this through controller.readerState; a non-positive delay
    * cancels the current deadline.
    */
   private void scheduleTimer(int state, long delay) {
      this.controller.detector.schedule(state, delay);
   }

   /**
    * A first call with no KSN yet restarts the command sender and re-arms itself for 3.5 s. If
    * decodeCount is already past 1 at a later call and still no KSN has arrived, it reports no
    * device instead. For example, decodeCount 0 becomes 1 and triggers a retry, then 1 becomes 2
    * and gives up.
    */
   public void retryStart() {
      this.controller.decodeCount++;
      if (!this.ksnParsed) {
         if (this.controller.decodeCount > 1) {
            this.notifyNoDevice();
            return;
         }

         this.ackSent = false;
         // The sender is stopped and buffered samples are cleared, so the restart begins from
         // empty input.
         this.controller.sampleSource.clear();
         this.controller.commandSender.stop();
         // The sender is restarted only if the controller is not idle; the 50 ms pause separates
         // the stop from the start.
         if (this.controller.status != LormeZaController.LormeZaControllerState.STATE_IDLE) {
            System.out.println("retry start...");

            try {
               Thread.sleep(50L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            this.controller.commandSender.start();
         }

         this.scheduleStep(3500L);
      }
   }

   public void notifyPlugged() {
      if (this.controller.detectChanges) {
         if (this.controller.listener != null) {
            this.controller.listener.onDevicePlugged();
         }

      }
   }

   public void notifyUnplugged() {
      this.controller.message = "";
      // The reader is stopped even when detectChanges is off; only the listener calls
      // (onInterrupted, then onDeviceUnplugged) depend on that flag.
      this.controller.stopLormeZa();
      if (this.controller.detectChanges) {
         if (this.controller.listener != null) {
            this.controller.listener.onInterrupted();
            this.controller.listener.onDeviceUnplugged();
         }

      }
   }

   public void notifyReady() {
      this.controller.runStatus = 3;
      this.controller.status = LormeZaController.LormeZaControllerState.STATE_RECORDING;
      if (this.controller.listener != null) {
         this.controller.listener.onDeviceReady();
      }

   }

   public void notifyNoDevice() {
      this.controller.stopLormeZa();
      if (this.controller.detectChanges) {
         if (this.controller.listener != null) {
            this.controller.listener.onNoDeviceDetected();
         }

      }
   }

   /**
    * Stops the reader first, then maps the code in place. Null becomes -1 "unknown error", and -3
    * is kept. Any code above -4 (such as -2, 0 or 5) becomes -2. A code of -4 or lower becomes -3
    * when its ErrorCode.fromCode message is the "KSN/key not yet set" text, and -1 otherwise.
    */
   public void notifyError(ErrorCode error) {
      this.controller.stopLormeZa();
      if (error == null) {
         error = new ErrorCode(-1, "unknown error");
      } else if (error.code != -3) {
         if (error.code > -4) {
            error.code = -2;
         } else if ("KSN/密钥尚未设置".equals(ErrorCode.fromCode((byte)error.code).message)) {
            error.code = -3;
         } else {
            error.code = -1;
         }
      }

      this.lastError = error;
      if (this.controller.listener != null) {
         // Reads the error back through controller.readerState, which is only the value just stored
         // when the controller's handler is this object.
         this.controller.listener.onError(this.controller.readerState.lastError.code, this.controller.readerState.lastError.message);
      }

      // Cleared after reporting, so that no earlier error is left in readerState.
      this.controller.readerState.lastError = null;
   }

   /**
    * The listener reads data and receivedCount from controller.readerState, and both are reset
    * after the callback.
    */
   protected void notifyReceivedData(byte[] received) {
      this.data = received;
      if (this.controller.listener != null) {
         this.controller.listener.onReceivedData(this.controller.readerState.data, this.controller.readerState.receivedCount);
      }

      this.controller.readerState.data = null;
      this.controller.readerState.receivedCount = 0;
   }

   /**
    * Drops any send or receive in progress and clears the pending buffers. For example, with
    * receivedCount 3, onTimeout gets 5, and receivedCount then goes back to 0.
    */
   public void notifyTimeout() {
      this.controller.readerState.totalBlocks = 0;
      this.controller.readerState.blockIndex = 0;
      this.controller.pendingData = null;
      this.controller.readerState.awaitingAck = false;
      this.controller.readerState.retryCount = 0;
      this.controller.pendingFrame = null;
      this.finished = true;
      this.controller.partialData = null;
      this.controller.readerState.partialLength = 0;
      if (this.controller.listener != null) {
         this.controller.listener.onTimeout(this.controller.readerState.receivedCount + 2);
      }

      this.controller.readerState.receivedCount = 0;
   }

   /**
    * Runs when a state 5 deadline passes and resends pendingFrame while retryCount is below 2.
    * With retryCount 0 it resends and sets 1, with 1 it resends and sets 2, and with 2 it gives up
    * through notifyTimeout(). So each frame is sent once and resent at most twice.
    */
   public void resendCommand() {
      if (this.awaitingAck) {
         if (this.retryCount < 2) {
            this.controller.commandSender.queueData(this.controller.pendingFrame);
            System.out.println("onResendCmd!");
            this.controller.readerState.scheduleCommand(LormeZaReader.sendTimeout);
            this.retryCount++;
         } else {
            this.awaitingAck = false;
            this.retryCount = 0;
            this.notifyTimeout();
         }
      }

   }

   /**
    * A type 58 frame needs at least 15 bytes, with the version at byte 4 and the KSN in bytes 5 to
    * 12 as 16 hex digits. A type 59 frame needs at least 27 bytes and takes the KSN from bytes 17
    * to 24. A frame too short for its type still marks the KSN as parsed, with an empty value.
    * Other types return with nothing changed. notifyReady() runs only when runStatus is nonzero.
    */
   private void parseKsn(byte[] frame) {
      System.out.println("上电成功！！！！！！！！！！！！");
      if (frame != null && frame.length >= 4) {
         String value = "";
         int pos = 4;
         switch(frame[3]) {
         case 58:
            if (frame.length < 15) {
               break;
            }

            byte versionByte = frame[pos];
            this.version = frame[pos] & 63;
            ++pos;
            value = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++]);
            System.out.println((new StringBuilder("Ver:")).append(versionByte).append("\n").append("ksn:").append(value).toString());
            System.out.println("SDK:3.2.1_ME11");
            break;
         case 59:
            if (frame.length < 27) {
               break;
            }

            pos = pos + 1 + 12;
            value = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++], frame[pos++]);
            break;
         default:
            return;
         }

         this.ksnParsed = true;
         this.finished = true;
         this.ksn = value;
         this.controller.message = value;
         if (this.controller.runStatus != 0) {
            this.notifyReady();
         }

      }
   }

   public void handleResponse(DecodeResult result) {
      // A failed decode carries no frames; it only moves sequence along, and processing stops.
      if (result.getStatus() != 0) {
         if (result.status == 0) {
            this.sequence = 0;
         } else {
            ++this.sequence;
            if (this.sequence > 3) {
               this.sequence = 0;
            }
         }

         return;
      }

      // Frames are handled in order, and the first null frame ends the loop.
      for(int index = 0; index < result.getFrameCount(); ++index) {
         byte[] frame = result.getFrame(index);
         if (frame == null) {
            break;
         }

         if (frame[3] == -15) {
            if (!this.ackSent) {
               this.ackSent = true;
               // Replies with command type -14 and echoes byte 4 of the incoming frame.
               this.controller.commandSender.queueCommand(new byte[]{-14, frame[4]}, true);
            }
         } else if (frame[3] == -14) {
            // Bits 4 to 6 of byte 4 (mask 112) pick the encoding: 0 gives (1,0,0), 16 gives
            // (2,0,0), 32 gives (0,1,0), 48 gives (0,2,0) and 64 gives (0,0,1); other values leave
            // it unchanged.
            if ((frame[4] & 112) == 0) {
               this.controller.commandSender.setEncoding(1, 0, 0);
            } else if ((frame[4] & 112) == 16) {
               this.controller.commandSender.setEncoding(2, 0, 0);
            } else if ((frame[4] & 112) == 32) {
               this.controller.commandSender.setEncoding(0, 1, 0);
            } else if ((frame[4] & 112) == 48) {
               this.controller.commandSender.setEncoding(0, 2, 0);
            } else if ((frame[4] & 112) == 64) {
               this.controller.commandSender.setEncoding(0, 0, 1);
            }
         } else {
            int flags;
            // frame types 58 and 59 carry the power-on response with the KSN
            if (frame[3] != 58 && frame[3] != 59) {
               if (frame[3] == 17) {
                  // Keeps the high nibble of byte 1. Bit 32 acknowledges a frame this side sent.
                  // Bit 64 carries a reply that is acknowledged and delivered at once. Any other
                  // type 17 frame is one part of a reply, bit 16 is the sequence bit, and bit 128
                  // marks that more parts follow.
                  flags = frame[1] & -16;
                  byte[] block = null;
                  if ((flags & 32) != 0) {
                     if ((flags & 16) != 0 && this.controller.readerState.toggle || (flags & 16) == 0 && !this.controller.readerState.toggle) {
                        if (this.controller.readerState.totalBlocks != 0) {
                           // Acknowledging the last block, or having no pendingData, ends the
                           // transfer; otherwise the next block is sent.
                           if (this.controller.readerState.blockIndex == this.controller.readerState.totalBlocks - 1 || this.controller.pendingData == null) {
                              this.controller.readerState.toggle = !this.controller.readerState.toggle;
                              this.controller.readerState.totalBlocks = 0;
                              this.controller.readerState.blockIndex = 0;
                              this.controller.pendingData = null;
                              this.controller.readerState.awaitingAck = false;
                              this.controller.readerState.receivedCount += this.controller.readerState.retryCount;
                              this.controller.readerState.retryCount = 0;
                              this.controller.pendingFrame = null;
                              this.controller.readerState.finished = true;
                           } else {
                              ++this.controller.readerState.blockIndex;
                              this.controller.readerState.toggle = !this.controller.readerState.toggle;
                              byte header;
                              // The last block carries the remaining bytes with header 16 or 0,
                              // and earlier blocks carry exactly packageLength bytes with header
                              // -112 or -128. For example, with packageLength 100 and 250 bytes of
                              // data, block index 2 copies bytes 200 to 249 into a 51-byte block.
                              if (this.controller.readerState.blockIndex == this.controller.readerState.totalBlocks - 1) {
                                 if (this.controller.readerState.toggle) {
                                    header = 16;
                                 } else {
                                    header = 0;
                                 }

                                 block = new byte[this.controller.pendingData.length - this.blockIndex * LormeZaReader.packageLength + 1];
                                 System.arraycopy(this.controller.pendingData, this.blockIndex * LormeZaReader.packageLength, block, 1, this.controller.pendingData.length - this.blockIndex * LormeZaReader.packageLength);
                              } else {
                                 if (this.controller.readerState.toggle) {
                                    header = -112;
                                 } else {
                                    header = -128;
                                 }

                                 block = new byte[LormeZaReader.packageLength + 1];
                                 System.arraycopy(this.controller.pendingData, this.blockIndex * LormeZaReader.packageLength, block, 1, LormeZaReader.packageLength);
                              }

                              // Byte 0 of each block is the type 17 marker, and the payload starts
                              // at byte 1.
                              block[0] = 17;
                              byte[] packet = LormeZaReader.buildFrame(block, header);
                              this.controller.sampleSource.clear();
                              this.controller.pendingFrame = packet;
                              int sendLength = this.controller.commandSender.queueData(packet);
                              // Derives the resend delay from the queued length: 9600 gives
                              // 9600/96 + 800 = 900 ms. resendCommand() reuses the same value.
                              LormeZaReader.sendTimeout = sendLength / 96 + 800;
                              this.controller.readerState.scheduleCommand(LormeZaReader.sendTimeout);
                              this.controller.readerState.awaitingAck = true;
                              this.controller.readerState.receivedCount += this.controller.readerState.retryCount;
                              this.controller.readerState.retryCount = 0;
                           }
                        } else {
                           // A send without blocks (totalBlocks 0) is complete as soon as its
                           // acknowledgement arrives.
                           this.controller.readerState.toggle = !this.controller.readerState.toggle;
                           this.controller.readerState.awaitingAck = false;
                           this.controller.readerState.receivedCount += this.controller.readerState.retryCount;
                           this.controller.readerState.retryCount = 0;
                           this.controller.pendingFrame = null;
                           this.controller.readerState.finished = true;
                        }
                     }
                  } else if ((flags & 64) != 0) {
                     this.controller.readerState.toggle = !this.controller.readerState.toggle;
                     this.controller.readerState.awaitingAck = false;
                     this.controller.readerState.receivedCount += this.controller.readerState.retryCount;
                     this.controller.readerState.retryCount = 0;
                     this.controller.pendingFrame = null;
                     this.controller.readerState.finished = true;
                     byte[] ack = new byte[]{17};
                     byte ackHeader;
                     // The acknowledgement header (48 or 32) follows the toggle value after it has
                     // been flipped.
                     if (this.controller.readerState.toggle) {
                        ackHeader = 48;
                     } else {
                        ackHeader = 32;
                     }

                     byte[] ackPacket = LormeZaReader.buildFrame(ack, ackHeader);
                     this.controller.sampleSource.clear();
                     int sendLength = this.controller.commandSender.queueData(ackPacket);

                     try {
                        // Waits sendLength/96 ms after queuing the acknowledgement before
                        // delivering the payload.
                        Thread.sleep(sendLength / 96);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }

                     // The payload leaves out the first 4 and the last 2 bytes of the frame.
                     byte[] payload = new byte[frame.length - 6];
                     System.arraycopy(frame, 4, payload, 0, payload.length);
                     this.notifyReceivedData(payload);
                  } else if (this.controller.readerState.totalBlocks == 0 && !this.controller.readerState.awaitingAck) {
                     this.scheduleTimer(3, -1L);
                     if ((flags & 16) != 0 && this.controller.readerState.toggle || (flags & 16) == 0 && !this.controller.readerState.toggle) {
                        this.controller.readerState.toggle = !this.controller.readerState.toggle;
                        byte[] ack = new byte[]{17};
                        byte ackHeader;
                        if ((flags & 16) != 0) {
                           ackHeader = 48;
                        } else {
                           ackHeader = 32;
                        }

                        byte[] ackPacket = LormeZaReader.buildFrame(ack, ackHeader);
                        this.controller.sampleSource.clear();
                        int sendLength = this.controller.commandSender.queueData(ackPacket);
                        if (this.controller.partialData != null) {
                           // Appends this frame's payload. For example, 10 buffered bytes plus a
                           // 20-byte frame give 10 + 14 = 24 bytes.
                           byte[] merged = new byte[this.controller.partialData.length + frame.length - 6];
                           System.arraycopy(this.controller.partialData, 0, merged, 0, this.controller.partialData.length);
                           System.arraycopy(frame, 4, merged, this.controller.partialData.length, frame.length - 6);
                           this.controller.partialData = merged;
                        } else {
                           this.controller.partialData = new byte[frame.length - 6];
                           System.arraycopy(frame, 4, this.controller.partialData, 0, this.controller.partialData.length);
                        }

                        this.controller.readerState.partialLength += frame.length - 6;
                        // the high flag bit marks that more parts follow
                        if ((flags & 128) != 0) {
                           this.scheduleTimeout();
                        } else {
                           try {
                              // Waits for the last acknowledgement in the same way as a
                              // single-frame reply, then delivers the whole buffer and resets it.
                              Thread.sleep(sendLength / 96);
                              System.out.println(sendLength / 96 + "");
                           } catch (InterruptedException e) {
                              e.printStackTrace();
                           }

                           this.notifyReceivedData(this.controller.partialData);
                           this.controller.partialData = null;
                           this.controller.readerState.partialLength = 0;
                        }
                     } else {
                        // A part whose sequence bit does not match was already taken, so it is
                        // acknowledged again without being appended, and the timeout is re-armed.
                        byte[] ack = new byte[]{17};
                        byte ackHeader;
                        if ((flags & 16) != 0) {
                           ackHeader = 48;
                        } else {
                           ackHeader = 32;
                        }

                        byte[] ackPacket = LormeZaReader.buildFrame(ack, ackHeader);
                        this.controller.sampleSource.clear();
                        this.controller.commandSender.queueData(ackPacket);
                        this.scheduleTimeout();
                     }
                  }
               }
            } else {
               // A power-on response cancels the controller's timeout and the pending retryStart
               // deadline before the KSN is parsed.
               this.controller.cancelTimeout();
               this.scheduleTimer(1, -1L);
               this.parseKsn(frame);
            }
         }
      }
   }

   public String getExternalFilesPath() {
      // Builds the app's files directory under the external storage root from the context's
      // package name.
      return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + this.context.getPackageName() + "/files";
   }

   public AudioManager getAudioManager() {
      // "audio" is the value of Context.AUDIO_SERVICE.
      return (AudioManager)this.context.getSystemService("audio");
   }

   public Context getContext() {
      return this.context;
   }

   public boolean isSupported() {
      return false;
   }

   public void release() {
   }
}
