// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (its native code runs
// only on Android): a small replacement over the platform's GIF decoding (android.graphics.Movie,
// or BitmapFactory's still first frame where Movie decodes nothing, as on Robolectric).
// Frame timing comes from the GIF's own frame delays, read from its bytes, so loops end on time
// even where the platform decodes no frames (Robolectric). It plays from construction, tells
// every AnimationListener at the end of each loop, and loops until stop().
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a GIF asset by reading each frame's delay from the file's own bytes and stepping through
 * them on a main-looper Handler, drawing the platform Movie at the current frame time or, where
 * Movie decodes nothing, a still first frame. Listeners hear of each finished loop, and playback
 * runs until stop(): the GIF's own loop count is ignored here, unlike the library, which stops
 * after that many loops.
 */
public class GifDrawable extends Drawable {
    private final Movie movie;
    private final Bitmap still;
    private final int width;
    private final int height;
    private final List<Integer> delays = new ArrayList<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnimationListener> listeners = new ArrayList<>();
    private int frame;
    private int frameTime;
    private int loop;
    private boolean running = true;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            frameTime += delays.get(frame);
            frame++;
            if (frame == delays.size()) {
                frame = 0;
                frameTime = 0;
                int completed = loop++;
                for (AnimationListener listener : new ArrayList<>(listeners))
                    listener.onAnimationCompleted(completed);
            }
            invalidateSelf();
            if (running)
                handler.postDelayed(this, delays.get(frame));
        }
    };

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        byte[] bytes;
        try (InputStream in = assets.open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            bytes = out.toByteArray();
        }
        if (bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F')
            throw new IOException("Not a GIF: " + assetName);
        width = u16(bytes, 6);
        height = u16(bytes, 8);
        readDelays(bytes);
        if (delays.isEmpty())
            throw new IOException("No frames in " + assetName);
        movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        still = movie == null ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        handler.postDelayed(nextFrame, delays.get(0));
    }

    /**
     * Walks the GIF blocks: each image is one frame, with the delay of the Graphic Control
     * Extension before it (in 1/100 s; under 2, as browsers do, counts as 100 ms).
     */
    private void readDelays(byte[] b) {
        int pos = 13 + colorTableSize(b[10]);
        int delay = 0;
        while (pos < b.length) {
            int block = b[pos] & 0xff;
            if (block == 0x21 && pos + 1 < b.length) {
                if ((b[pos + 1] & 0xff) == 0xf9 && pos + 5 < b.length)
                    delay = u16(b, pos + 4);
                pos = skipSubBlocks(b, pos + 2);
            } else if (block == 0x2c && pos + 10 < b.length) {
                pos += 10 + colorTableSize(b[pos + 9]) + 1;
                pos = skipSubBlocks(b, pos);
                delays.add(delay < 2 ? 100 : delay * 10);
                delay = 0;
            } else {
                break;
            }
        }
    }

    private static int colorTableSize(byte packed) {
        return (packed & 0x80) != 0 ? 3 * (1 << ((packed & 7) + 1)) : 0;
    }

    private static int skipSubBlocks(byte[] b, int pos) {
        while (pos < b.length && b[pos] != 0)
            pos += (b[pos] & 0xff) + 1;
        return pos + 1;
    }

    private static int u16(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /**
     * Once stopped, this drawable cannot play again, since it offers no start(), whereas the
     * library's GifDrawable is Animatable and resumes with start().
     */
    public void stop() {
        running = false;
        handler.removeCallbacks(nextFrame);
    }

    @Override
    public void draw(Canvas canvas) {
        if (width == 0 || height == 0)
            return;
        Rect bounds = getBounds();
        if (movie == null) {
            if (still != null)
                canvas.drawBitmap(still, null, bounds, paint);
            return;
        }
        movie.setTime(frameTime);
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(bounds.width() / (float) width, bounds.height() / (float) height);
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
