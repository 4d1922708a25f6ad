/*
 * Runs HTTP requests on a fixed pool of five threads and hands each result to a
 * RequestResultInterface on the main thread. sendProtocol chooses the HttpRequest call from the
 * method string, reads the reply as text, and either delivers it raw or parses it as JSON. A
 * result of 0 is mapped by Jackson onto the class of type, other codes fail with the reply's msg,
 * and force 9 ends the request silently. Exceptions are reported as errors, and cancel() raises a
 * shared counter that each request compares with the value it was sent with.
 */
package com.zallevan.officehelper.server.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResultInterface;
import com.zallevan.officehelper.util.Util;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文件名：NewHttpProtocolService.java 用途：http请求协议接口实现器
 */
public class NewHttpProtocolService {
    /**
     * 最大线程数
     */
    private static final int MAX_HTTP_THREAD_COUNT = 5;
    /**
     * 发送消息成功
     */
    public static final int SEND_SUCCESS = 10;
    /**
     * 发送消息失败
     */
    public static final int SEND_FAILED = 20;
    /**
     * 请求接受错误
     */
    public static final int SEND_RECEIVE_ERROR = 30;
    /**
     * 发送异常
     */
    public static final int SEND_EXCEPTION = 40;

    /**
     * Raised by each cancel(). A request delivers its result only while the count is the one it
     * was sent with, so a cancel drops the requests sent before it and not those sent after.
     */
    private static volatile int cancelCount = 0;
    /**
     * 线程池实例
     */
    private static ExecutorService mExecutorService = Executors.newFixedThreadPool(MAX_HTTP_THREAD_COUNT);

    /**
     * 功能：http协议传输
     *
     * @param protocol
     * @param pram
     * @param method 请求方式
     */
    @SuppressLint("HandlerLeak")
    public static void sendProtocol(final String protocol, final Object pram, final String method,
                                    final ProtocolType type, final RequestResultInterface requestResult) {
        // Created per request, so the features set below touch only this request.
        final ObjectMapper oMapper = new ObjectMapper();
        // Taken on the calling thread; if it is 3 here and cancel() makes it 4 before a check on
        // the worker, nothing is delivered.
        final int sentCancelCount = cancelCount;
        // 信息处理Handler
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Bound to the main looper, so callbacks run on the main thread; with a null
                // requestResult every message is discarded.
                if (null != requestResult) {
                    switch (msg.what) {
                        case SEND_SUCCESS:
                            requestResult.onSuccess(msg.obj);
                            break;

                        case SEND_FAILED:
                            requestResult.onFailure((CharSequence) msg.obj);
                            break;

                        // Non-zero result codes arrive here and go to onFailure, as SEND_FAILED
                        // does.
                        case SEND_RECEIVE_ERROR:
                            requestResult.onFailure((CharSequence) msg.obj);
                            break;

                        case SEND_EXCEPTION:
                            // msg.obj is null when the exception carried no message.
                            requestResult.OnErrorResult((CharSequence) msg.obj);
                            break;

                        default:
                            break;
                    }
                }
            }
        };
        // 开启http连接
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Message msg;
                boolean checkResult = true;
                boolean getString = false;
                InputStream in = null;
                Bundle data = new Bundle();

                try {
                    // Checked when the task starts, so a request still queued behind five running
                    // ones is never sent if cancel() ran meanwhile.
                    if (sentCancelCount == cancelCount) {
                        Util.print("isInterrupt 正常运行！");
                        // Matched case-sensitively; a null method throws and is reported as
                        // SEND_EXCEPTION.
                        if (method.equals("GET")) {
                            in = HttpRequest.GET(protocol, pram);
                        } else if (method.equals("POST")) {
                            in = HttpRequest.POST(protocol, pram);
                        } else if (method.equals("postLongTimeout")) {
                            in = HttpRequest.postLongTimeOut(protocol, pram);

                        } else if (method.equals("file")) {
                            in = HttpRequest.postImage(protocol, pram);
                        } else if (method.equals("filephoto")) {
                            in = HttpRequest.uploadFile(protocol, pram);

                        } else if (method.equals("GETWITHOUTRESULT")) {
                            // The reply is mapped whole without looking at its result code.
                            checkResult = false;
                            in = HttpRequest.GET(protocol, pram);
                        } else if (method.equals("getString")) {
                            // Raw text is delivered, with no JSON parsing and no result-code
                            // check.
                            getString = true;
                            in = HttpRequest.GET_WITHOUR_TOKEN(protocol, pram);
                        } else if (method.equals("postWavFile")) {
                            in = HttpRequest.postWavFile(protocol, pram);
                        }

                        String json = HttpRequest.InputStreamTOString(in);
                        Util.print("json----------------" + json);
                        msg = new Message();
                        if (getString) {
                            msg.what = SEND_SUCCESS;
                            msg.obj = json;
                        } else {
                            // A body that is not a JSON object throws and is reported as
                            // SEND_EXCEPTION.
                            JSONObject reply = new JSONObject(json);

                            if (checkResult) {
                                // A reply without an integer result field throws into the
                                // exception path.
                                if (reply.getInt("result") == 0) {
                                    // Fields the response class lacks are skipped, here and in
                                    // the branch at the bottom.
                                    oMapper.configure(
                                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                            false);
                                    // Empty strings for object-typed fields become null; the
                                    // GETWITHOUTRESULT branch does not enable this.
                                    oMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
                                    // 获取java对象
                                    msg.obj = oMapper.readValue(json, type.getCls());
                                    msg.what = SEND_SUCCESS;
                                } else {

                                    // Left at 0 when force is missing or not an int, since the
                                    // empty catch swallows the error.
                                    int force = 0;
                                    try {
                                        force = reply.getInt("force");
                                    } catch (Exception e) {

                                    }
                                    if (force == 9) {
                                        // Returning before any message is built means a force 9
                                        // reply gets no callback at all, neither failure nor
                                        // error.
                                        return;
                                    }
                                    msg.what = SEND_RECEIVE_ERROR;
                                    // A reply with no msg field throws here and is reported as
                                    // SEND_EXCEPTION instead.
                                    msg.obj = reply.getString("msg");
                                }
                            } else {

                                oMapper.configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                                msg.obj = oMapper.readValue(json, type.getCls());
                                msg.what = SEND_SUCCESS;

                            }
                        }
                        // The bundle stays empty; nothing is put into it.
                        msg.setData(data);
                        // 消息处理
                        if (sentCancelCount == cancelCount) {
                            // A cancel made while the request was running drops the result here.
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Failures of the request, JSON parsing, missing fields and mapping all end
                    // here.
                    e.printStackTrace();

                    Util.print("isInterrupt 中断运行！");
                    msg = new Message();
                    msg.what = SEND_EXCEPTION;
                    msg.setData(data);
                    if (e.getMessage() != null) {
                        msg.obj = e.getMessage();
                    } else {
                        e.printStackTrace();
                    }
                    // The error of a cancelled request is dropped as well.
                    if (sentCancelCount == cancelCount) {
                        handler.sendMessage(msg);
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 功能：取消当前协议传输
     */
    public static void cancel() {
        // Requests sent from now on are not affected. Running tasks check it before and after the
        // request.
        cancelCount++;
    }

}
