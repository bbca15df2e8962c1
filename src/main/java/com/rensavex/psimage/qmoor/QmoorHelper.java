/*
 * Wraps the online customer-service SDK in one lazily created instance. Building it sets the SDK's
 * request base and image loader once. initSdk reads the current user from UserManager, pushes a
 * JSON block of device and account details, and then opens the chat session under accessId.
 * getUnReadCount uses the same accessId and user-name rule to ask the server for unread messages,
 * and does nothing when no user is logged in.
 */
package com.rensavex.psimage.qmoor;

import android.os.Build;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class QmoorHelper {
    /**
     * The same id goes to both initSdkChat and the unread-count query, so both act on one account.
     */
    private final String accessId;
    private KfStartHelper mHelper;

    public static QmoorHelper getInstance() {
        return Holder.INSTANCE;
    }

    private QmoorHelper() {
        accessId = "YOUR_QMOOR_ACCESS_ID";
        // Runs once, from Holder's class initialisation, so the SDK setup happens on the first
        // getInstance call.
        initKfHelper();
    }

    private void initKfHelper() {
        //初始化在线客服sdk
        mHelper = KfStartHelper.getInstance();
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        //修改头像
        mHelper.setImageLoader(new GlideImageLoader());

    }

    /**
     * 登录
     */
    public void initSdk() {
        User curUser = UserManager.getInstance().getCurUser();
        setOtherParams(curUser);
        // Login type "1" (account login, per getLoginType) shows the username and every other type
        // shows the nickname. getUnReadCount repeats this rule, so changing only one of them would
        // query under a different name.
        String userName = "1".equals(curUser.getLoginType()) ? curUser.getUsername() : curUser.getNickName();
        mHelper.initSdkChat(accessId, userName, curUser.getId()); //初始化sdk
    }

    /**
     * 查询未读消息数
     *
     * @param listen
     */
    public void getUnReadCount(IMChatManager.HttpUnReadListen listen) {
        // When no user is logged in, the listener is never called back.
        if (!UserManager.getInstance().isLogin()) return;
        User curUser = UserManager.getInstance().getCurUser();
        String userName = "1".equals(curUser.getLoginType()) ? curUser.getUsername() : curUser.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService(accessId, userName, curUser.getId(), listen);
    }

    private void setOtherParams(User curUser) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("包名", "com.rensavex.psimage");
            jsonObject.put("App版本", "v4.2.4");
            jsonObject.put("App名称", App.getContext().getString(R.string.app_name));
            jsonObject.put("公司", App.getContext().getString(R.string.companyname));
            jsonObject.put("渠道", App.getContext().getString(R.string.channel));
            jsonObject.put("手机型号", Build.MODEL);
            jsonObject.put("手机类型", Build.BRAND);
            jsonObject.put("手机系统版本", Build.VERSION.RELEASE);
            jsonObject.put("AndroidSDK", Build.VERSION.SDK_INT);
            jsonObject.put("用户ID", curUser.getId());
            jsonObject.put("用户名", curUser.getUsername());
            jsonObject.put("用户昵称", curUser.getNickName());
            jsonObject.put("会员用户", UserManager.getInstance().isVip() ? "是" : "不是");
            jsonObject.put("用户登录方式", getLoginType(curUser.getLoginType()));
            IMChatManager.getInstance().setUserOtherParams("", jsonObject, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the stored login-type code into the label sent in the user params; any code not listed
     * gives 未知.
     */
    private String getLoginType(String loginType) {
        switch (loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }

    /**
     * Holder idiom: INSTANCE is built when Holder is first touched, and the JVM's class
     * initialisation makes that happen once, even across threads.
     */
    private static class Holder {
        private static final QmoorHelper INSTANCE = new QmoorHelper();
    }
}
