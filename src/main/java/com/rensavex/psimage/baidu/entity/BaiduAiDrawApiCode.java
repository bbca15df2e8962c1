/*
 * Translates error codes from the image-generation calls into Chinese messages for users, using a
 * static table that is filled on the first lookup.
 */
package com.rensavex.psimage.baidu.entity;

import java.util.HashMap;
import java.util.Map;

public class BaiduAiDrawApiCode {
    /**
     * Keys mix plain numeric codes, a suffixed code and authentication failure texts, all compared
     * as exact strings.
     */
    private static final Map<String, String> ERROR_CODE = new HashMap<>();

    private static void initErrorCode() {
        // A non-empty map means the table is already filled, so repeat lookups skip the puts.
        if (!ERROR_CODE.isEmpty()) {
            return;
        }
        ERROR_CODE.put("282000","未知错误01，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("282004","您的描述中包含敏感词、非法参数、字数超限，或上传违规参考图，请检查后重新尝试");
        ERROR_CODE.put("282003","缺少必要参数");
        
        ERROR_CODE.put("17","日配额流量超限");
        ERROR_CODE.put("18","QPS 超限额");
        ERROR_CODE.put("216630","未知错误02，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("501","文本黄反拦截");
        ERROR_CODE.put("503","IP版权拦截");
        ERROR_CODE.put("201","模型生图失败");
        ERROR_CODE.put("216100","参数不满足格式要求");
        ERROR_CODE.put("216201","参考图不满足格式要求");

        ERROR_CODE.put("4","所有提交AI作画总数超限制");
        ERROR_CODE.put("13","您使用请求接口的 QPS 超限");
        ERROR_CODE.put("15","您使用 AI 作画的并发超限");
        ERROR_CODE.put("17-1","您使用 AI 作画的用量超限");
        ERROR_CODE.put("unknown client id","API Key不正确");
        ERROR_CODE.put("Client authentication failed","Secret Key不正确");
        ERROR_CODE.put("110","Access token invalid or no longer valid");

    }

    public static String errorMsg(String errorCode) {
        // Returns null for any code not in the table, and for a null argument.
        initErrorCode();
        return ERROR_CODE.get(errorCode);
    }
}
