/*
 * Base class for bridge services. It holds the context and builds the response maps that
 * JsCallbackDispatcher turns into JavaScript callbacks. buildResponse defines the shared format,
 * and the two instance helpers fill in the fixed success message.
 */
package com.lorvebex.fantasy.webview;

import android.content.Context;

import com.lorvebex.fantasy.webview.listener.BridgeService;
import com.lorvebex.fantasy.webview.listener.RequestListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 基础服务类，封装了一些通用方法
 */
public abstract class BaseWebService implements BridgeService {
    protected Context context;
    private Map<Integer, RequestListener> callbacks = new HashMap<>();

    public BaseWebService(Context context){
        this.context = context;
    }

    /**
     * 构建返回参数
     * @param resultCd 是否成功
     * @param result 如果为空，则返回值不包括result
     * @param msg 消息
     */
    public static Map buildResponse(Boolean resultCd, Object result, String msg) {
        // Response shape: resultCd is 0 on success and -1 otherwise. The result entry is a JSON
        // string holding msg and result, so buildResponse(true, null, m) gives resultCd 0 and a
        // result that holds only msg.
        Map data = new HashMap();
        // resultCd must be non-null because it is unboxed here.
        data.put("resultCd", resultCd ? 0 : -1);
        JsonWrapper json = new JsonWrapper();
        if (!StringUtils.isEmpty(msg)) {
            json.put("msg", msg);
        }
        if (result != null) {
            // String and JSONObject values go in unchanged, a Map is converted to a JSONObject,
            // and any other type throws RuntimeException.
            if (result instanceof String || result instanceof JSONObject) {
            } else if (result instanceof Map) {
                result = new JsonWrapper((Map) result).getJson();
            } else{
                throw new RuntimeException("不支持的" + result.getClass().getName() + "类型");
            }


            json.put("result", result);
        }
        data.put("result", json.toString());

        return data;
    }

    /**
     * 构建返回参数
     */
    public Map buildSuccessResponse(Boolean resultCd){
       return BaseWebService.buildResponse(resultCd, null,"成功");
    }

    /**
     * 构建返回参数
     */
    public Map buildResponseWithResult(Boolean resultCd, Object result){
        return BaseWebService.buildResponse(resultCd, result,"成功");
    }
}
