package utilities;

import jalnobex.Complex;

import java.awt.Point;

public class LinearInterpolation {
    /**
     * Do a linear interpolation of lVal<=>rVal assuming middle is on [left,right]
     * @param lVal
     * @param rVal
     * @param left
     * @param middle
     * @param right
     * @return
     */
    static public Complex interp(Complex lVal, Complex rVal, double left, double middle, double right) {
        // A null endpoint yields the other one. Both null yields null.
        if (lVal == null) return rVal;
        if (rVal == null) return lVal;
        Complex diff = rVal.minus(lVal);
        if (middle == left) return lVal;
        if (middle == right) return rVal;
        // Guards the division below against a zero-width interval.
        if (left == right) return lVal;
        // With left 0, right 10 and middle 2.5, frac is 0.25, so the result is lVal plus a quarter
        // of the difference. A middle outside [left,right] extrapolates.
        double frac = (middle-left)/(right-left);
        return lVal.plus(diff.times(new Complex(frac,0)));
    }
    /**
     * Do a linear interpolation between Points lval,rval at x=middle
     * @param lval
     * @param rval
     * @param middle
     * @return
     */
    static public Point interp (Point lval, Point rval, int middle) {
        if (lval == null) return rval;
        if (rval == null) return lval;
        if (lval.x == rval.x) return lval;
        if (middle == lval.x) return lval;
        if (middle == rval.x) return rval;
        Point diff = new Point(rval.x-lval.x,rval.y-lval.y);
        // With lval (0,0), rval (10,5) and middle 4, frac is 0.4, so the result is (4,2) after
        // rounding.
        double frac = (double)(middle-lval.x)/(rval.x-lval.x);
        return new Point((int)Math.round(lval.x+diff.x*frac),(int)Math.round(lval.y+diff.y*frac));
    }
}
