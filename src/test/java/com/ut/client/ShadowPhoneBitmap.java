package com.ut.client;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowLegacyBitmap;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * The phone's byte order of ARGB_8888 bitmaps. A phone keeps each pixel as R, G, B, A bytes; Robolectric's native
 * graphics keep B, G, R, A (robolectric/robolectric#8372). The raw copies to and from buffers swap red and blue, so
 * that code reading or writing those bytes (JavaCV's converter and recorder, the app's own copies) sees a phone's
 * bitmap. Registered for every run in robolectric.properties; the rest is Robolectric's native bitmap.
 */
@Implements(value = Bitmap.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true,
        shadowPicker = ShadowPhoneBitmap.Picker.class)
public class ShadowPhoneBitmap extends ShadowNativeBitmap {

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowLegacyBitmap.class, ShadowPhoneBitmap.class);
        }
    }

    @Implementation(minSdk = 35)
    protected static void nativeCopyPixelsToBuffer(long nativeBitmap, Buffer buffer) {
        copy("nativeCopyPixelsToBuffer", nativeBitmap, buffer);
    }

    @Implementation(minSdk = 35)
    protected static void nativeCopyPixelsFromBuffer(long nativeBitmap, Buffer buffer) {
        copy("nativeCopyPixelsFromBuffer", nativeBitmap, buffer);
    }

    /**
     * Robolectric's own native copy (from SDK 35 on it is bound to the Bitmap method itself), with the buffer's
     * remaining pixels swapped before and after: the copied ones end up swapped once, the others as they were.
     */
    private static void copy(String name, long nativeBitmap, Buffer buffer) {
        swapRedBlue(buffer, buffer.position(), buffer.limit());
        try {
            Method method = Bitmap.class.getDeclaredMethod("$$robo$$" + name + "$nativeBinding", long.class, Buffer.class);
            method.setAccessible(true);
            method.invoke(null, nativeBitmap, buffer);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        swapRedBlue(buffer, buffer.position(), buffer.limit());
    }

    /** Swaps red and blue of each pixel between the two buffer positions. */
    private static void swapRedBlue(Buffer buffer, int from, int to) {
        if (buffer instanceof ByteBuffer) {
            ByteBuffer bytes = (ByteBuffer) buffer;
            for (int i = from; i + 3 < to; i += 4) {
                byte first = bytes.get(i);
                bytes.put(i, bytes.get(i + 2));
                bytes.put(i + 2, first);
            }
        } else if (buffer instanceof IntBuffer) {
            IntBuffer ints = (IntBuffer) buffer;
            for (int i = from; i < to; i++) {
                int pixel = ints.get(i);
                ints.put(i, (pixel & 0xFF00FF00) | (pixel & 0xFF) << 16 | (pixel >> 16) & 0xFF);
            }
        }
    }
}
