/*
 * Keeps one TCP connection that exchanges JSON objects, each framed as a 4-byte length header
 * followed by the body bytes. The constructor starts a HandlerThread whose handler serializes and
 * writes outgoing frames. It also starts a read thread that connects, then loops reading frames
 * and parsing each into a JsonObject. Every listener callback is posted to the Looper given to the
 * constructor, and each posted callback re-reads mListener, so nothing is delivered once
 * shutdown() has cleared it. When the read loop ends for any reason, it resets the connection
 * flags and posts shutdown() to that Looper.
 */
package com.mivario.android.handler;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mivario.android.manager.LogManager;
import com.mivario.android.utils.ByteHelper;
import com.mivario.android.utils.GsonHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocketHandler {
    private static final String TAG = "SocketHandler";
    /**
     * Caps incoming frame bodies, which are read into a fixed buffer of this size; for outgoing
     * frames it is only the initial capacity of a buffer that can grow.
     */
    private static final int MAX_MESSAGE_SIZE = 1024;

    private static final int SENDER_MSG_MSG = 2;

    public interface SocketListener {
        void onSocketConnected();

        void onSocketClosed();

        void onSocketError(String error);

        void onSocketMessage(JsonObject message);
    }

    /**
     * Only used to number send thread names, e.g. the third instance's thread is named
     * "SocketHandler-3".
     */
    private static volatile int sSocketHandlerIndex = 0;
    /**
     * Set true by the read thread after connect succeeds and false when its loop ends; together
     * with mClosing it decides isConnected().
     */
    private volatile boolean mSocketConnected;
    private JsonObject mCmdToSendOnConnected;

    /**
     * Set by shutdown() or by a failed write; the read loop checks it before each frame, so a stop
     * is only noticed after the current blocking read returns or fails.
     */
    private volatile boolean mClosing;
    private volatile SocketListener mListener;

    private Handler mListenerHandler;

    private Thread mReadThread;

    private final Socket mSocket = new Socket();

    private HandlerThread mHandlerThread;

    /**
     * Nulled by the read thread when it exits, which makes send(JsonObject) report "not connected"
     * from then on.
     */
    private volatile Handler mSendHandler;

    public SocketHandler(Looper listenerLooper, SocketListener listener, String addressAndPort, int timeout, JsonObject cmdToSendOnConnected) {
        mListener = listener;
        mCmdToSendOnConnected = cmdToSendOnConnected;
        mListenerHandler = new Handler(listenerLooper);
        init(addressAndPort, timeout);
    }

    /**
     * A non-null error is reported through onSocketError before onSocketClosed; a null error gives
     * only onSocketClosed.
     */
    private void triggerSocketCloseEvent(final String error) {
        mListenerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    if (error != null) {
                        mListener.onSocketError(error);
                    }
                    // error为空，则“特意”停止收取Buffer
                    mListener.onSocketClosed();
                }
            }
        });
    }

    /**
     * Synchronized and callable more than once: after an explicit call, the read thread's exit
     * posts it again to the listener Looper. Clearing mListener first turns callbacks that are
     * already posted into no-ops.
     */
    public synchronized void shutdown() {
        mClosing = true;
        mListener = null;

        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        mReadThread = null;
        // Closing the socket ends a blocked read; quitting the looper ends the send thread.
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }

        if (mHandlerThread != null) {
            mHandlerThread.interrupt();
            mHandlerThread.quit();
        }
        mHandlerThread = null;
    }

    public boolean isConnected() {
        return mSocketConnected && !mClosing;
    }

    /**
     * Puts "Type" and eventName in front of otherArgs, so sendEvent("Join") passes two values and
     * takes the argsToJsonObject path of send(Object...).
     */
    public void sendEvent(String eventName, Object ...otherArgs) {
        List<Object> args = new ArrayList<>(Arrays.asList(otherArgs));
        args.add(0, "Type");
        args.add(1, eventName);
        send(args.toArray());
    }

    /**
     * A single argument is converted as a whole object and must serialize to a JSON object; any
     * other count, including zero, is handed to GsonHelper.argsToJsonObject.
     */
    public void send(Object ...args) {
        if (args.length == 1) {
            send(GsonHelper.objectToJsonElement(args[0]).getAsJsonObject());
        } else {
            send(GsonHelper.argsToJsonObject(args));
        }
    }

    /**
     * Serializes on the caller's thread and queues the text for the send thread. Before connect
     * succeeds, after the loop ends, or after shutdown(), the command is dropped and an error plus
     * a close event are posted instead.
     */
    public void send(JsonObject cmd) {
        if (!isConnected() || mSendHandler == null) {
            triggerSocketCloseEvent("未连接");
            return;
        }

        mSendHandler.sendMessage(mSendHandler.obtainMessage(SENDER_MSG_MSG, cmd.toString()));
    }

    private void init(final String addressAndPort, final int timeout) {
        mHandlerThread = new HandlerThread("SocketHandler-" + (++sSocketHandlerIndex));
        mHandlerThread.start();
        // The state below is only touched on the send thread, so the header array and buffer are
        // reused for every frame without locking.
        mSendHandler = new Handler(mHandlerThread.getLooper()) {
            private byte[] mHeaderBytes = new byte[4];
            private MyByteArrayOutputStream mByteArrayOutputStream = new MyByteArrayOutputStream();
            private PrintStream mPrintStream = new PrintStream(mByteArrayOutputStream);

            @Override
            public void handleMessage(Message msg) {
                // Messages queued before a disconnect are discarded here rather than written.
                if (!isConnected()) {
                    return;
                }

                switch (msg.what) {
                    case SENDER_MSG_MSG: {
                        // Reset so that getCount() measures only this message; the header then
                        // holds that byte count, e.g. "{}" gives a length of 2. PrintStream
                        // encodes with the platform default charset, so the header counts bytes,
                        // not characters.
                        mByteArrayOutputStream.reset();
                        String dataToSend = (String)msg.obj;
                        LogManager.d(TAG, "send " + dataToSend);
                        mPrintStream.print(dataToSend);

                        ByteHelper.intToByteArray(mByteArrayOutputStream.getCount(), mHeaderBytes, 0);
                        try {
                            OutputStream os = mSocket.getOutputStream();
                            os.write(mHeaderBytes);
                            os.write(mByteArrayOutputStream.getBuf(), 0, mByteArrayOutputStream.getCount());
                        } catch (IOException e) {
                            LogManager.e(TAG, "写错误", e);
                            // Marks the connection as closing, so the read loop stops after its
                            // current read and later sends are dropped.
                            mClosing = true;
                            triggerSocketCloseEvent("写错误");
                        }
                        break;
                    }
                }
            }
        };

        mReadThread = new Thread() {
            @Override
            public void run() {
                DataInputStream mSocketInputStream;
                try {
                    String[] tcpHostAndPort = addressAndPort.split(":", 2);
                    // timeout is the connect timeout in milliseconds; a timeout or an unknown host
                    // lands in the IOException branch.
                    mSocket.connect(new InetSocketAddress(
                            InetAddress.getByName(tcpHostAndPort[0]),
                            Integer.parseInt(tcpHostAndPort[1])),
                            timeout);
                    mSocket.setKeepAlive(true);
                    LogManager.i(TAG, "连接成功: " + addressAndPort);
                    mSocketInputStream = new DataInputStream(mSocket.getInputStream());
                } catch (IOException e) {
                    LogManager.e(TAG, "连接失败", e);
                    // This early return skips the finally block below, so no shutdown() is posted
                    // and the send thread keeps running until the owner calls shutdown().
                    triggerSocketCloseEvent("连接失败");
                    return;
                }

                try {
                    // Set before the connected callback is posted, so the queued
                    // mCmdToSendOnConnected passes the isConnected() check in send().
                    mSocketConnected = true;

                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onSocketConnected();
                            }

                            if (mCmdToSendOnConnected != null) {
                                send(mCmdToSendOnConnected);
                            }
                        }
                    });

                    // Both buffers are reused for every frame; messageData is overwritten from
                    // index 0 each time, and only messageLength bytes are decoded.
                    byte[] messageHeader = new byte[4];
                    byte[] messageData = new byte[MAX_MESSAGE_SIZE];
                    JsonParser jsonParser = new JsonParser();

                    while (!mClosing) {
                        mSocketInputStream.readFully(messageHeader);
                        int messageLength = ByteHelper.byteArrayToInt(messageHeader, 0);
                        // A header above 1024 ends the connection through the IOException branch,
                        // which reports a plain close without an error.
                        if (messageLength > MAX_MESSAGE_SIZE) {
                            throw new IOException("message size too big: " + messageLength);
                        }
                        mSocketInputStream.readFully(messageData, 0, messageLength);
                        // Decoded with the platform default charset.
                        final String body = new String(messageData, 0, messageLength);

                        // Malformed JSON or a non-object body throws an unchecked exception, which
                        // reaches the generic branch and reports an error before closing.
                        final JsonObject jsonObject = jsonParser.parse(body).getAsJsonObject();
                        if (jsonObject == null) {
                            throw new Exception("response is not a JsonObject: " + body);
                        }
                        mListenerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onSocketMessage(jsonObject);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    LogManager.e(TAG, "读取失败", e);
                    // IOException covers the socket being closed by shutdown(), peer disconnects
                    // and oversized frames, and all of these are reported as a close without an
                    // error; anything else is reported as a read failure.
                    if (e instanceof IOException) {
                        triggerSocketCloseEvent(null);
                    } else {
                        triggerSocketCloseEvent("读取失败");
                    }
                } finally {
                    // Runs on every exit after a successful connect; mClosing is reset here, and
                    // the posted shutdown() then sets it again.
                    mSocketConnected = false;
                    mClosing = false;
                    mSendHandler = null;

                    mListenerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shutdown();
                        }
                    });
                }
            }
        };
        mReadThread.start();
    }

    /**
     * Exposes the protected buf and count, so a frame is written straight from the internal array
     * without the copy that toByteArray() makes.
     */
    private static class MyByteArrayOutputStream extends ByteArrayOutputStream {
        byte[] getBuf() {
            return this.buf;
        }

        int getCount() {
            return this.count;
        }

        MyByteArrayOutputStream() {
            super(MAX_MESSAGE_SIZE);
        }
    }
}
