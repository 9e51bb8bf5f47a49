/*
 * Maps integer danger type codes (1 to 28, skipping 7 and 17) to icons, resource ids and English
 * names. It also picks direction-sector bitmaps by sector count and colour index, and renders an
 * icon with a reflection. applyReflection builds on getDangerDrawable, and getDangerBitmap turns
 * any Drawable into a Bitmap for callers that need pixels. Every code lookup switches on a boxed
 * Integer, so a null code throws NullPointerException, and unknown codes fall back to the static
 * camera entry. The drawable and bitmap lookups load or decode their resource anew on every call,
 * and nothing is kept between calls apart from the lazily created shared instance and the public
 * dangerName field.
 */
package com.renvaren.android.antiradar.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.renvaren.android.antiradar.R;

public class DrawableManager {

    private static DrawableManager drawableManager;

    public String dangerName;

    /**
     * Creates the shared instance on the first call. The method is synchronized, so two threads
     * making that first call together still end up with a single instance stored in
     * drawableManager.
     */
    public static synchronized DrawableManager getInstance() {
        if (drawableManager == null) {
            drawableManager = new DrawableManager();
        }
        return drawableManager;
    }

    // Returns the danger icon with a fading, mirrored copy of its lower half drawn beneath it.
    public Bitmap applyReflection(Context context, Integer dangerType, Boolean isStart) {
        // The icon resource must come back as a BitmapDrawable; a drawable of any other kind makes
        // this cast throw ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDangerDrawable(context, dangerType, isStart);
        Bitmap originalImage = bitmapDrawable.getBitmap();

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        // preScale(1, -1) flips vertically, so createBitmap copies rows height/2 to height-1
        // upside down, with filtering on. Example: a 100x80 icon gives a 100x40 reflection whose
        // first row is the icon's last row.
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, true);

