/*
 * Holds a 2D float point together with an origin vertex index; SetNoneValue marks a point as empty
 * by setting both coordinates to NONE_FVALUE and the index to 0.
 */
package com.calriria;

// it is just a point with possible NONE value
class PGPFloatPoint {

	public final static float NONE_FVALUE = -10000000F;
	
	float x = 0f;
	float y = 0f;
	int originVertexOrder = 0;
	
	public PGPFloatPoint(PGPFloatPoint source) {
		x = source.x;
		y = source.y;
		originVertexOrder = source.originVertexOrder;
	}
	
	public PGPFloatPoint(float x, float y, int originVertexOrder) {
		this.x = x; 
		this.y = y;
		this.originVertexOrder = originVertexOrder;
	}
	
	public PGPFloatPoint() {
	}
	
	public void SetNoneValue() {
		x = NONE_FVALUE; 
		y = NONE_FVALUE;
		originVertexOrder = 0;
	}
	
}
