package com.newland.device;

import android.content.Context;
import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.SystemClock;
import android.util.Log;

import com.newland.device.util.HexDump;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LocalSocketConnection implements SecurityChannel {
    final static private String logTag = LocalSocketConnection.class
            .getSimpleName();

    private final static int DEFAULT_TIMEOUT_SECONDS = 10;
    private LocalSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private static final String SOCKET_NAME = "SECURITY_MODULE_SOCKET";

    public LocalSocketConnection() {
    }

    @Override
    public int connect(Context context) throws IOException {
        // Two attempts at most, with a 500 ms pause after each IOException before the service is
        // started again and the socket retried.
        for (int i = 0; i <= 1; ++i) {
            LocalSocket tempSocket = null;
            try {
                // connect default socket
                Log.w(logTag, "before connect");

                // The service is started before each attempt so that it can create the named local
                // socket if it is not yet listening.
                Intent intent = new Intent();
                intent.setAction("com.newland.servicedemo.NlPosService");
                // Service intents must be explicit from Android 5 on; the action names its package.
                intent.setPackage("com.newland.servicedemo");
                context.startService(intent);

                tempSocket = new LocalSocket();
                tempSocket.connect(new LocalSocketAddress(SOCKET_NAME));
                Log.w(logTag, "connect success");
                socket = tempSocket;
                break;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    if (tempSocket != null) {
                        tempSocket.close();
                    }
                    Thread.sleep(500);
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "Service connect fail!");
                socket = null;
            }
        }

        // socket连接失败，多次重试包括后台安卓服务无法启动的情况
        if (socket == null) 
        {
            throw new IOException("Device connect exception");
        }

        // Streams are taken only after a successful connect; the method never returns anything but
        // 0, and failures surface as IOException.
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        return 0;
    }

    @Override
    public void close() {
        try {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            inputStream = null;
            outputStream = null;
            socket = null;
        }
    }

    @Override
    public void write(byte[] data) throws IOException {
        if (outputStream == null) {
            throw new IOException("No socket is connected!");
        }
        outputStream.write(data);
    }

    @Override
    public int read(byte[] buffer) throws IOException, TimeoutException {
        return readWithTimeout(buffer, DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public int readWithTimeout(byte[] buffer, long timeout, TimeUnit unit)
            throws IOException, TimeoutException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }
        // Example: 10 seconds gives 10000 ms; the wait polls every millisecond until the whole
        // buffer length is available.
        int timeoutMills = (int) unit.toMillis(timeout);
        long startTime = System.currentTimeMillis();
        // Blocks until the full buffer can be read at once, so read normally fills the array; a
        // short stream times out rather than returning a partial count.
        while (inputStream.available() < buffer.length) {
            if (System.currentTimeMillis() - startTime > timeoutMills) {
                throw new TimeoutException("Read buffer timeout！");
            }
            SystemClock.sleep(1);
        }
        return inputStream.read(buffer);
    }

    @Override
    public void clearBuffer() throws IOException {
        if (inputStream == null) {
            throw new IOException("No socket is connected!");
        }
        // Drains in chunks of at most 512 bytes; the idle counter restarts after each chunk, so
        // the loop ends only after about 10 ms with nothing available.
        byte[] dummy = new byte[512];
        int timeOut = 10;
        int readLen = -1;
        while (timeOut > 0) {
            if ((readLen = inputStream.available()) > 0) {
                inputStream.read(dummy, 0,
                        readLen > dummy.length ? dummy.length : readLen);
                timeOut = 10;
                // Logs the whole 512-byte array, including bytes left from earlier chunks beyond
                // readLen.
                Log.e(logTag, "{clearBuffer}" + HexDump.toHexString(dummy));
            } else {
                SystemClock.sleep(1);
                timeOut--;
            }
            readLen = -1;
        }
    }

}
