/*
 * Builds a bar with rounded ends as a Path, rotated about its left tip, plus a Paint whose radial
 * gradient colours are chosen by type. Callers draw the path with the paint.
 */
package tornevex.smartac.util;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RoundCornerRectShape {
    private final Paint paint = new Paint();

    private final Path path = new Path();

    private int[] GRADIENT_TOP_COLOR_ARRAY = {
            Color.parseColor("#e6e6e6"),
            Color.parseColor("#492fee"),
            Color.parseColor("#fad502"),
            Color.parseColor("#e01e1e")};

    private int[] GRADIENT_BOTTOM_COLOR_ARRAY = {
            Color.parseColor("#e6e6e6"),
            Color.parseColor("#800ff5"),
            Color.parseColor("#fad502"),
            Color.parseColor("#e01e1e")};

    public RoundCornerRectShape(int type, float cx, float cy, float degree, float w, float h) {
        float half_H = h / 2;

        // sh_w is the length of the straight edges once both rounded ends of height h are removed;
        // with w 100 and h 20 it is 80.
        float sh_w = w - half_H * 2;

        // The start point simplifies to (cx + w, cy); with w 100 and h 20 the path then passes (cx
        // + 90, cy - 10), (cx + 10, cy - 10), (cx, cy) and (cx + 10, cy + 10).
        path.moveTo(cx + w, cy - half_H + half_H);
        path.rQuadTo(0, -half_H, -half_H, -half_H);        // top-right conner

        path.rLineTo(-sh_w, 0);
        path.rQuadTo(-half_H, 0, -half_H, half_H);        // left-top conner

        path.rQuadTo(0, half_H, half_H, half_H);        // left-bottom corner
        path.rLineTo(sh_w, 0);

        path.rQuadTo(half_H, 0, half_H, -half_H);      // bottom-right conner

        path.close();

        Matrix mat = new Matrix();
        mat.reset();
        mat.postRotate(degree, cx, cy);
        path.transform(mat);

        // type indexes both colour arrays, so it must be 0 to 3. The gradient is centred on the
        // pivot with radius 2h and clamps to the edge colour beyond that.
        RadialGradient linGrad_1 = new RadialGradient(cx, cy, h * 2, GRADIENT_TOP_COLOR_ARRAY[type], GRADIENT_BOTTOM_COLOR_ARRAY[type], Shader.TileMode.CLAMP);

        paint.setShader(linGrad_1);
    }

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }
}
