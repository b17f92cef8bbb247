/*
 * Holds the three given point objects, not copies, so SetNoneValue resets points that the caller
 * still shares.
 */
package com.calriria;

class XYTriangle
{
	public XYTriangle( PGPFloatPoint xy0, PGPFloatPoint xy1, PGPFloatPoint xy2 )
	{
		XYs = new PGPFloatPoint[3];
		XYs[0] = xy0;
		XYs[1] = xy1;
		XYs[2] = xy2;
	}
	
	public void SetNoneValue()
	{
		XYs[0].SetNoneValue();
		XYs[1].SetNoneValue();
		XYs[2].SetNoneValue();
	}
	
	PGPFloatPoint[] XYs;
};
