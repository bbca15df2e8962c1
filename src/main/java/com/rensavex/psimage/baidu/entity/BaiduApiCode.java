/*
 * Maps error texts from the general API calls, rather than numeric codes, to Chinese messages for
 * users. The table is a static map that initErrorCode fills on the first errorMsg call, and every
 * later call reuses it. A lookup is an exact, case-sensitive match on the whole message string.
 */
package com.rensavex.psimage.baidu.entity;

import java.util.HashMap;
import java.util.Map;

public class BaiduApiCode {
    /**
     * Keys are full English error phrases, so "Unknown error" and "internal error" are separate
     * entries that differ in wording and case.
     */
    private static final Map<String, String> ERROR_CODE = new HashMap<>();

    private static void initErrorCode() {
        // The map is only ever added to, so once it holds entries the table is complete and the
        // puts are skipped.
        if (!ERROR_CODE.isEmpty()) {
            return;
        }
        ERROR_CODE.put("Unknown error","未知错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("Service temporarily unavailable","服务暂不可用，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("Unsupported openapi method","调用的API不存在");
        ERROR_CODE.put("Open api request limit reached","集群超限额，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("No permission to access data","无接口调用权限");
        ERROR_CODE.put("IAM Certification failed","IAM鉴权失败");
        ERROR_CODE.put("Open api daily request limit reached","免费测试资源使用完毕，每天请求量超限额");
        ERROR_CODE.put("Open api qps request limit reached","QPS超限额，免费额度并发限制为2QPS");
        ERROR_CODE.put("Open api total request limit reached","请求总量超限额");
        ERROR_CODE.put("Invalid parameter","无效的access_token参数，token拉取失败");
        // This phrase is also a key in the image-generation table, so it resolves in either class.
        ERROR_CODE.put("Access token invalid or no longer valid","access_token无效，token有效期为30天");
        ERROR_CODE.put("Access token expired","ccess token过期，token有效期为30天");
        

        // The lowercase phrases from here on are keys distinct from the capitalized ones above.
        ERROR_CODE.put("invalid param","请求中包含非法参数，请检查后重新尝试");
        ERROR_CODE.put("not enough param","缺少必须的参数，请检查参数是否有遗漏");
        ERROR_CODE.put("service not support","请求了不支持的服务，请检查调用的url");
        ERROR_CODE.put("param too long","请求中某些参数过长，请检查后重新尝试");
        ERROR_CODE.put("appid not exist","appid不存在，请重新核对信息是否为后台应用列表中的appid");
        ERROR_CODE.put("empty image","图片为空，请检查后重新尝试");
        ERROR_CODE.put("image format error","上传的图片格式错误，现阶段我们支持的图片格式为：PNG、JPG、JPEG、BMP");
        ERROR_CODE.put("image size error","图片大小超限");
        ERROR_CODE.put("image length error","图片边长不符合要求");
        ERROR_CODE.put("input oversize","上传的内容体积过大");
        ERROR_CODE.put("read image file error","读取图片文件错误");
        ERROR_CODE.put("connection or read data time out","连接超时或读取数据超时");
        ERROR_CODE.put("unsupported image format","不支持的图片格式");
        ERROR_CODE.put("internal error","服务器内部错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("recognize error","识别错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("detect error","检测错误，请再次请求，如果持续出现此类错误，请联系客服");
        ERROR_CODE.put("image transcode error","图片压缩转码错误");
        ERROR_CODE.put("target detect error","未检测到图片中识别目标，出现此问题的原因一般为：您上传的图片不完整或模糊");
        ERROR_CODE.put("target recognize error","图片目标识别错误，出现此问题的原因一般为：您上传的图片不完整或模糊");
        ERROR_CODE.put("result type error","返回结果请求错误（不属于excel或json）");
        ERROR_CODE.put("image recognize error","图像识别错误，请再次请求");
    }

    public static String errorMsg(String errorCode) {
        // A message with extra whitespace or a different case returns null, as does a null
        // argument.
        initErrorCode();
        return ERROR_CODE.get(errorCode);
    }
}
