/*
 * Converts images between views, bytes, Base64 text and network streams. The static helpers encode
 * an ImageView's bitmap as PNG and then Base64, or open a URL stream. The instance keeps a Context
 * only so getImageFromUrlString can check connectivity before it downloads and decodes.
 */
package com.dranelio.truek.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageView;

import com.dranelio.truek.utils.network.TNetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class TImageUtils {

    Context context = null;

    public TImageUtils(Context context) {
        this.context = context;
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value for this format.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();

    }

    public static String imageViewToBase64(ImageView imageView) {
        String result = "";
        // The drawable must be a BitmapDrawable: a null drawable or another type throws.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        byte[] imagenBytes = bitmapToByteArray(bitmap);
        // Base64.DEFAULT wraps the output with line breaks every 76 characters.
        result = Base64.encodeToString(imagenBytes, Base64.DEFAULT);
        return result;
    }

    public static InputStream getInputStreamFromURL(String string) {
        InputStream inputStream = null;
        try {
            URL url = new URL(string);
            // Opens a network connection on the calling thread; on an IOException the stack trace
            // is printed and null is returned.
            inputStream = url.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public Bitmap getImageFromUrlString(String urlString) {
        // Returns null at once when offline, without trying the URL.
        if (!TNetworkUtil.isConnected(context)) return null;
        Bitmap bitmap = null;
        // If getInputStreamFromURL returned null, try-with-resources skips close on the null
        // resource.
        try (InputStream inputStream = getInputStreamFromURL(urlString)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
