/*
 * Holds a closed outline as parallel coordinate arrays and derives rounded-corner outlines from
 * it. Points are appended with set(), and prev() and next() wrap so the last vertex joins index 0.
 * countVectors() stores each edge heading in v, and isLeftInside() uses those headings to find the
 * winding. calculateInsidePoints() places offset points on both sides of each vertex's bisector.
 * roundCorners() uses those offset points as arc centres and returns a new ArrayXY of arc points.
 */
package com.calriria;

import java.util.ArrayList;

public class ArrayXY {
	/**
	 * Vertex coordinates, read in index order as a closed loop.
	 */
	double[] x;
	double[] y;
	/**
	 * Heading in degrees, in [0,360), of the edge from vertex i to next(i); countVectors() fills
	 * it.
	 */
	double[] v;
	/**
	 * Offset points set by calculateInsidePoints: xi/yi lie along the bisector and xo/yo lie the
	 * opposite way.
	 */
	double[] xi;
	double[] yi;
	double[] xo;
	double[] yo;
	/**
	 * Per-vertex tag that clone() copies; in roundCorners() output it holds the index of the
	 * source vertex in this array.
	 */
	int[] originVertexOrder;
	private boolean mTurnToLeft = false;
	/**
	 * Once true, later calculateInsidePoints calls reuse v and mTurnToLeft from the first call.
	 */
	private boolean mVectorsCreated = false;
	/**
	 * Next slot that set() writes; getSize() counts capacity, so slots never set keep 0
	 * coordinates.
	 */
	private int mPosition = 0;

	public ArrayXY(int size) {
		x = new double[size];
		y = new double[size];
		v = new double[size];
		xi = new double[size];
		yi = new double[size];
		xo = new double[size];
		yo = new double[size];
		originVertexOrder = new int[size];
		mPosition = 0;
	}

	/**
	 * Copies x, y and originVertexOrder for the inclusive range, but not v or the offset points.
	 * It returns null for a negative start, an end past the last index, or end < start − 1;
	 * clone(2, 1) gives an empty array.
	 */
	public ArrayXY clone(int startIndex, int endIndex) {
		int size = endIndex - startIndex + 1;
		if (size < 0 || startIndex < 0 || endIndex >= getSize())
			return null;
		ArrayXY ax = new ArrayXY(size);
		for (int i = startIndex; i <= endIndex; i++) {
			ax.set(x[i], y[i], originVertexOrder[i]);
		}
		return ax;
	}
	
	/**
	 * Returns false without writing once every slot is filled.
	 */
	public boolean set(double xt, double yt, int originVertexOrderLoc) {
		if (mPosition >= x.length)
			return false;
		x[mPosition] = xt;
		y[mPosition] = yt;
		originVertexOrder[mPosition] = originVertexOrderLoc;
		mPosition++;
		return true;
	}

	public int getSize() {
		return x.length;
	}

	/**
	 * prev(0) is the last index, which closes the loop.
	 */
	public int prev(int j) {
		if (j > 0)
			return j - 1;
		else
			return getSize() - 1;
	}

	public int next(int j) {
		if (j < x.length - 1)
			return j + 1;
		else
			return 0;
	}

	/**
	 * atan2(dx, dy) measures from the +y axis towards +x, so an edge from (0,0) to (1,0) gives 90
	 * and one to (0,-1) gives 180.
	 */
	private double getAngle(int i) {
		double ang = Math.toDegrees(Math.atan2(x[next(i)] - x[i], y[next(i)]
				- y[i]));
		if (ang >= 0)
			return ang;
		else
			return ang + 360;
	}

	public void countVectors() {
		for (int i = 0; i < x.length; i++) {
			v[i] = getAngle(i);
		}
	}

	/**
	 * For the square (0,0),(1,0),(1,1),(0,1) the headings are 90, 0, 270 and 180, and every a is
	 * 90. Left is then 360 and right 1080, so mTurnToLeft becomes true; traced the other way each
	 * a is 270 and it becomes false. When the sums match within 1e-6 it returns false and leaves
	 * mTurnToLeft as it was.
	 */
	public boolean isLeftInside() {
		countVectors();

		double leftAngles = 0;
		double rightAngles = 0;
		for (int i = 0; i < getSize(); i++) {
			// Before correction a lies in (-180, 540), so one ±360 step brings it into [0, 360].
			double a = 180 - v[prev(i)] + v[i];
			if (a < 0)
				a = a + 360;
			if (a > 360)
				a = a - 360;
			leftAngles = leftAngles + a;
			rightAngles = rightAngles + (360 - a);
		}
		double eps = leftAngles - rightAngles;
		if (eps < -0.000001 || eps > 0.000001) {
			if (leftAngles < rightAngles)
				mTurnToLeft = true;
			else
				mTurnToLeft = false;
			return true;
		} else
			return false;
	}

