/*
 * Skeleton that channel SDKs extend. init stores the activity and callback and calls initImpl;
 * login, logout and pay forward to their channel steps only after onInit has seen flag "0", and
 * otherwise only log. Results pass through extCallBackAction to the game's ResultCallBack.
 * Lifecycle hooks only confirm to their CompleteCallBack by function name. getInitConfig builds
 * the settings map once, and getGpuTypeAsync logs the GPU renderer from a background thread.
 */
package com.fennolor.sdk.core.open;

import android.app.Activity;
import android.content.Intent;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.KeyEvent;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.core.config.ConfigReader;
import com.fennolor.sdk.core.param.OrderParams;

import java.util.HashMap;
import java.util.Map;

/**
 * The base of the SDK a game calls. A channel supplies its name, version, app id, settings reader and the init, login,
 * logout and pay steps; the base keeps the game's activity and callback, calls those steps once inited, and hands the
 * channel's results (onInit, onLogin, onLogout, onPay, extCallBackAction) to the game's callback.
 */
public abstract class SDKBase implements SDKInterface {

    private Activity mActivity;
    private ResultCallBack mCallBack;
    /**
     * Set to true only by onInit, and nothing here sets it back to false; volatile so a value
     * written on one thread is seen on others.
     */
    private volatile boolean mInit = false;
    /**
     * Built lazily on the first getInitConfig call and kept for the object's life.
     */
    private Map<String, ConfigReader.ConfigValue> mInitConfig;

    public abstract String getChannelName();

    protected abstract String getVersion();

    public abstract String getChannelAppid();

    /**
     * The channel's settings reader, or null when the channel has none.
     */
    protected abstract ConfigReader getConfigReader();

    protected abstract void initImpl();

    protected abstract void doLoginImpl();

    protected abstract void doLogoutImpl();

    protected abstract void doPayImpl(OrderParams orderParams);

    @Override
    public void init(Activity activity, ResultCallBack callBack) {
        mActivity = activity;
        // Stored before initImpl, because the channel's init may report through onInit at once and
        // needs the callback in place.
        mCallBack = callBack;
        ZLLog.getInstance().d("SDKBase init channel=" + getChannelName() + " version=" + getVersion());
        initImpl();
    }

    @Override
    public void login() {
        // Without a successful onInit the call is dropped with only a debug log, and the game gets
        // no result.
        if (isInit()) {
            doLoginImpl();
        } else {
            ZLLog.getInstance().d("SDKBase login: not init");
        }
    }

    @Override
    public void logout() {
        if (isInit()) {
            doLogoutImpl();
        } else {
            ZLLog.getInstance().d("SDKBase logout: not init");
        }
    }

    @Override
    public void pay(OrderParams orderParams) {
        if (isInit()) {
            doPayImpl(orderParams);
        } else {
            ZLLog.getInstance().d("SDKBase pay: not init");
        }
    }

    /**
     * A channel answers the custom actions it knows; by default none: "".
     */
    @Override
    public String customAction(String functionName, HashMap<String, String> params, CustomActionCallBack customActionCallback) {
        // The empty string is the answer for an unknown action; a subclass overrides this to
        // handle its own names.
        return "";
    }

    @Override
    public void onPause(CompleteCallBack callBack) {
        complete(callBack, "onPause");
    }

    @Override
    public void onResume(CompleteCallBack callBack) {
        complete(callBack, "onResume");
    }

    @Override
    public void onNewIntent(Intent intent, CompleteCallBack callBack) {
        complete(callBack, "onNewIntent");
    }

    @Override
    public void onDestroy(CompleteCallBack callBack) {
        complete(callBack, "onDestroy");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, CompleteCallBack callBack) {
        complete(callBack, "onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, CompleteCallBack callBack) {
        complete(callBack, "onRequestPermissionsResult");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, CompleteCallBack callBack) {
        complete(callBack, "onKeyDown");
        // false: the key event is never consumed here.
        return false;
    }

    /**
     * A null callback is skipped; otherwise it receives the hook's name, such as "onPause".
     */
    private static void complete(CompleteCallBack callBack, String functionName) {
        if (callBack != null) {
            callBack.onComplete(functionName);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * The init config: "channelType" (the channel's name) and "channelVersion", then the channel reader's settings.
     */
    public synchronized Map<String, ConfigReader.ConfigValue> getInitConfig() {
        // Synchronized so two threads cannot build the map twice; the first build is what all
        // later callers see.
        if (mInitConfig == null) {
            mInitConfig = new HashMap<>();
            mInitConfig.put("channelType", new ConfigReader.ConfigValue(getChannelName()));
            mInitConfig.put("channelVersion", new ConfigReader.ConfigValue(getVersion()));
            ConfigReader reader = getConfigReader();
            if (reader != null) {
                // Added after the two base entries, so a reader that returns channelType or
                // channelVersion overrides them.
                mInitConfig.putAll(reader.readConfig());
            }
        }
        return mInitConfig;
    }

    /**
     * The game's app id: the init config's "appid", else the channel's app id.
     */
    public String getAppid() {
        ConfigReader.ConfigValue appid = getInitConfig().get("appid");
        // Example: a reader returning appid "123" gives "123"; without that key, getChannelAppid
        // is used. Calling this may trigger the lazy config build.
        return appid != null ? appid.getStringValue() : getChannelAppid();
    }

    /**
     * Init's result; flag "0" marks the SDK inited.
     */
    protected void onInit(HashMap<String, String> params) {
        // Any flag other than "0" leaves mInit unchanged, yet the result is still passed on.
        if ("0".equals(params.get("flag"))) {
            mInit = true;
        }
        extCallBackAction("onInit", params);
    }

    protected void onLogin(HashMap<String, String> params) {
        extCallBackAction("onLogin", params);
    }

    protected void onLogout(HashMap<String, String> params) {
        extCallBackAction("onLogout", params);
    }

    protected void onPay(HashMap<String, String> params) {
        extCallBackAction("onPay", params);
    }

    /**
     * Hands a named result to the game's callback.
     */
    protected void extCallBackAction(String functionName, HashMap<String, String> params) {
        ZLLog.getInstance().d("SDKBase " + functionName + " " + params);
        // Before init, or with a null callback, results are only logged.
        if (mCallBack != null) {
            mCallBack.onResult(functionName, params);
        } else {
            ZLLog.getInstance().d("SDKBase " + functionName + ": no callback");
        }
    }

    /**
     * Finds the GPU's renderer name on a thread of its own (through a small offscreen GL context)
     * and logs it.
     */
    public static void getGpuTypeAsync(Activity activity) {
        // Runs off the calling thread; any Throwable, such as a GL failure, is caught and logged
        // at debug level.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ZLLog.getInstance().i("10000027", "{gpu=" + readGpuType() + "}");
                } catch (Throwable e) {
                    ZLLog.getInstance().d("getGpuTypeAsync error " + e);
                }
            }
        }, "SDKBase-gpu").start();
    }

    private static String readGpuType() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // version receives the major number at index 0 and the minor at index 1; failing to get or
        // initialize the display yields an empty string.
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return "";
        }
        try {
            // Asks for a config that supports ES 2.0 rendering into an offscreen pbuffer, since
            // there is no window to draw to.
            int[] attribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return "";
            }
            // glGetString needs a current context; a 1x1 pbuffer surface is enough to make one
            // current.
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
            // May be null, which the return below turns into an empty string.
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // Unbinding before destroying releases the context and surface from this thread.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
            return renderer == null ? "" : renderer;
        } finally {
            // Runs on every path after a successful initialize, including the early return when no
            // config matches.
            EGL14.eglTerminate(display);
        }
    }
}
