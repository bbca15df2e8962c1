package com.rensavex.psimage;

import com.dalrivio.veflow.entry.FlowSdkInit;
import com.rensavex.psimage.helper.FlowCustomizeCallBack;
import com.rensavex.psimage.helper.AlbumContractProvider;
import com.rensavex.psimage.helper.CameraEntryCallbacks;
import com.dalrivio.camera.entry.CameraManager;
import android.app.Application;
import android.os.Environment;

import com.lannovo.album.api.AlbumSdk;
import com.lannovo.api.ApiProvider;
import com.lannovo.api.ChangeLanguageHelper;
import com.lannovo.api.SdkEntry;
import com.lannovo.api.client.ApiClient;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.helper.SizeDialogExportCallBack;
import com.alvaza.CoreHelper;
import com.alvaza.PECore;
import com.alvaza.exception.InitializeException;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;

import org.litepal.LitePal;

import rxhttp.wrapper.param.RxHttp;

/**
 * The Application: holds the app instance, makes the folders the screens save into, points the HTTP
 * client at the server (the setting R.string.server_base_url, or the system property psimage.server.url)
 * and sets up the editing SDKs on initSdk().
 */
public class App extends Application {
    /** The editing SDKs' app key, sent to the material server (placeholder, like the other keys). */
    private static final String SDK_APP_KEY = "YOUR_SDK_APP_KEY";
    private static final String SDK_APP_SECRET = "YOUR_SDK_APP_SECRET";
    private static final String SDK_APP_TOKEN = "YOUR_SDK_APP_TOKEN";
    public static App context;
    private String imgPath;
    private String cacheTempPath;
    private String aICachePath;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        imgPath = makeDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name)));
        cacheTempPath = makeDir(new File(getCacheDir(), "temp"));
        aICachePath = makeDir(new File(getCacheDir(), "ai"));
        RxHttp.setDefaultDomain(getServerUrl());
        LitePal.initialize(this);
        UserManager.getInstance().initUser();
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel));
    }

    /** The address of the app's server: a setting that points at this machine. */
    public String getServerUrl() {
        return System.getProperty("psimage.server.url", getString(R.string.server_base_url));
    }

    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getImgPath() {
        return imgPath;
    }

    /** The folder the old editors write new pictures into, ending in a separator. */
    public static String getSavePath() {
        return context.imgPath + File.separator;
    }

    /** The folder the old photo editor saves into: the old editors' folder. */
    public static String getImageDir() {
        return getSavePath();
    }

    /** The folder the old cut-out editor writes its cut-outs into, ending in a separator. */
    public static String getGlideSavePath() {
        return makeDir(new File(context.imgPath, "cutout")) + File.separator;
    }

    public String getCacheTempPath() {
        return cacheTempPath;
    }

    public String getAICachePath() {
        return aICachePath;
    }

    /** Where VIP users' pictures are exported without a watermark. */
    public String getSaveDir() {
        return makeDir(new File(getExternalFilesDir(null), "export"));
    }

    /** Sets up the editing SDKs; SdkEntry.isInitialized() is true afterwards. */
    public void initSdk() {
        // the album picker; its camera tile hands on to the camera entry through the app's
        // helper/AlbumContractProvider
        AlbumSdk.INSTANCE.init(this, SDK_APP_KEY, SDK_APP_SECRET, new AlbumContractProvider());
        // the camera, whose album and music buttons reach the app's pickers
        CameraManager.INSTANCE.init(this, SDK_APP_KEY, "", "", new CameraEntryCallbacks());
        // the picture-flow editor, whose album, music and export steps reach the app
        FlowSdkInit.INSTANCE.init(this, SDK_APP_KEY, "", "", new FlowCustomizeCallBack());
        // the material client (ApiClient): the material server is this app's server setting
        ApiProvider.setBaseUrl(getServerUrl());
        ApiClient.init(SDK_APP_KEY);
        ApiClient.setAppKey(SDK_APP_KEY);
        ApiClient.setLanguage(ChangeLanguageHelper.isZh(this) ? "cn" : "en");
        // the image engine and the image editor (SdkEntry), whose export guide is the size dialog
        // whose native libraries are the stand-ins built with the app (stubs/): none is loaded by name
        CoreHelper.setLoadLibraryMode(CoreHelper.LoadLibraryMode.External);
        try {
            PECore.initialize(this, SDK_APP_KEY, SDK_APP_TOKEN, "", false);
        } catch (InitializeException e) {
            e.printStackTrace();
        }
        SdkEntry.init(this, new SizeDialogExportCallBack());
    }
}
