/*
 * Creates platform BulletSpan objects from a gap width, a color and a bullet radius.
 */
package app.core;

import android.text.style.BulletSpan;

public abstract class BulletSpans {

    public static BulletSpan createBulletSpan(int gapWidth, int color, int radius) {
        return new BulletSpan(gapWidth, color, radius);
    }

}