	/**
	 * Per-vertex distances; unlike the float overload it never flips bisectorAngle by 180 when
	 * mTurnToLeft is false.
	 */
	private boolean calculateInsidePoints(double[] distance) {
		if (mVectorsCreated == false) {
			mVectorsCreated = true;
			isLeftInside();
		}
		for (int i = 0; i < getSize(); i++) {
			double prevArrayToThis = 180 - v[prev(i)];
			double thisArrayToNext = v[i];
			double al = prevArrayToThis + thisArrayToNext;
			if (al < 0)
				al = al + 360;
			if (al > 360)
				al = al - 360;
			// alpha is half the angle between the two edges at the vertex; bisectorAngle points
			// along that bisector.
			double alpha = al / 2;
			double bisectorAngle = thisArrayToNext - alpha;
			if (bisectorAngle < 0)
				bisectorAngle = bisectorAngle + 360;

			double sinHalfAngle = Math.sin(Math.toRadians(alpha));
			if (sinHalfAngle < 0)
				sinHalfAngle = -sinHalfAngle;
			// A sharp, nearly folded corner drives sin(alpha) towards 0; the floor keeps the
			// offset at no more than 10 × distance.
			if (sinHalfAngle < 0.1)
				sinHalfAngle = 0.1;

			// sin gives the x part and cos the y part, matching the heading convention of
			// getAngle().
			double bisectorX = Math.sin(Math.toRadians(bisectorAngle));

			double bisectorY = Math.cos(Math.toRadians(bisectorAngle));

			// Dividing by sin(alpha) puts the point at distance from both edges. For that square
			// at (1,0): al 90, alpha 45, bisector 315, giving xi,yi = (1 − d, d) and xo,yo = (1 +
			// d, −d).
			xi[i] = x[i] + distance[i] / sinHalfAngle * bisectorX;
			yi[i] = y[i] + distance[i] / sinHalfAngle * bisectorY;

			xo[i] = x[i] - distance[i] / sinHalfAngle * bisectorX;
			yo[i] = y[i] - distance[i] / sinHalfAngle * bisectorY;
		}

		return true;
	}

	/**
	 * Same steps as the per-vertex version, with one distance for every vertex.
	 */
	public boolean calculateInsidePoints(float distance) {
		if (mVectorsCreated == false) {
			mVectorsCreated = true;
			isLeftInside();
		}
		for (int i = 0; i < getSize(); i++) {
			double prevArrayToThis = 180 - v[prev(i)];
			double thisArrayToNext = v[i];
			double al = prevArrayToThis + thisArrayToNext;
			if (al < 0)
				al = al + 360;
			if (al > 360)
				al = al - 360;
			double alpha = al / 2;
			double bisectorAngle = thisArrayToNext - alpha;
			if (bisectorAngle < 0)
				bisectorAngle = bisectorAngle + 360;
			// For the square traced clockwise, vertex (0,1) gets bisector 315, which points
			// outside; after the flip xi,yi lands inside, as for the counter-clockwise trace.
			if (mTurnToLeft == false) {
				bisectorAngle = bisectorAngle - 180;
				if (bisectorAngle < 0)
					bisectorAngle = bisectorAngle + 360;
			}
			double sinHalfAngle = Math.sin(Math.toRadians(alpha));
			if (sinHalfAngle < 0)
				sinHalfAngle = -sinHalfAngle;
			if (sinHalfAngle < 0.1)
				sinHalfAngle = 0.1;

			double bisectorX = Math.sin(Math.toRadians(bisectorAngle));

			double bisectorY = Math.cos(Math.toRadians(bisectorAngle));

			xi[i] = x[i] + distance / sinHalfAngle * bisectorX;
			yi[i] = y[i] + distance / sinHalfAngle * bisectorY;

			xo[i] = x[i] - distance / sinHalfAngle * bisectorX;
			yo[i] = y[i] - distance / sinHalfAngle * bisectorY;
		}
		return true;
	}
	
	/**
	 * Radii cycle through rds: with two entries and five vertices it uses indices 0,1,0,1,0, and
	 * an empty rds fails at rds[0].
	 */
	public ArrayXY roundCorners(double[] rds, double rendererScale) {
		double[] r = new double[getSize()];
 
		int j = 0;
		for (int i = 0; i < getSize(); i++) {
			r[i] = PGPRenderer.widthToGL(rds[j], rendererScale);
			j++;
			if (j >= rds.length) {
				j = 0;
			}
		}
		
		// On the first call this also fills v, which the loop below reads.
		calculateInsidePoints(r);
		ArrayList<PGPFloatPoint> points = new ArrayList<PGPFloatPoint>();
		
		for (int i = 0; i < x.length; i++) {
			// A heading change of at most 1 degree keeps the vertex as one point; any other vertex
			// becomes an arc.
			if (Math.abs(v[prev(i)] - v[i]) <= 1) {
				addPoint(x[i], y[i], points, i);
			} else {
				boolean turnToLeft = getTurnToLeft(v[prev(i)], v[i]);
				addRoundedCorner(i, r[i], points, turnToLeft, PGPRenderer.getRadiusStep(r[i]), i);
			}
		}
		
		return createArrayXYfromPointList(points);
	}

