/*
 * Sets up process-wide state when the application starts: a Volley request queue, the shared image
 * loader, and a local copy of a default share image. The Volley queue's HTTP stack passes each
 * request URL through rewriteUrl. The instance and queue sit in static fields read through
 * getInstance and getRequestQueue, so both are null until onCreate has run. rewriteUrl moves URLs
 * on the fixed server list to the server named by the life.server system property.
 */
package com.tang.app.life.base;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tang.app.life.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LifeApplication extends Application {
    /** System property naming the server that stands in for the fixed addresses, e.g. http://127.0.0.1:8765 */
    private static final String SERVER_PROPERTY = "life.server";
    /**
     * Prefixes rewriteUrl matches, each tested with a trailing slash, so a URL whose host only
     * begins with one of these strings is not moved.
     */
    private static final String[] FIXED_SERVERS = {"http://203.0.113.10", "http://203.0.113.7"};

    /** Local path of the image that a share passes. */
    public static String SHARE_IMAGE;

    /**
     * Static so callers reach them without a Context; both stay null until onCreate runs.
     */
    private static LifeApplication sInstance;
    private static RequestQueue sRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Any earlier queue is stopped before being replaced, so its dispatcher threads do not
        // keep running beside the new one.
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        sRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                return LifeApplication.rewriteUrl(url);
            }
        }));

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so an already-initialised instance is destroyed first and
        // the following init can take this context's default configuration.
        if (imageLoader.isInited()) {
            imageLoader.destroy();
        }
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The copy is made only on the first start; later starts find the file and just record its
        // path in SHARE_IMAGE.
        File shareImage = new File(getFilesDir(), "share_image.png");
        SHARE_IMAGE = shareImage.getAbsolutePath();
        if (!shareImage.exists()) {
            copyShareImage(shareImage);
        }
    }

    public static LifeApplication getInstance() {
        return sInstance;
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    /**
     * When the system property life.server is set, a URL on one of the fixed addresses is moved
     * to that server, keeping its path and query. Any other URL is returned as it is.
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        // A missing or empty property, or a null URL, leaves the URL unchanged.
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        for (String fixed : FIXED_SERVERS) {
            // With the property set to S, a fixed prefix followed by /app/index.php?c=user becomes
            // S/app/index.php?c=user, because substring drops only the prefix and keeps the slash.
            if (url.startsWith(fixed + "/")) {
                return server + url.substring(fixed.length());
            }
        }
        return url;
    }

    /**
     * Streams the default_square resource into target in 4096-byte chunks; an IOException is only
     * printed, so onCreate carries on without the copy.
     */
    private void copyShareImage(File target) {
        try {
            InputStream in = getResources().openRawResource(R.drawable.default_square);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
