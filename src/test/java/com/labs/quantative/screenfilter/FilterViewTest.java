/*
 * Checks, with Robolectric's native graphics, that a FilterView drawn onto a larger bitmap paints
 * solid black at the alpha held in the static HUD.alpha, and only inside its own laid-out bounds.
 */
package com.labs.quantative.screenfilter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterViewTest {
    @Test
    public void paintsItsOwnSizeBlackAtHudAlpha() {
        // HUD.alpha is static and shared, so it is set before the view is built and drawn.
        HUD.alpha = 150;
        FilterView view = new FilterView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 10);
        // The 20x20 bitmap is twice the 10x10 view, leaving room to sample pixels outside it:
        // (9,9) is the last pixel inside, while (15,5) and (5,15) lie to the right and below.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

        view.draw(new Canvas(bitmap));

        assertEquals(Color.argb(150, 0, 0, 0), bitmap.getPixel(9, 9));
        // onSizeChanged replaced the display size, so nothing beyond the view is painted.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(15, 5));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(5, 15));
    }
}