	ArrayXY createArrayXYfromPointList(ArrayList<PGPFloatPoint> points) {
		ArrayXY a = new ArrayXY(points.size());
		
		int listSize = points.size();
		
		for (int i = 0; i < listSize; i++) {
			PGPFloatPoint p = points.get(i);
			a.set(p.x, p.y, p.originVertexOrder);
		}
		
		return a;
	}
	
	/**
	 * Sweeps an arc of radius r2 around the offset point, between the tangent points on the
	 * incoming and outgoing edges; radii below 0.005 keep the plain vertex.
	 */
	private void addRoundedCorner(int i, double r2, ArrayList<PGPFloatPoint> points,
			boolean turnToLeft, double angleDelta, int originVertexOrderLoc) {
		double vArc1 = 0;
		double vArc2 = 0;
		double xOfCenter;
		double yOfCenter;

		double angle;
		if (r2 < 0.005) {
			addPoint(x[i], y[i], points, originVertexOrderLoc);
			return;
		}
		// On the counter-clockwise square at (1,0) with radius r, the centre is (1 − r, r), vArc1
		// is 180 and vArc2 is 90. The arc runs from (1 − r, 0) down to (1, r); when vArc1 < vArc2,
		// the end drops by 360 so the sweep still descends.
		if (turnToLeft) {
			vArc1 = consolidateAngle(v[prev(i)] + 90);
			vArc2 = consolidateAngle(v[i] + 90);

			if (vArc1 < vArc2) {				
				vArc2 = vArc2 - 360;
			}
			
			xOfCenter = xi[i];
			yOfCenter = yi[i];

			for (angle = vArc1; angle > vArc2; angle -= angleDelta) {
				addPoint(xOfCenter, yOfCenter, angle, r2, points, originVertexOrderLoc);
			}
		} else {
			// A right turn mirrors this with −90 offsets, the xo/yo centre and an ascending sweep.
			vArc1 = consolidateAngle(v[prev(i)] - 90);
			vArc2 = consolidateAngle(v[i] - 90);

			if (vArc1 > vArc2)				
				vArc2 += 360;

			xOfCenter = xo[i];
			yOfCenter = yo[i];

			for (angle = vArc1; angle < vArc2; angle += angleDelta) {
				addPoint(xOfCenter, yOfCenter, angle, r2, points, originVertexOrderLoc);
			}
		}
		// The stepped loop stops short of vArc2, so the end tangent point is added exactly here.
		addPoint(xOfCenter, yOfCenter, vArc2, r2, points, originVertexOrderLoc);
	}

	private void addPoint(double xOfCenter, double yOfCenter, double angle,
			double r2, ArrayList<PGPFloatPoint> points, int originVertexOrderLoc) {
		// Uses the same heading convention as getAngle: sin gives x and cos gives y.
		double dx = Math.sin(Math.toRadians(angle)) * r2;
		double dy = Math.cos(Math.toRadians(angle)) * r2;
		double xPts = xOfCenter + dx;
		double yPts = yOfCenter + dy;
		addPoint(xPts, yPts, points, originVertexOrderLoc);
	}

	private void addPoint(double xPts, double yPts, ArrayList<PGPFloatPoint> points, int originVertexOrderLoc) {
		points.add(new PGPFloatPoint((float) xPts, (float) yPts, originVertexOrderLoc));
	}

	/**
	 * Applies a single ±360 step, so results fall in [0, 360] only for inputs in [-360, 720].
	 */
	public double consolidateAngle(double angleToConsolidate) {
		if (angleToConsolidate < 0) {
			return angleToConsolidate + 360;
		}
		if (angleToConsolidate > 360)
			return angleToConsolidate - 360;
		return angleToConsolidate;
	}
	
	/**
	 * For headings 90 then 0 the difference wraps to 270, which returns true (a left turn).
	 */
	boolean getTurnToLeft(double angleOfPrevVertex, double angleOfCurrentVertex) {
		double angle = angleOfCurrentVertex - angleOfPrevVertex;
		if (angle < 0) angle += 360;
		return (angle > 180 && angle <= 360);
	}
}
