/*
 * Runs HTTP requests on a fixed pool of five threads and hands each result to a RequestResult on
 * the main thread. sendProtocol picks the HttpRequest call from the method string, reads the reply
 * as text, and either passes it on raw or parses it as JSON. A result of 0 is mapped by Jackson
 * onto the class of type, other codes fail with the reply's msg, and force 9 can trigger a relogin
 * with no callback. Exceptions are reported as errors, and cancel() raises a shared counter that
 * each request compares with the value it was sent with.
 */
package com.zallevan.officehelper.server.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 文件名：HttpProtocolService.java 用途：http请求协议接口实现器
 */
public class HttpProtocolService {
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
     * 连接重复登录
     */
    public static final int SEND_EXCEPTION_LOGOUT = 50;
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
                                    final ProtocolType type, final RequestResult requestResult) {
        // A fresh mapper per request, so the features set on it below change only this request's
        // parsing.
        final ObjectMapper oMapper = new ObjectMapper();
        // Read on the calling thread, e.g. the count is 0 here, a later cancel() makes it 1, and
        // the worker then drops this request's result.
        final int sentCancelCount = cancelCount;
        // 信息处理Handler
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The handler is bound to the main looper, so callbacks run on the main thread
                // whatever thread called sendProtocol; a null requestResult drops every message.
                if (null != requestResult) {
                    switch (msg.what) {
                        case SEND_SUCCESS:
                            requestResult.onSuccess(msg.obj);
                            break;

                        case SEND_FAILED:
                            requestResult.onFailure((CharSequence) msg.obj);
                            break;

                        // A non-zero result code lands here and is handed to onFailure, like
                        // SEND_FAILED.
                        case SEND_RECEIVE_ERROR:
                            requestResult.onFailure((CharSequence) msg.obj);
                            break;

                        case SEND_EXCEPTION:
                            // msg.obj is null when the exception had no message, so OnErrorResult
                            // may get null.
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
                // With five pool threads a sixth request waits in the queue, and a cancel made
                // while it waits drops it before it is sent.
                boolean checkResult = true;
                boolean getString = false;
                InputStream in = null;
                Bundle data = new Bundle();

                try {
                    // Checked when the task starts. A cancel during the request is caught by the
                    // check before sending.
                    if (sentCancelCount == cancelCount) {
                        Util.print("isInterrupt 正常运行！");
                        // The method string is matched case-sensitively; a null method throws here
                        // and is reported as SEND_EXCEPTION.
                        if (method.equals("GET")) {
                            in = HttpRequest.GET(protocol, pram);
                        } else if (method.equals("POST")) {
                            in = HttpRequest.POST(protocol, pram);
                        } else if (method.equals("POST.NOTOKEN")) {
                            in = HttpRequest.POSTNOTOKEN(protocol, pram);

                        } else if (method.equals("postLongTimeout")) {
                            in = HttpRequest.postLongTimeOut(protocol, pram);

                        } else if (method.equals("file")) {
                            in = HttpRequest.postImage(protocol, pram);
                        } else if (method.equals("filephoto")) {
                            in = HttpRequest.uploadFile(protocol, pram);

                        } else if (method.equals("GETWITHOUTRESULT")) {
                            // The reply is mapped whole, with no check of its result code.
                            checkResult = false;
                            in = HttpRequest.GET(protocol, pram);
                        } else if (method.equals("getString")) {
                            // The reply text is delivered as is, skipping JSON parsing and the
                            // result-code check.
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
                            // A body that is not a JSON object throws here and is reported as
                            // SEND_EXCEPTION.
                            JSONObject reply = new JSONObject(json);

                            if (checkResult) {
                                // A reply without an integer result field throws and takes the
                                // exception path.
                                if (reply.getInt("result") == 0) {
                                    // Fields the response class lacks are skipped, here and in
                                    // the GETWITHOUTRESULT branch.
                                    oMapper.configure(
                                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                            false);
                                    // An empty string given for an object-typed field becomes null
                                    // instead of failing; the GETWITHOUTRESULT branch does not set
                                    // this.
                                    oMapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
                                    // 获取java对象
                                    msg.obj = oMapper.readValue(json, type.getCls());
                                    msg.what = SEND_SUCCESS;
                                } else {
                                    // Stays 0 when force is absent or not an int, as the empty
                                    // catch drops that error.
                                    int force = 0;
                                    try {
                                        force = reply.getInt("force");
                                    } catch (Exception e) {

                                    }
                                    // Force 9 while the preference isRunningBaseActivity is true
                                    // calls reLogin and returns without a message, so no callback
                                    // runs. When the preference is false, the reply fails like any
                                    // other code.
                                    if (force == 9) {
                                        if (MyApplication.getPref().getBoolean("isRunningBaseActivity", false)) {
                                            // This call runs on the pool thread and ignores the
                                            // cancel counter.
                                            BaseActivity.reLogin(reply.getString("msg"));
                                            return;
                                        } else {
                                            msg.what = SEND_RECEIVE_ERROR;
                                            msg.obj = reply.getString("msg");
                                        }
                                    } else {
                                        msg.what = SEND_RECEIVE_ERROR;
                                        msg.obj = reply.getString("msg");
                                    }
                                }
                            } else {

                                oMapper.configure(
                                        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                                        false);
                                msg.obj = oMapper.readValue(json, type.getCls());
                                msg.what = SEND_SUCCESS;

                            }
                        }
                        // The bundle stays empty; nothing is put into it before it is attached.
                        msg.setData(data);
                        // 消息处理
                        if (sentCancelCount == cancelCount) {
                            // Second check: a cancel made while the request was in flight drops
                            // the result here.
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether from the request, JSON parsing, a missing field or
                    // mapping, ends up here.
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
                    // Errors of a cancelled request are dropped too, so a cancelled caller gets no
                    // callback at all.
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
