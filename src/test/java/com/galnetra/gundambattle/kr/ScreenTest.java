/*
 * Checks the touch ripple that the SDK lays over the player view and what a locale change does to
 * the player. Both tests send game commands through unity(...) and read the replies with got. draw
 * renders the ripple to a bitmap, and the first test checks its colour, its fade and whether it
 * can be switched off. The second test checks that the activity survives the change and that the
 * player takes the display size.
 */
package com.galnetra.gundambattle.kr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solmera.sdk.ScreenRippleView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The screen ripple over the player, and a configuration change. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenTest extends AppTestBase {

    /**
     * Takes the content frame's first child as the player; draw relies on the ripple being that
     * player's last child.
     */
    private ViewGroup player() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Touches the ripple view at (60, 60) if asked, waits, and draws it. */
    private Bitmap draw(boolean touch, long waitMs) throws Exception {
        View ripple = player().getChildAt(player().getChildCount() - 1);
        if (touch) {
            // A single ACTION_DOWN at (60, 60) with no matching UP; every pixel check in the first
            // test is measured from that point.
            ripple.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
        }
        // The sleep lets the fade run in real time, so a wait of 0 captures the ripple as it
        // starts.
        Thread.sleep(waitMs);
        Bitmap screen = Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888);
        ripple.draw(new Canvas(screen));
        return screen;
    }

    @Test
    public void touchDrawsRippleCircleThatFadesOutAndNoneWhenDisabled() throws Exception {
        // Once enabled with these arguments, a touch must colour (60, 60) red with alpha above 50,
        // leave (110, 60), 50 px to the right, fully transparent, and be gone after one second.
        unity("SetScreenRipple true 40 500 #ff0000");
        Bitmap touched = draw(true, 0);
        assertTrue(Color.alpha(touched.getPixel(60, 60)) > 50);
        // OR-ing 0xff000000 forces full alpha, so only the RGB part is compared with pure red,
        // whatever alpha the fade has reached.
        assertEquals(Color.RED, touched.getPixel(60, 60) | 0xff000000);
        assertEquals(0, Color.alpha(touched.getPixel(110, 60)));
        // No new touch here: after 1000 ms the same pixel must be transparent again.
        assertEquals(0, Color.alpha(draw(false, 1000).getPixel(60, 60)));
        unity("SetScreenRipple false 40 500 #ff0000");
        // Once disabled, a fresh touch leaves the pixel transparent.
        assertEquals(0, Color.alpha(draw(true, 0).getPixel(60, 60)));
    }

    @Test
    public void localeChangeKeepsActivityAndGivesFixedSizePlayerTheScreenSize() throws Exception {
        // A fixed 100x100 size, which the configuration change is expected to replace with the
        // display's real size.
        player().setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        Configuration korean = new Configuration(activity.getResources().getConfiguration());
        korean.setLocale(Locale.KOREA);
        controller.configurationChange(korean);
        // assertSame shows the same activity instance was kept rather than recreated.
        assertSame(activity, controller.get());
        Point real = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(real);
        assertEquals(real.x + "x" + real.y, player().getLayoutParams().width + "x" + player().getLayoutParams().height);
        // An init after the change must still reach the game exactly once.
        unity("init {}");
        assertEquals(1, got("OnInitSucc").size());
    }
}
