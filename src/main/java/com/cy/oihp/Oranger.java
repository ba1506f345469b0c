/*
 * Runs first in the process, publishing itself through S_CONTEXT and getInstance, which
 * LocalConfig needs during its static setup. It then configures the logger and the shared
 * HTTPCaller.
 */
package com.cy.oihp;

import android.app.Application;
import android.content.Context;

import com.ansen.http.entity.HttpConfig;
import com.ansen.http.net.HTTPCaller;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;

public class Oranger extends Application  {


    private static final String TAG = "Application";

    public static final int DEBUG_LINE = 1;
    public static final int ERROR_LINE = 6;
    public static Context S_CONTEXT;

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";


    public String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private static Oranger mInstance;

    public static Oranger getInstance() {

        return mInstance;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Set before any other setup so code reached from here can already call getInstance().
        S_CONTEXT = this;
        mInstance = this;
        /**
         * 日志初始化
         *
         * orhanobut/Logger;
         */

        LogLevel logLevel = LogLevel.NONE;



        // With LogLevel.NONE, Logger prints nothing despite this configuration.
        Logger.init("Oranger")
                .setMethodCount(1)
                .setLogLevel(logLevel)
                .setMethodOffset(2);


        //初始化HTTP请求
        HttpConfig config = new HttpConfig();

        config.setAgent(true);
        config.setDebug(true);
        config.setTagName("ansen");
        // The common fields are registered once on the config handed to the shared HTTPCaller
        // instance.
        config.addCommonField("pf", "android");
        config.addCommonField("version_code", "1");

         HTTPCaller.getInstance().setHttpConfig(config);
    }
}
