/*
 * Tests DynamicZoomControl with a 100 by 100 view, so the aspect quotient is the image width over
 * 100. control() registers the control before updating the quotient, so the control's update
 * already clamps the state to that quotient.
 */
package com.melvevik.lickjungle.bluesconcepts;

import static com.melvevik.lickjungle.bluesconcepts.LickNotesActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicZoomControlTest {

    private static DynamicZoomControl control(float imageWidth) {
        AspectQuotient q = new AspectQuotient();
        DynamicZoomControl c = new DynamicZoomControl();
        c.setAspectQuotient(q);
        q.updateAspectQuotient(100, 100, imageWidth, 100);
        return c;
    }

    /** Rule: zoom stays within 1..max(16, aspect quotient) and zoom(f, x, y) keeps the view point x, y still. */
    @Test
    public void zoomLimitsAndFixedPoint() {
        DynamicZoomControl c = control(200);
        ZoomState s = c.getZoomState();
        c.zoom(0.5f, 0.5f, 0.5f);
        assertEquals(1f, s.getZoom(), 0);
        c.zoom(100f, 0.5f, 0.5f);
        // A 200-wide image gives quotient 2, and the upper limit is max(16, 2) = 16.
        assertEquals(16f, s.getZoom(), 0);
        DynamicZoomControl wide = control(2000);
        wide.zoom(100f, 0.5f, 0.5f);
        // A 2000-wide image gives quotient 20, which is above 16, so zoom may reach 20.
        assertEquals(20f, wide.getZoomState().getZoom(), 0);

        c = control(200);
        s = c.getZoomState();
        c.zoom(2f, 0.5f, 0.5f);
        // The image point under view point x is panX + (x - 0.5) / zoomX; it is recorded before
        // the second zoom and compared after it.
        float x = s.getPanX() + (0.2f - 0.5f) / s.getZoomX(2), y = s.getPanY() + (0.7f - 0.5f) / s.getZoomY(2);
        c.zoom(1.5f, 0.2f, 0.7f);
        assertEquals(x, s.getPanX() + (0.2f - 0.5f) / s.getZoomX(2), 1e-5);
        assertEquals(y, s.getPanY() + (0.7f - 0.5f) / s.getZoomY(2), 1e-5);
    }

    /** Rule: a fling past the edge settles at the pan limit; a 0,0 fling only pulls an outside state back. */
    @Test
    public void flingSettlesWithinPanLimits() {
        DynamicZoomControl c = control(100);
        ZoomState s = c.getZoomState();
        // Square image at zoom 4: delta = 0.5 - 0.5 / 4 = 0.375, so pan stays within 0.125..0.875
        // on both axes.
        c.zoom(4f, 0.5f, 0.5f);
        c.startFling(20f, 0f);
        // One 16 ms frame at 20 views per second moves the pan by 20 * 0.016 / 4 = 0.08, to 0.58.
        idle(16);
        assertTrue(s.getPanX() > 0.5f);
        idle(5000);
        // The fling overshoots the right limit, and the spring pulls it back until it is within
        // SNAP, where step returns the limit itself, so the assert needs no tolerance.
        assertEquals(0.875f, s.getPanX(), 0);
        assertEquals(0.5f, s.getPanY(), 0);

        s.setPanX(0.3f);
        s.setPanY(0.99f);
        c.startFling(0f, 0f);
        // A zero fling still runs frames while the state is outside: x at 0.3 is inside and stays,
        // y at 0.99 is pulled back to 0.875.
        idle(5000);
        assertEquals(0.3f, s.getPanX(), 0);
        assertEquals(0.875f, s.getPanY(), 0);
    }
}
