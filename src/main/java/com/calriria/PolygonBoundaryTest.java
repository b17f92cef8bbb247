/*
 * Collects up to a fixed number of vertices and tests whether points fall inside the polygon they
 * form. Each added vertex also widens a running bounding box. isInside rejects points outside that
 * box first, then either accepts at once (rectangle mode) or runs deepTest, which counts edge
 * crossings of a vertical segment rising from the point. The static helpers hasIntersection and
 * isBetween do the segment-intersection arithmetic and are also usable on their own.
 */
package com.calriria;

/**
 * Test if point is inside Polygon.
 * Optionally only checks if point is inside the rectangle boundaries.
 */
public class PolygonBoundaryTest {
    /**
     * Tolerance by which isBetween widens a range whose two bounds are equal.
     */
    private final static double DIFF = 1e-11;
    /**
     * The box is only valid once mWasInicialized is set, because the first coordinate seeds all
     * four sides.
     */
    private double mMaxTop = 0;
    private double mMaxBottom = 0;
    private double mMaxLeft = 0;
    private double mMaxRight = 0;
    private double[] mX = null;
    private double[] mY = null;
    /**
     * Number of vertices stored so far in mX and mY.
     */
    private int mPosition = 0;
    /**
     * When true, isInside stops at the bounding-box check and never runs deepTest.
     */
    private boolean mRectTouchTest;
    private boolean mWasInicialized = false;

    public PolygonBoundaryTest(int maxCoordinatesNumber, boolean rectangleTouch){
        mRectTouchTest = rectangleTouch;
        mX = new double[maxCoordinatesNumber];
        mY = new double[maxCoordinatesNumber];
        mPosition = 0;
    }

    public String toStringBoundaryRect() {
        return "bottom=" + (float)mMaxBottom + ", " +
               "top=" + (float)mMaxTop + ", " +
               "left=" + (float)mMaxLeft + ", " +
               "right=" + (float) mMaxRight;
    }
    public String toStringCoordinates() {
        String retValue = "number = " + mPosition;
        for(int i=0;i<mPosition;i++){
            retValue = retValue + " " + (float)mX[i] + "," + (float)mY[i];
        }
        return retValue;
    }

    /**
     * The bounding box grows before the capacity check, so a point rejected because the arrays are
     * full still widens the box while the method returns false.
     */
    public boolean addCoordinate(double x,double y) {
        if (mWasInicialized) {
            if (x < mMaxLeft) {
                mMaxLeft = x;
            }
            if (x > mMaxRight) {
                mMaxRight = x;
            }
            if (y < mMaxBottom) {
                mMaxBottom = y;
            }
            if (y > mMaxTop) {
                mMaxTop = y;
            }
        } else {
            mMaxLeft = x;
            mMaxRight = x;
            mMaxBottom = y;
            mMaxTop = y;
            mWasInicialized = true;
        }
        if (mPosition >= mX.length){
            return false;
        } else {
            mX[mPosition] = x;
            mY[mPosition] = y;
            mPosition++;
        }
        return true;
    }

    /**
     * Returns false until at least one coordinate has been added. Points lying exactly on the box
     * edges pass the box check.
     */
    public boolean isInside(double x, double y){
        if (mWasInicialized){
            if (x < mMaxLeft ){
                return false;
            }
            if (x > mMaxRight ){
                return false;
            }
            if (y < mMaxBottom ){
                return false;
            }
            if (y > mMaxTop ){
                return false;
            }
            if (mRectTouchTest){
                return true;
            } else {
                return deepTest(x,y);
            }
        }
        return false;
    }

    /**
     * Counts how many polygon edges cross a vertical segment from (x, y) to (x, y+100); an odd
     * count means inside. Edges join each vertex to the previous one, and the first edge joins
     * vertex 0 to the last vertex. With fewer than three vertices the answer is always false.
     */
    public boolean deepTest(double x, double y){
        int counter = 0;
        double prevX, prevY;
        if (mPosition < 3){
            return false;
        }
        prevX = mX[mPosition-1];
        prevY = mY[mPosition-1];
        // count the polygon edges crossed by a vertical segment starting at the point
        for(int i = 0; i< mPosition; i++){
            if (PolygonBoundaryTest.hasIntersection(x,y, x,y+100, mX[i],mY[i], prevX,prevY,null)){
                counter++;
            }
            prevX = mX[i];
            prevY = mY[i];
        }
        if ( counter % 2 == 1){
            return true;
        }
        return false;
    }

    /**
     * Finds the intersection of the lines through the two segments using the determinant d; when d
     * is zero the lines are parallel or collinear and the result is false. The point counts only
     * if it lies within the x and y ranges of both segments. When result is non-null, the point is
     * written into it as floats.
     */
    public static boolean hasIntersection(        double x1
                                                ,double y1
                                                ,double x2
                                                ,double y2
                                                ,double x3
                                                ,double y3
                                                ,double x4
                                                ,double y4
                                                ,PGPFloatPoint result) {
        double d = (x1 - x2) * (y3 - y4) - (y1 - y2) * (x3 - x4);
        if (d == 0) return false;
        double xi = ((x3 - x4) * (x1 * y2 - y1 * x2) - (x1 - x2) * (x3 * y4 - y3 * x4)) / d;
        double yi = ((y3 - y4) * (x1 * y2 - y1 * x2) - (y1 - y2) * (x3 * y4 - y3 * x4)) / d;
        if (    isBetween(x1,xi,x2)
                && isBetween(y1,yi,y2)
                && isBetween(x3,xi,x4)
                && isBetween(y3,yi,y4)) {
            if (result != null){
                result.x = (float)xi;
                result.y = (float)yi;
            }
            return true;
        }
        return false;
    }
    public double getLeft(){
        return mMaxLeft;
    }
    public double getRight(){
        return mMaxRight;
    }
    public double getTop(){
        return mMaxTop;
    }
    public double getBottom(){
        return mMaxBottom;
    }

    /**
     * The bounds may come in either order. Example: isBetween(3, 2, 1) swaps them to 1..3 and
     * returns true. Both ends are inclusive.
     */
    public static boolean isBetween(double a, double b, double c) {
        if (a > c) {
            double tmp = a;
            a = c;
            c = tmp;
        } else if (a == c) {
            // widen a degenerate range slightly so that equal bounds still match
            a -= DIFF;
            c += DIFF;
        }
        return a <= b && b <= c;
    }


}
