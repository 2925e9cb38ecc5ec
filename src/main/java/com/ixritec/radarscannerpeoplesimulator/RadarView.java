package com.ixritec.radarscannerpeoplesimulator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The radar: while started, a beam in the chosen colour sweeps clockwise round the centre, and a
 * few people show as blips that light up as the beam passes them and fade after.
 */
public class RadarView extends View {
    /** Beam colours in the order of radar_green, radar_blue, radar_red. */
    private static final int[] COLORS = {0xFF40FF60, 0xFF40A0FF, 0xFFFF4040};
    private static final int BLIP_COUNT = 5;
    private static final float DEGREES_PER_FRAME = 4f;
    private static final long FRAME_MILLIS = 16;

    private final Handler mHandler = new Handler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] mBlipAngles = new float[BLIP_COUNT];
    private final float[] mBlipDistances = new float[BLIP_COUNT];
    private int mColor = COLORS[0];
    private float mAngle;
    private boolean isRunning;
    private Bitmap mSweep;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360f;
            invalidate();
            mHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Random random = new Random();
        for (int i = 0; i < BLIP_COUNT; i++) {
            mBlipAngles[i] = random.nextFloat() * 360f;
            mBlipDistances[i] = 0.15f + random.nextFloat() * 0.75f;
        }
    }

    /** 0 green, 1 blue, 2 red; the sweep bitmap is built again in the new colour. */
    public void setRadarColor(int colorIndex) {
        mColor = COLORS[colorIndex];
        recycleBitmaps();
        invalidate();
    }

    public void start() {
        if (!isRunning) {
            isRunning = true;
            mHandler.postDelayed(mFrame, FRAME_MILLIS);
        }
    }

    public void stop() {
        isRunning = false;
        mHandler.removeCallbacks(mFrame);
    }

    public void recycleBitmaps() {
        if (mSweep != null) {
            mSweep.recycle();
            mSweep = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        if (mSweep == null || mSweep.getWidth() != size) {
            recycleBitmaps();
            mSweep = buildSweep(size);
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1f, size / 200f));
        mPaint.setColor(mColor);
        mPaint.setAlpha(80);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f - 1f, mPaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mPaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mPaint);

        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        canvas.drawBitmap(mSweep, cx - radius, cy - radius, null);
        canvas.restore();

        // A blip is brightest just after the beam passes it and fades over the rest of the turn.
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < BLIP_COUNT; i++) {
            float behind = (mAngle - mBlipAngles[i] + 360f) % 360f;
            mPaint.setAlpha((int) (255 * (1f - behind / 360f)));
            double a = Math.toRadians(mBlipAngles[i]);
            float r = radius * mBlipDistances[i];
            canvas.drawCircle(cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r,
                    size / 40f, mPaint);
        }
    }

    /** The beam with its leading edge at 0 degrees and a tail fading a quarter turn behind it. */
    private Bitmap buildSweep(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float c = size / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new SweepGradient(c, c,
                new int[]{mColor & 0x00FFFFFF, mColor & 0xC0FFFFFF}, new float[]{0.75f, 1f}));
        canvas.drawCircle(c, c, c, paint);
        paint.setShader(null);
        paint.setColor(mColor);
        paint.setStrokeWidth(Math.max(2f, size / 100f));
        canvas.drawLine(c, c, size, c, paint);
        return bitmap;
    }
}