        // The output is one and a half times as tall as the icon, rounded down for odd heights. In
        // the example, 100x80 gives 100x120, with the icon in rows 0 to 79.
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapWithReflection);
        canvas.drawBitmap(originalImage, 0, 0, null);

        Paint defaultPaint = new Paint();
        // A new Paint draws in its default opaque black, so this is a 4-pixel black strip at rows
        // 80 to 83 in the example. The reflection starts right below it at row 84.
        canvas.drawRect(0, height, width, height + 4, defaultPaint);
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);

        Paint paint = new Paint();
        // The gradient runs vertically from the icon's bottom edge downward, from the first colour
        // at the top to the second, which has zero alpha. CLAMP holds the end colours beyond that
        // span.
        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
        paint.setShader(shader);

        // DST_IN keeps the pixels already drawn and multiplies their alpha by the gradient's
        // alpha. The strip and reflection therefore fade out toward the bottom while keeping their
        // own colours.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        // The rectangle starts at the icon's bottom edge, so the icon itself keeps its full
        // opacity.
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4, paint);
        return bitmapWithReflection;
    }

    /**
     * Returns the bitmap behind a BitmapDrawable when it has one. Any other drawable, or one
     * without a bitmap, is drawn onto a new ARGB_8888 bitmap of its intrinsic size. A null
     * drawable fails with NullPointerException at the size check.
     */
    public Bitmap getDangerBitmap(Drawable drawable) {
        Bitmap mBitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size, such as a ColorDrawable, report -1, and
        // createBitmap rejects sizes below 1. Those drawables get a 1x1 bitmap instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            mBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(mBitmap);
        // A drawable paints only inside its bounds, so they are set to the canvas size; a 48x48
        // drawable then fills the whole 48x48 bitmap. This changes the bounds of the drawable the
        // caller passed in.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return mBitmap;
    }

    /**
     * Picks a bitmap by directionCount (0, 1 or 2, for the resources named for all, one and two
     * directions) and by colorPosition (0, 1 or 2, for the plain, _yellow and _red variants).
     * colorPosition 3 and 4 are folded into 0 first, so (1, 4) returns the plain one-direction
     * bitmap. Any other pair, such as directionCount 3 or colorPosition 5 or -1, leaves the switch
     * and returns null, so callers must check the result. Each call decodes the resource again.
     */
    public Bitmap getDirectionBitmap(int directionCount, int colorPosition, Context context) {

        if (colorPosition == 3) {
            colorPosition = 0;
        } else if (colorPosition == 4) {
            colorPosition = 0;
        }

        switch (directionCount) {
            case 0:
                if (colorPosition == 0) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_all_directions);
                } else if (colorPosition == 1) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_all_directions_yellow);
                } else if (colorPosition == 2) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_all_directions_red);
                }
                break;

            case 1:
                if (colorPosition == 0) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_one_direction);
                } else if (colorPosition == 1) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_one_direction_yellow);
                } else if (colorPosition == 2) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_one_direction_red);
                }
                break;

            case 2:
                if (colorPosition == 0) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_two_directions);
                } else if (colorPosition == 1) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_two_directions_yellow);
                } else if (colorPosition == 2) {
                    return BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.viewsight_two_directions_red);
                }
                break;
        }
        return null;
    }

    /**
     * Maps a danger type code to its icon: the black variant when isStart is true, the white one
     * otherwise. Known codes are 1 to 28 except 7 and 17. Any other code, including those two,
     * falls back to the static camera icon. Both arguments are unboxed, so null throws
     * NullPointerException. The same code table appears in getMirrorDanger, getDangerResource and
     * getDangerName, and all four must change together.
     */
    public Drawable getDangerDrawable(Context context, Integer type, Boolean isStart) {
        if (isStart) {
            switch (type) {
                case 1:
                    return context.getResources().getDrawable(R.drawable.black_staticcamera);
                case 2:
                    return context.getResources().getDrawable(R.drawable.black_controlroadside);
                case 3:
                    return context.getResources().getDrawable(R.drawable.black_controlongoing);
                case 4:
                    return context.getResources().getDrawable(R.drawable.black_controllane);
                case 5:
                    return context.getResources().getDrawable(R.drawable.black_controllorry);
                case 6:
                    return context.getResources().getDrawable(R.drawable.black_controlcrosswalk);
                case 8:
                    return context.getResources().getDrawable(R.drawable.black_speedcameraend);
                case 9:
                    return context.getResources().getDrawable(R.drawable.black_controlcrossing);
                case 10:
                    return context.getResources().getDrawable(R.drawable.black_controlparking);
                case 11:
                    return context.getResources().getDrawable(R.drawable.black_embeddedcamera);
                case 12:
                    return context.getResources().getDrawable(R.drawable.black_redlightcamera);
                case 13:
                    return context.getResources().getDrawable(R.drawable.black_speedcamera);
                case 14:
                    return context.getResources().getDrawable(R.drawable.black_mobilecamera);
                case 15:
                    return context.getResources().getDrawable(R.drawable.black_ambush);
                case 16:
                    return context.getResources().getDrawable(R.drawable.black_dangerouscrosswalk);
                case 18:
                    return context.getResources().getDrawable(R.drawable.black_speedlimitsign);
                case 19:
                    return context.getResources().getDrawable(R.drawable.black_speedbump);
                case 20:
                    return context.getResources().getDrawable(R.drawable.black_badroad);
                case 21:
                    return context.getResources().getDrawable(R.drawable.black_dangerousturn);
                case 22:
                    return context.getResources().getDrawable(R.drawable.black_dangerouscrossroads);
                case 23:
                    return context.getResources().getDrawable(R.drawable.black_dangeraccident);
                case 24:
                    return context.getResources().getDrawable(R.drawable.black_roadworks);
                case 25:
                    return context.getResources().getDrawable(R.drawable.black_dummycamera);
                case 26:
                    return context.getResources().getDrawable(R.drawable.black_videoblock);
                case 27:
                    return context.getResources().getDrawable(R.drawable.black_videomonitoring);
                case 28:
                    return context.getResources().getDrawable(R.drawable.black_railway_crossing);
            }
            return context.getResources().getDrawable(R.drawable.black_staticcamera);

        } else {
            // This branch mirrors the one above case for case, using the white resources. A code
            // added above must also be added here, or white lookups for it fall through to the
            // white static camera icon.
            switch (type) {
                case 1:
                    return context.getResources().getDrawable(R.drawable.white_staticcamera);
                case 2:
                    return context.getResources().getDrawable(R.drawable.white_controlroadside);
                case 3:
                    return context.getResources().getDrawable(R.drawable.white_controlongoing);
                case 4:
                    return context.getResources().getDrawable(R.drawable.white_controllane);
                case 5:
                    return context.getResources().getDrawable(R.drawable.white_controllorry);
                case 6:
                    return context.getResources().getDrawable(R.drawable.white_controlcrosswalk);
                case 8:
                    return context.getResources().getDrawable(R.drawable.white_speedcameraend);
                case 9:
                    return context.getResources().getDrawable(R.drawable.white_controlcrossing);
                case 10:
                    return context.getResources().getDrawable(R.drawable.white_controlparking);
                case 11:
                    return context.getResources().getDrawable(R.drawable.white_embeddedcamera);
                case 12:
                    return context.getResources().getDrawable(R.drawable.white_redlightcamera);
                case 13:
                    return context.getResources().getDrawable(R.drawable.white_speedcamera);
                case 14:
                    return context.getResources().getDrawable(R.drawable.white_mobilecamera);
                case 15:
                    return context.getResources().getDrawable(R.drawable.white_ambush);
                case 16:
                    return context.getResources().getDrawable(R.drawable.white_dangerouscrosswalk);
                case 18:
                    return context.getResources().getDrawable(R.drawable.white_speedlimitsign);
                case 19:
                    return context.getResources().getDrawable(R.drawable.white_speedbump);
                case 20:
                    return context.getResources().getDrawable(R.drawable.white_badroad);
                case 21:
                    return context.getResources().getDrawable(R.drawable.white_dangerousturn);
                case 22:
                    return context.getResources().getDrawable(R.drawable.white_dangerouscrossroads);
                case 23:
                    return context.getResources().getDrawable(R.drawable.white_dangeraccident);
                case 24:
                    return context.getResources().getDrawable(R.drawable.white_roadworks);
                case 25:
                    return context.getResources().getDrawable(R.drawable.white_dummycamera);
                case 26:
                    return context.getResources().getDrawable(R.drawable.white_videoblock);
                case 27:
                    return context.getResources().getDrawable(R.drawable.white_videomonitoring);
                case 28:
                    return context.getResources().getDrawable(R.drawable.white_railway_crossing);
            }
            return context.getResources().getDrawable(R.drawable.white_staticcamera);
        }
    }

    /**
     * Uses the same code table as getDangerDrawable but has no black or white choice, returning
     * the unprefixed resources. Codes without a case, such as 0, 7 or 17, reach the default and
     * give the static camera icon. A null type throws NullPointerException when the switch unboxes
     * it.
     */
    public Drawable getMirrorDanger(Context context, Integer type) {
        switch (type) {
            case 1:
                return context.getResources().getDrawable(R.drawable.staticcamera);
            case 2:
                return context.getResources().getDrawable(R.drawable.controlroadside);
            case 3:
                return context.getResources().getDrawable(R.drawable.controlongoing);
            case 4:
                return context.getResources().getDrawable(R.drawable.controllane);
            case 5:
                return context.getResources().getDrawable(R.drawable.controllorry);
            case 6:
                return context.getResources().getDrawable(R.drawable.controlcrosswalk);
            case 8:
                return context.getResources().getDrawable(R.drawable.speedcameraend);
            case 9:
                return context.getResources().getDrawable(R.drawable.controlcrossing);
            case 10:
                return context.getResources().getDrawable(R.drawable.controlparking);
            case 11:
                return context.getResources().getDrawable(R.drawable.embeddedcamera);
            case 12:
                return context.getResources().getDrawable(R.drawable.redlightcamera);
            case 13:
                return context.getResources().getDrawable(R.drawable.speedcamera);
            case 14:
                return context.getResources().getDrawable(R.drawable.mobilecamera);
            case 15:
                return context.getResources().getDrawable(R.drawable.ambush);
            case 16:
                return context.getResources().getDrawable(R.drawable.dangerouscrosswalk);
            case 18:
                return context.getResources().getDrawable(R.drawable.speedlimitsign);
            case 19:
                return context.getResources().getDrawable(R.drawable.speedbump);
            case 20:
                return context.getResources().getDrawable(R.drawable.badroad);
            case 21:
                return context.getResources().getDrawable(R.drawable.dangerousturn);
            case 22:
                return context.getResources().getDrawable(R.drawable.dangerouscrossroads);
            case 23:
                return context.getResources().getDrawable(R.drawable.dangeraccident);
            case 24:
                return context.getResources().getDrawable(R.drawable.roadworks);
            case 25:
                return context.getResources().getDrawable(R.drawable.dummycamera);
            case 26:
                return context.getResources().getDrawable(R.drawable.videoblock);
            case 27:
                return context.getResources().getDrawable(R.drawable.videomonitoring);
            case 28:
                return context.getResources().getDrawable(R.drawable.railway_crossing);
            default:
                return context.getResources().getDrawable(R.drawable.staticcamera);
        }
    }

    /**
     * Returns only the resource id for the same code and isStart pair, so a caller can load or
     * compare it without creating a Drawable. For every code, getDangerDrawable with the same
     * arguments loads exactly this id. Unboxing makes a null type or isStart throw
     * NullPointerException.
     */
    public int getDangerResource(Integer type, Boolean isStart) {
        if (isStart) {
            switch (type) {
                case 1:
                    return R.drawable.black_staticcamera;
                case 2:
                    return R.drawable.black_controlroadside;
                case 3:
                    return R.drawable.black_controlongoing;
                case 4:
                    return R.drawable.black_controllane;
                case 5:
                    return R.drawable.black_controllorry;
                case 6:
                    return R.drawable.black_controlcrosswalk;
                case 8:
                    return R.drawable.black_speedcameraend;
                case 9:
                    return R.drawable.black_controlcrossing;
                case 10:
                    return R.drawable.black_controlparking;
                case 11:
                    return R.drawable.black_embeddedcamera;
                case 12:
                    return R.drawable.black_redlightcamera;
                case 13:
                    return R.drawable.black_speedcamera;
                case 14:
                    return R.drawable.black_mobilecamera;
                case 15:
                    return R.drawable.black_ambush;
                case 16:
                    return R.drawable.black_dangerouscrosswalk;
                case 18:
                    return R.drawable.black_speedlimitsign;
                case 19:
                    return R.drawable.black_speedbump;
                case 20:
                    return R.drawable.black_badroad;
                case 21:
                    return R.drawable.black_dangerousturn;
                case 22:
                    return R.drawable.black_dangerouscrossroads;
                case 23:
                    return R.drawable.black_dangeraccident;
                case 24:
                    return R.drawable.black_roadworks;
                case 25:
                    return R.drawable.black_dummycamera;
                case 26:
                    return R.drawable.black_videoblock;
                case 27:
                    return R.drawable.black_videomonitoring;
                case 28:
                    return R.drawable.black_railway_crossing;
                // The black branch falls back through default and the white branch through the
                // return after its switch. Both give the static camera id for 7, 17 and any code
                // outside 1 to 28.
                default:
                    return R.drawable.black_staticcamera;
            }
        } else {
            switch (type) {
                case 1:
                    return R.drawable.white_staticcamera;
                case 2:
                    return R.drawable.white_controlroadside;
                case 3:
                    return R.drawable.white_controlongoing;
                case 4:
                    return R.drawable.white_controllane;
                case 5:
                    return R.drawable.white_controllorry;
                case 6:
                    return R.drawable.white_controlcrosswalk;
                case 8:
                    return R.drawable.white_speedcameraend;
                case 9:
                    return R.drawable.white_controlcrossing;
                case 10:
                    return R.drawable.white_controlparking;
                case 11:
                    return R.drawable.white_embeddedcamera;
                case 12:
                    return R.drawable.white_redlightcamera;
                case 13:
                    return R.drawable.white_speedcamera;
                case 14:
                    return R.drawable.white_mobilecamera;
                case 15:
                    return R.drawable.white_ambush;
                case 16:
                    return R.drawable.white_dangerouscrosswalk;
                case 18:
                    return R.drawable.white_speedlimitsign;
                case 19:
                    return R.drawable.white_speedbump;
                case 20:
                    return R.drawable.white_badroad;
                case 21:
                    return R.drawable.white_dangerousturn;
                case 22:
                    return R.drawable.white_dangerouscrossroads;
                case 23:
                    return R.drawable.white_dangeraccident;
                case 24:
                    return R.drawable.white_roadworks;
                case 25:
                    return R.drawable.white_dummycamera;
                case 26:
                    return R.drawable.white_videoblock;
                case 27:
                    return R.drawable.white_videomonitoring;
                case 28:
                    return R.drawable.white_railway_crossing;

            }
            return R.drawable.white_staticcamera;
        }

    }

    /**
     * Returns a fixed English literal rather than a string resource, so the language stored by
     * LocaleManager does not change it. Code 23 yields "Accident". Codes 7, 17 and any other
     * unlisted code yield "Static Camera", which matches the fallback icon the lookups above
     * return for them.
     */
    public String getDangerName(Integer type) {
        switch (type) {
            case 1:
                return "Static Camera";
            case 2:
                return "Control Roadside";
            case 3:
                return "Control Ongoing";
            case 4:
                return "Control Lane";
            case 5:
                return "Control Lorry";
            case 6:
                return "Control Crosswalk";
            case 8:
                return "Speed Camera End";
            case 9:
                return "Control Crossing";
            case 10:
                return "Control Parking";
            case 11:
                return "Embedded Camera";
            case 12:
                return "Red Light Camera";
            case 13:
                return "Speed Camera";
            case 14:
                return "Mobile Camera";
            case 15:
                return "Ambush";
            case 16:
                return "Dangerous Crosswalk";
            case 18:
                return "Speed Limit Sign";
            case 19:
                return "Speed Bump";
            case 20:
                return "Bad Road";
            case 21:
                return "Dangerous Turn";
            case 22:
                return "Dangerous Crossroads";
            case 23:
                return "Accident";
            case 24:
                return "Road Works";
            case 25:
                return "Dummy Camera";
            case 26:
                return "Video Block";
            case 27:
                return "Video Monitoring";
            case 28:
                return "Railway Crossing";
        }
        return "Static Camera";
    }
}
