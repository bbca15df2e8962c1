/*
 * Keeps the signed-in user in memory as curUser and mirrors it as Gson JSON under one key of a
 * private SharedPreferences file. initUser restores the stored user, turns ads off for a VIP, then
 * calls fetchUser, which re-sends the stored credentials either to finish a failed VIP opening or
 * to log in again, and saves the returned user with the old password copied onto it. Every
 * saveUser and logOut posts a UserEvent on the default EventBus. Each server request posts a
 * UserRefreshEvent when it ends, whether or not it succeeded. logOut clears the memory copy, the
 * stored JSON and the mobile login cache, and turns ads back on.
 */
package com.rensavex.psimage.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ad.AdConfig;
import com.rensavex.psimage.loginAndVip.MobileLogin;
import com.rensavex.psimage.loginAndVip.model.ApiModel;
import com.rensavex.psimage.loginAndVip.model.User;
import com.rensavex.psimage.loginAndVip.model.UserEvent;
import com.rensavex.psimage.loginAndVip.model.UserRefreshEvent;

import io.reactivex.rxjava3.observers.ResourceObserver;

import org.greenrobot.eventbus.EventBus;

import rxhttp.wrapper.param.RxHttp;

public class UserManager {

    /**
     * File name and key for the stored user JSON; initUser, saveUser and logOut must all use this
     * same pair.
     */
    private static final String SharedName="userShared";
    private static final String SharedKey="user";
    //登录类型 1：账号登录；2：微信登录；3：qq登录;4:华为登录;5:手机号登录
    public static final String LoginType_normal="1";
    public static final String LoginType_wechat="2";
    public static final String LoginType_qq="3";
    public static final String LoginType_huawei="4";
    public static final String LoginType_mobile="5";
    /**
     * The list above stops at 5; this constant adds code 6.
     */
    public static final String LoginType_code="6";


    /**
     * The JVM initializes Holder only on the first getInstance call, so the single instance is
     * created lazily and thread-safely without locking.
     */
    private static final class Holder {
        private static final UserManager userManager = new UserManager();
    }

    public static UserManager getInstance() {
        return Holder.userManager;
    }

    private UserManager(){}
    /**
     * Null means logged out; isLogin, isVip, getUserId and getCurUserId all derive their answers
     * from this field alone.
     */
    private User curUser;

