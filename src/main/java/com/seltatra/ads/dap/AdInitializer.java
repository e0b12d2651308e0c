/*
 * Starts the DU ad library with three calls on its base class, always in the same order, and the
 * last call receives the text of the bundled asset json.txt. readJsonAsset copies the asset into
 * memory in blocks, and closeQuietly releases the stream on every path.
 */
package com.seltatra.ads.dap;

import android.content.Context;
import android.util.Log;

import com.seltatra.ads.loader.Initializer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;

public class AdInitializer implements Initializer {
    private static final String TAG = "AdInitializer";

    @Override
    public void init(Context context, HashMap<String, String> args) {
        com.duapps.ad.base.b.a(context, true);
        com.duapps.ad.base.b.a(context);
        com.duapps.ad.base.b.a(context, readJsonAsset(context));
    }

    /**
     * Decodes the copied bytes with the platform default charset through
     * ByteArrayOutputStream.toString. If opening or reading throws IOException, the error is
     * logged and the method returns what was copied before the failure, which is nothing if the
     * asset could not be opened.
     */
    private static String readJsonAsset(Context context) {
        BufferedInputStream in = null;
        // 缓存的流
        ByteArrayOutputStream cache = new ByteArrayOutputStream();

        try {
            in = new BufferedInputStream(context.getAssets().open("json.txt"));
            byte[] block = new byte[4096];
            int len;
            // read returns -1 at end of stream, which ends the loop; a 4096-byte buffer never
            // yields 0.
            while ((len = in.read(block)) > 0) {
                // 拷贝流数据
                cache.write(block, 0, len);
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException :" + e.getMessage());
        } finally {
            // in is still null if open itself threw, so closeQuietly must accept null.
            closeQuietly(in);
        }

        return cache.toString();
    }

    /**
     * A failure while closing is dropped because every byte has already been copied by then.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    public static String platformName() {
        return "baidu";
    }
}
