/*
 * Wraps Glide so that a remote URL or a local drawable resource is loaded into an ImageView.
 * Callers reach one shared instance through getInstance. Overloads take a Context, an Activity, an
 * AndroidX Fragment or a framework Fragment. Each first checks that its host can still start a
 * load, and only logs when it can't. Glide.with ties each request to that host's lifecycle, so the
 * request stops when the host goes away. The int drawable, where given, is the image Glide shows
 * when the load fails.
 */
package com.cy.oihp.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideLoadUtils {

    private String TAG ="ImageLoader";

    /**
     * Holder idiom: INSTANCE is created only when getInstance first touches this nested class, and
     * the JVM runs class initialisation once, even across threads.
     */
    private static class GlideLoadUtilsHolder {
        private static final GlideLoadUtils INSTANCE = new GlideLoadUtils();
    }

    public static GlideLoadUtils getInstance() {
        return GlideLoadUtilsHolder.INSTANCE;
    }

    public  void glideLoad(Context context, String url, ImageView imageView,int drawable) {
        // Only null is checked here, so a Context taken from a destroyed Activity still reaches
        // Glide.with.
        if(context != null) {
            RequestOptions options = new RequestOptions().error(drawable);
            Glide.with(context).load(url).apply(options).into(imageView);
        }else{
            Log.i(TAG, "Picture loading failed,context is null");
        }
    }


    public  void glideCircleLoad(Context context, String url, ImageView imageView,int drawable) {
        if(context != null) {
            RequestOptions options = new RequestOptions().circleCrop().error(drawable);
            Glide.with(context).load(url).apply(options).into(imageView);
        }else{
            Log.i(TAG, "Picture loading failed,context is null");
        }
    }

    /**
     * isDestroyed exists from API 17. TargetApi only silences lint and does not guard the call. A
     * null activity throws at isDestroyed, before any log.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void glideLoad(Activity activity, String url, ImageView imageView,int drawable) {
        // Glide.with refuses a destroyed Activity by throwing, so this check turns a late call,
        // such as from a finished network callback, into a log line.
        if (!activity.isDestroyed()) {
            RequestOptions options = new RequestOptions().error(drawable);
            Glide.with(activity).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void glideLoad(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // fitCenter scales the whole image to fit inside the view. No error drawable is set in
            // this overload.
            RequestOptions options = new RequestOptions().fitCenter();
            Glide.with(activity).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void glideCircleLoad(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // circleCrop center-crops the image and masks it to a circle, with no error drawable.
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(activity).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }
    }

    /**
     * 加载本地图片
     *
     * @param activity
     * @param resourceId
     * @param imageView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public  void glideCircleLoad(Activity activity, int resourceId, ImageView imageView) {
        if (!activity.isDestroyed()) {
            RequestOptions options = new RequestOptions().circleCrop();
            // Uses the load(int) overload, so Glide resolves resourceId as a drawable resource
            // rather than as a URL string.
            Glide.with(activity).load(resourceId).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }
    }

    public void glideCircleLoadFragment(Fragment fragment, String url, ImageView imageView) {
        // A non-null getActivity means the fragment is attached. Glide.with(fragment) needs that
        // to find the fragment's lifecycle.
        if (fragment != null && fragment.getActivity() != null) {
            RequestOptions options = new RequestOptions().circleCrop();
            Glide.with(fragment).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,activity is Destroyed");
        }
    }

    public void glideLoad(Fragment fragment, String url, ImageView imageView,int drawable) {
        if (fragment != null && fragment.getActivity() != null) {
            RequestOptions options = new RequestOptions().error(drawable);
            Glide.with(fragment).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,fragment is null");
        }
    }

    /**
     * Takes the framework android.app.Fragment, which Glide.with also accepts, and applies the
     * same attachment check as the AndroidX overload.
     */
    public void glideLoad(android.app.Fragment fragment, String url, ImageView imageView, int drawable) {
        if (fragment != null && fragment.getActivity() != null) {
            RequestOptions options = new RequestOptions().error(drawable);
            Glide.with(fragment).load(url).apply(options).into(imageView);
        } else {
            Log.i(TAG, "Picture loading failed,android.app.Fragment is null");
        }
    }
}