    /**
     * Call once at startup, after App.getContext() is available. When nothing is stored, or logOut
     * has written an empty string, Gson yields null, so curUser stays null.
     */
    public void initUser(){
        SharedPreferences sp=App.getContext().getSharedPreferences(SharedName,Context.MODE_PRIVATE);
        String json=sp.getString(SharedKey,"");
        Gson gson=new Gson();
        try {
            curUser = gson.fromJson(json, User.class);
            //初始化一下是否显示广告
            if (curUser != null && curUser.getIsVip() == 1) {
                AdConfig.isShowAd=false;
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }

        // Runs even after a parse failure; fetchUser sends nothing unless a user with a non-empty
        // password was loaded.
        fetchUser();//获取新的user信息
    }

    /**
     * A null user is ignored and posts no event. curUser is replaced before the write, and apply()
     * writes in the background, so memory is ahead of disk for a moment. As in initUser, a non-VIP
     * user does not switch ads back on.
     */
    public void saveUser(User user){
        if(user==null){
            return;
        }
        try {
            SharedPreferences sp=App.getContext().getSharedPreferences(SharedName,Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sp.edit();
            this.curUser=user;
            if(curUser.getIsVip()==1){
                AdConfig.isShowAd=false;
            }
            Gson gson=new Gson();
            editor.putString(SharedKey, gson.toJson(user));
            editor.apply();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Posted even if storing threw, because curUser has already changed by then.
        EventBus.getDefault().post(new UserEvent());
    }
    public boolean isLogin(){
        if(curUser==null){
            return false;
        }else {
            return true;
        }
    }

    /** The main version's name of isLogin(). */
    public boolean isLoggedIn(){
        return isLogin();
    }
    /**
     * Writes an empty string instead of removing the key, which initUser later reads back as null.
     * The ad flag and curUser are reset before the UserEvent, so subscribers see the logged-out
     * state.
     */
    public void logOut(){
        AdConfig.isShowAd=true;
        curUser=null;
        SharedPreferences sp=App.getContext().getSharedPreferences(SharedName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(SharedKey, "");
        editor.apply();
        EventBus.getDefault().post(new UserEvent());
        //退出把mob缓存token清理一下
        MobileLogin.getInstance().clearScripCache();
    }

    /**
     * Only the value 1 counts as VIP; any other number is treated as non-VIP.
     */
    public boolean isVip(){
        if(curUser==null){
            return false;
        }else {
            return curUser.getIsVip()==1;
        }
    }

    /**
     * Gives "" when logged out but passes on a null id unchanged; getCurUserId instead gives "1"
     * in both cases, so a logged-out user yields "" here and "1" there.
     */
    public String getUserId() {
        if(curUser==null){
            return "";
        }else {
            return curUser.getId();
        }
    }
    public User getCurUser(){
        return curUser;
    }

    /** The main version's name of getCurUser(). */
    public User getCurrentUser(){
        return curUser;
    }

    public String getCurUserId(){
        if(curUser!=null&&curUser.getId()!=null){
            return curUser.getId();
        }
        return "1";
    }

    private void fetchUser(){
        // Without a user or a password no request is made and no UserRefreshEvent is posted.
        if(curUser!=null&&!TextUtils.isEmpty(curUser.getPassword())){
            // The VIP update is chosen only when opening failed and both vipType and orderNo are
            // non-empty; for example a failed opening with an empty orderNo falls through to a
            // normal login.
            if(curUser.isOpenVipFaild()&& !TextUtils.isEmpty(curUser.getVipType())
                    &&!TextUtils.isEmpty(curUser.getOrderNo())){
                RxHttp.postForm("api/updateVip")
                        .add("appid","YOUR_APP_ID")
                        .add("username",curUser.getUsername())
                        .add("psw", curUser.getPassword())
                        .add("vipType",curUser.getVipType())
                        .add("orderNo",curUser.getOrderNo())
                        .asClass(ApiModel.class)
                        .doFinally(()->{
                            // doFinally runs on success and on error alike, so listeners always
                            // learn that the refresh ended.
                            EventBus.getDefault().post(new UserRefreshEvent());
                        })
                        .subscribe(new ResourceObserver<ApiModel>() {
                            @Override
                            public void onNext(ApiModel userApiModel) {
                                // curUser is checked again because logOut may have run while the
                                // request was in flight. The password is copied so the saved user
                                // can be used by the next fetchUser.
                                if(userApiModel.getCode()==200&&curUser!=null){
                                    User user=userApiModel.getObj();
                                    user.setPassword(curUser.getPassword());
                                    UserManager.getInstance().saveUser(user);
                                }
                            }

                            // Errors are swallowed and the cached user is kept as it was.
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }else {
                // This endpoint takes the password as pwd, where the VIP update uses psw, and adds
                // the login type, app name and package name.
                RxHttp.postForm("api/dologin")
                        .add("appid","YOUR_APP_ID")
                        .add("username",curUser.getUsername())
                        .add("pwd", curUser.getPassword())
                        .add("loginType", curUser.getLoginType())
                        .add("appname", App.getContext().getString(R.string.app_name))
                        .add("packageName", App.getContext().getPackageName())
                        .asClass(ApiModel.class)
                        .doFinally(()->{
                            EventBus.getDefault().post(new UserRefreshEvent());
                        })
                        .subscribe(new ResourceObserver<ApiModel>() {
                            @Override
                            public void onNext(ApiModel userApiModel) {
                                // Same handling as the VIP update: save only on code 200 while
                                // still logged in.
                                if(userApiModel.getCode()==200&&curUser!=null){
                                    User user=userApiModel.getObj();
                                    user.setPassword(curUser.getPassword());
                                    UserManager.getInstance().saveUser(user);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        }

    }
}
