/*
 * Splits a simple polygon, given as a list of points, into triangles by ear clipping. The public
 * Tessellate finds the polygon's winding from the shoelace sum. The recursive Tessellate then
 * repeatedly takes a vertex whose triangle has that same winding and contains no other vertex,
 * records the triangle and removes the vertex from the list. This continues until three points
 * remain. The input list is changed in place, and null is returned for fewer than three points,
 * more than MAX_TESSELLATE_NUM points, or when no ear can be found.
 */
package com.calriria;

import java.util.ArrayList;

public class PolygonTools  {

    /**
     * Point-count limit for Tessellate; it also bounds the recursion depth, which removes one
     * vertex per level.
     */
    public static final int MAX_TESSELLATE_NUM = 200;

    /**
     * The new list holds the same point objects, so changing a point through either list affects
     * both.
     */
    public static ArrayList<PGPFloatPoint> CopyCoords(ArrayList<PGPFloatPoint> coords)
    {
        ArrayList<PGPFloatPoint> result = new ArrayList<PGPFloatPoint>();
        for( PGPFloatPoint coord : coords)
        {
            result.add(coord);
        }
        return result;
    }

    // sign of the shoelace sum gives the orientation of the polygon
    public static boolean IsClockwise(ArrayList<PGPFloatPoint> coords)
    {
        // Example: (0,0), (1,0), (0,1) sums to 0 + 1 + 0 = 1, which is positive, so the result is
        // false (counter-clockwise).
        int num_coords = coords.size();
        float sum = 0.0f;
        for( int i=0; i<num_coords; i++ ) {
            PGPFloatPoint cur = coords.get(i);
            PGPFloatPoint next = (i+1 < num_coords) ? coords.get(i+1) : coords.get(0);
            sum += ((cur.x * next.y) - (next.x * cur.y));
        }
        return( sum < 0.0f );
    }

    // pass through all other points and make sure they aren't inside triangle
    private static boolean TestEar(ArrayList<PGPFloatPoint> coords, boolean is_clockwise, int i)
    {
        // Neighbour indices wrap around, so vertex 0's previous vertex is the last one.
        int prev_i = (i == 0) ? (coords.size() - 1) : (i - 1);
        int next_i = (i == (coords.size() - 1)) ? 0 : (i + 1);
        PGPFloatPoint prev = coords.get(prev_i);
        PGPFloatPoint cur = coords.get(i);
        PGPFloatPoint next = coords.get(next_i);

        // dont test triangle which is NOT the same rotation as shape
        boolean triangle_is_clockwise = IsClockwise(prev.x, prev.y, cur.x, cur.y, next.x, next.y);
        // Only vertices whose triangle has the polygon's own winding (convex corners) can be ears;
        // reflex corners are rejected here.
        if(( is_clockwise && triangle_is_clockwise )||
                (!is_clockwise && !triangle_is_clockwise))
        {
            int num_coords = coords.size();
            for( int j=0; j<num_coords; j++ )
            {
                if( j != prev_i && j != i && j != next_i )
                {
                    PGPFloatPoint test_coord = coords.get(j);
                    if( IsInsideTriangle(prev.x, prev.y, cur.x, cur.y, next.x, next.y, test_coord.x, test_coord.y ))
                    {
                        return(false);
                    }
                }
            }
            return(true);
        }
        return(false);
    }

    private static void AddTriangle(ArrayList<PGPFloatPoint> coords, ArrayList<XYTriangle> result, int i)
    {
        int prev_i = (i == 0) ? (coords.size() - 1) : (i-1);
        int next_i = (i == (coords.size() - 1)) ? 0 : (i+1);
        PGPFloatPoint prev = coords.get(prev_i);
        PGPFloatPoint cur = coords.get(i);
        PGPFloatPoint next = coords.get(next_i);
        result.add(new XYTriangle(prev,cur,next));
    }

    /**
     * Each successful level removes the ear vertex from coords and recurses, so the caller's list
     * shrinks down to three points. If no vertex qualifies, the method returns false, and the
     * triangles already added stay in result.
     */
    private static boolean Tessellate(ArrayList<PGPFloatPoint> coords, ArrayList<XYTriangle> result, boolean is_clockwise )
    {
        int num_coords = coords.size();
        if( num_coords == 3 ) {
            AddTriangle(coords, result,0);
            return( true );
        }

        for( int i=0; i<num_coords; i++ )  {
            if( TestEar(coords, is_clockwise, i)) {
                // remove the ear from the coords and add a triangle to the result
                AddTriangle(coords,result,i);
                coords.remove(i);
                return( Tessellate(coords, result, is_clockwise));
            }
        }
        // fail
        return( false );
    }

    /**
     * Example: a square of four points yields two triangles. The coords list is left with the
     * three points of the last triangle.
     */
    public static ArrayList<XYTriangle> Tessellate(ArrayList<PGPFloatPoint> coords)
    {
        ArrayList<XYTriangle> result;
        if( coords.size() < 3 ) {
            return( null );
        }

        if( coords.size() > MAX_TESSELLATE_NUM)
        {
            return null;
        }

        result = new ArrayList<XYTriangle>();
        if( Tessellate(coords, result, IsClockwise(coords )))
        {
            return( result );
        }
        else
        {
            return( null );
        }
    }

    /**
     * Converts each x[i], y[i] pair to a float point with z 0; the loop length is taken from x
     * alone.
     */
    public static ArrayList<XYTriangle> Tessellate (ArrayXY coords) {
        ArrayList<PGPFloatPoint> poly_coord = new ArrayList<PGPFloatPoint>();
        for (int i = 0, n = coords.x.length; i < n; i++) {
            poly_coord.add(new PGPFloatPoint((float) coords.x[i], (float) coords.y[i], 0));
        }
        return Tessellate(poly_coord);
    }

    public static boolean IsClockwise(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        // The expression is twice the triangle's signed area; a negative value means clockwise.
        return((x1*y2) - (x2*y1) + (x2*y3) - (x3*y2) + (x3*y1) - (x1*y3)) < 0.0f;
    }

    // barycentric coordinate test
    public static boolean IsInsideTriangle(
                            float ax // Point A
                            , float ay
                            , float bx // Point B
                            , float by
                            , float cx // Point C
                            , float cy
                            , float px // Point to test
                            , float py)
    {
        boolean retValue = false;
        // The denominator is zero for a degenerate (collinear) triangle, which is reported as not
        // containing the point.
        float denominator = ((cy-ay)*(bx-ax)) + ((by-ay)*(ax-cx));
        if (denominator == 0)
            return false;
        float a = (((cy-ay)*(px-ax)) + ((ax-cx)*(py-ay)))/denominator;
        float b = (((ay-by)*(px-ax)) + ((bx-ax)*(py-ay)))/denominator;

        float c = 1 - a - b;

        // The point is within the triangle if 0 <= a <= 1 AND 0 <= b <= 1 AND 0 <= c <= 1
        if ((0 <= a) && (a <= 1) && (0 <= b) && (b <= 1) && (0 <= c) && (c <= 1)){
            retValue = true;
        }
        return retValue;
    }
}
