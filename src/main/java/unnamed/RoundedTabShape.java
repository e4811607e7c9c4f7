/*
 * Draws a shape edge along y=0 that is straight except for a curved section centred at width/2
 * plus centerShift. That section is an arc of a circle with radius R = (tabWidth +
 * 2*heightOffset)/2 and centre at y = -intDepth. It is joined to the straight edge by two corner
 * arcs of radius r = curveRate*cornerRadius. A zero tabWidth, or a depth of R or more, draws a
 * plain straight line.
 */
package unnamed;

import android.support.design.shape.EdgeTreatment;
import android.support.design.shape.ShapePath;

public final class RoundedTabShape extends EdgeTreatment {

    public float tabWidth;
    public float cornerRadius;
    public float heightOffset;
    public float tabDepth;
    public float centerShift;

    @Override
    public final void getEdgePath(float width, float curveRate, ShapePath pathWriter) {
        float jointBottom = width / 2 + centerShift;

        if (0 == tabWidth) {
            pathWriter.lineTo(width, 0);
            return;
        }

        float actualTabWidth = tabWidth + 2 * heightOffset;
        float actualTabRadius = actualTabWidth / 2;
        float radiosCoof = curveRate * cornerRadius;
        float curveRadius = actualTabRadius;
        // curveRate blends the depth from R at 0 toward tabDepth at 1; at 0 the guard below always
        // gives a straight edge.
        float intDepth = curveRate * tabDepth + (1 - curveRate) * actualTabRadius;
        float theDamnWidth = (actualTabRadius + radiosCoof);

        if (intDepth / actualTabRadius >= 1) {
            pathWriter.lineTo(width, 0);
            return;
        }

        // This is the horizontal distance from the centre to each corner circle's centre, since
        // the centres lie R + r apart and differ vertically by intDepth + r. Example: R=10, r=2,
        // intDepth=4 gives sqrt(144 - 36) ≈ 10.39.
        float curveOffset = (float) Math.sqrt(theDamnWidth * theDamnWidth - (intDepth + radiosCoof) * (intDepth + radiosCoof));
        float curveLeftX = jointBottom - curveOffset;
        float curveRightX = jointBottom + curveOffset;

        // The angle of that line of centres from vertical. Each corner arc sweeps this angle, and
        // the large arc runs from 90 plus to 90 minus this angle, a sweep of minus twice it.
        float cornerAngle = (float) Math.toDegrees(Math.atan(curveOffset / (intDepth + radiosCoof)));
        float largeArcAngle = 90 - cornerAngle;
        float curveLeftX2 = curveLeftX - radiosCoof;
        pathWriter.lineTo(curveLeftX2, 0);

        pathWriter.addArc(curveLeftX2,
                0,
                curveLeftX + radiosCoof,
                0 + 2 * radiosCoof,
                270, cornerAngle);

        pathWriter.addArc(jointBottom - curveRadius,
                -curveRadius - intDepth,
                jointBottom + curveRadius,
                curveRadius - intDepth,
                180 - largeArcAngle, 2 * largeArcAngle - 180);

        pathWriter.addArc(curveRightX - radiosCoof,
                0,
                curveRightX + radiosCoof,
                0 + 2 * radiosCoof,
                270 - cornerAngle, cornerAngle);

        pathWriter.lineTo(width, 0);
    }
}
