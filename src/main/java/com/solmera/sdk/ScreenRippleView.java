/*
 * Transparent overlay that, while EnableRipple is true, draws one fading circle where the last
 * finger went down. onTouchEvent sets the circle's position and full alpha. A daemon Timer lowers
 * the alpha each frame and posts to a main-thread handler that redraws. The touch and timer
 * threads both lock the shared RippleData, and the static settings apply to every instance.
 */
package com.solmera.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenRippleView extends View {
    public static boolean EnableRipple;
    public static int RippleRadius = 30;
    /**
     * Fade time in milliseconds for a ripple to go from alpha 100 to 0.
     */
    public static int RippleFadeSpeed = 500;
    public static String RippleColor = "#888888";

    private Paint mPaint = null;
    private RippleData mDrawRipple = new RippleData();

    class RippleData {
        public int X = -100;
        public int Y = -100;
        /**
         * Alpha runs from 0 to 100 on Paint's 0 to 255 scale, so a fresh ripple is about 39%
         * opaque. The -100 start keeps the idle circle off screen.
         */
        public float Alpha = 0;
    }

    long FRAME_INTERVAL = 33;

    private Timer mTimer;

    public ScreenRippleView(Context context) {
        super(context);
        mPaint = new Paint();
        mPaint.setColor(Color.GRAY);
        // 先设置无色,关系到后期背景是否显示
        setWillNotDraw(false);
        setBackgroundColor(Color.TRANSPARENT);

        Handler rippleHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                invalidate();
            }
        };

        // 定时淡出水纹
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (mDrawRipple) {
                    if (mDrawRipple.Alpha > 0) {
                        // Each 33 ms tick subtracts 33 / 500 * 100 = 6.6, so a ripple at 100 fades
                        // out in 16 ticks, about half a second. The clamp stops it at 0, and no
                        // redraw is posted after that.
                        mDrawRipple.Alpha -= (float) FRAME_INTERVAL / RippleFadeSpeed * 100;
                        mDrawRipple.Alpha = Math.max(mDrawRipple.Alpha, 0);
                        rippleHandler.sendEmptyMessage(1);
                    }
                }
            }
        }, 0, FRAME_INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTimer.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // RippleColor is parsed on every draw, so a string that Color.parseColor cannot read
        // throws here.
        mPaint.setColor(Color.parseColor(RippleColor));
        mPaint.setAlpha((int) mDrawRipple.Alpha);
        canvas.drawCircle(mDrawRipple.X, mDrawRipple.Y, RippleRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN && EnableRipple) {
            synchronized (mDrawRipple) {
                mDrawRipple.X = (int) event.getX();
                mDrawRipple.Y = (int) event.getY();
                mDrawRipple.Alpha = 100;
            }
            invalidate();
        }
        
        // The touch is not consumed here, so the views beneath still get it.
        return super.onTouchEvent(event);
    }

    class RippleThread extends Thread {

        @Override
        public void run() {
            super.run();
        }
    }
}
