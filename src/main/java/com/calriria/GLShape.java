package com.calriria;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/****************************************************************
 * A Shape is defined by a set of vertices 
 * that describes a set of triangles or quadrilaterals
 ***************************************************************/
public class GLShape {

	private FloatBuffer mFloatBuff = null;
	
	/** Mode: GL10.GL_TRIANGLES, GL10.GL_TRIANGLE_STRIP, ... */
	private int mMode = GL10.GL_TRIANGLES;
	
	/** The vertices list, that's erased after FloatBuffer creation */
	private float[] mFloats = null;
	
	/** Vertices num (current number) */
	private int mVertexNum = 0;

	public GLShape() {
	}

	public void clear() {
		mVertexNum = 0;
		mMode = GL10.GL_TRIANGLES;
		mFloats = null;
		if ( mFloatBuff != null ) {
			mFloatBuff.clear();
		}
	}

	/***********************************************************
	 * Clear and prepare to receive vertices
	 * @param vertexNum vertices number
	 * @param mode GL10.GL_TRIANGLE_STRIP, GL10.GL_LINE_STRIP, ...
	 **********************************************************/
	public void clear(int vertexNum, int mode) {
		// Allocates 3 floats per vertex, e.g. 4 vertices give 12 floats. The vertex count restarts
		// at 0 and grows with addVertex().
		mVertexNum = 0;
		mMode = mode;
		mFloats = new float[ vertexNum * 3 ];	
		if ( mFloatBuff != null ) {
			mFloatBuff.clear();
		}
	}	

	public int getVertexNum() {
		return mVertexNum;
	}
	
	public boolean addVertex(float x, float y) {
		// Returns false once the array is full. With 12 floats the 4th vertex uses slots 9..11,
		// and 11 < 12 still passes.
		if ( (mVertexNum*3 + 2) < mFloats.length ) {
			mFloats[ mVertexNum * 3 + 0 ] = x;
			mFloats[ mVertexNum * 3 + 1 ] = y;
			mFloats[ mVertexNum * 3 + 2 ] = 0.0f;
			mVertexNum++;
			return true;
		}

		return false;
	}


	/****************************************************************
	 * Create a float buffer from a ArrayXY
	 * @param xy
	 * @param mode GL10.GL_TRIANGLE_STRIP, GL10.GL_LINE_STRIP, ...
	 * @return true/false
	 ***************************************************************/
	public boolean createFloatBufferFromArrayXY(ArrayXY xy, int mode) {

		int num = xy.getSize();
		clear(num, mode) ;

		for(int i = 0; i < num; i++) {
			addVertex((float)xy.x[i], (float)xy.y[i]) ;
		}

		MakeFloatBuffer(mode, num);

		return true;
	}


	/***********************************************************
	 * Create the triangles from the list, with GL10.GL_TRIANGLE
	 * @param list triangles
	 * @param mode GL10.GL_TRIANGLE_STRIP, GL10.GL_TRIANGLES, ...
	 **********************************************************/
	public void makeTriangles(ArrayList<XYTriangle> list, int mode) {

		if ( list == null ) {
			return;
		}

		int num = list.size();

		if ( num < 1 ) {
			return;
		}

		int vertexes = num * 3; /* 3 Vertices per triangle */

		clear(vertexes, mode) ;

		for(int i = 0; i < num; i++) {
			XYTriangle xyT = list.get(i);
			addVertex(xyT.XYs[0].x, xyT.XYs[0].y);
			addVertex(xyT.XYs[1].x, xyT.XYs[1].y);
			addVertex(xyT.XYs[2].x, xyT.XYs[2].y);
		}

		MakeFloatBuffer(mode, vertexes);
	}
	

	public void createLineStripRectangle(float x1, float y1, float x2, float y2) {
		clear(4, GL10.GL_TRIANGLE_STRIP);

		// This order, (x1,y1), (x1,y2), (x2,y1), (x2,y2), makes the strip form two triangles
		// covering the rectangle.
		addVertex(x1, y1) ;					
		addVertex(x1, y2) ;					
		addVertex(x2, y1) ;					
		addVertex(x2, y2) ;				 

		MakeFloatBuffer(GL10.GL_TRIANGLE_STRIP, 4) ;
	}


	/*******************************************************************
	 * Create the float buffer from the vertices ( erases the vertices )
	 * @param mode GL10.GL_TRIANGLE_STRIP, GL10.GL_LINE_STRIP, ...
	 * @param vertexNum vertices number
	 ******************************************************************/
	public void MakeFloatBuffer(int mode, int vertexNum) {
		mMode = mode;
		mVertexNum = vertexNum;
		
		// 4 bytes per float. Native byte order and a direct buffer are needed for GL to read the
		// data.
		ByteBuffer bbGrad = ByteBuffer.allocateDirect(mFloats.length * 4);
		bbGrad.order(ByteOrder.nativeOrder());
		
		mFloatBuff = bbGrad.asFloatBuffer();
		mFloatBuff.put(mFloats);		
		mFloatBuff.position(0);
		
		// mFloats is released here, so clear(n, mode) must run again before adding more vertices.
		mFloats = null;
	}

	/********************************************************************
	 * Draw the shape, using the current color
	 * @param gl
	 ********************************************************************/
	public void draw(GL10 gl) {
		if ( mVertexNum == 0 ) {
			return;
		}

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFloatBuff);	
		gl.glDrawArrays(mMode, 0, mVertexNum);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	
	
	/*******************************************************************
	 * Draw the shape, using the informed color
	 * @param gl
	 * @param c
	 *******************************************************************/	
	public void draw(GL10 gl, GLColor c) {
		// Blending is switched on only for translucent colors and switched off again afterwards,
		// so later draws are not affected.
		if ( c.a < 1.0f ) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);			
		}		
		
		gl.glColor4f(c.r, c.g, c.b, c.a);
		draw(gl);

		if ( c.a < 1.0f ) {
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	
	
	/** 
	 * Draw the shape with the gradient FLOAT BUFFER
	 */
	public boolean draw(GL10 gl, FloatBuffer gradientColorsFloatBuff) {

		if ( mVertexNum == 0 ) {
			return false;
		}

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

		// The color buffer needs 4 floats (RGBA) per vertex, at least mVertexNum colors in the
		// same order as the vertices.
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, gradientColorsFloatBuff);

		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFloatBuff);	
		gl.glDrawArrays(mMode, 0, mVertexNum);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glDisable(GL10.GL_BLEND);

		return true;
	}
	

	
	public void MakeLineLoopStrip(double[] xStart, double[] yStart, double[] xEnd, double[] yEnd) {
		int num = xStart.length ;
		
		// Each start/end pair adds two vertices, plus one extra pair to close the loop: 4 pairs
		// give 10 vertices.
		clear((num+1)*2, GL10.GL_TRIANGLE_STRIP);
		
		for(int i = 0; i < num; i++) {
			addVertex((float)xStart[i], (float)yStart[i]) ;
			addVertex((float)xEnd[i], (float)yEnd[i]) ;	
		}
		
		/* Closing the loop */
		addVertex((float)xStart[0], (float)yStart[0]);
		addVertex((float)xEnd[0], (float)yEnd[0]);				
	
		MakeFloatBuffer(GL10.GL_TRIANGLE_STRIP, mVertexNum);
	}
	

	/****************************************************************
	 * Creates the colors FLOAT BUFFER, based on a gradient colors vector.
	 * @param c gradient colors
	 * @return FLOAT BUFFER
	 ***************************************************************/
	public static FloatBuffer createColorFloatBufferTest(GLColor[] c) {
		// 4 floats per color, e.g. 3 colors give 12 floats and a 48-byte buffer. The position is
		// reset to 0 so GL reads from the start.
		int size = c.length * 4; /* 4 color components (RGBA) */
		int j = 0;

		float[] vbbc = new float[size];

		for(int i=0; i < c.length; i++) {

			j = 4*i; /* 4 color components (RGBA) */

			vbbc[j+0] = c[i].r;
			vbbc[j+1] = c[i].g;
			vbbc[j+2] = c[i].b;
			vbbc[j+3] = c[i].a;
		}

		ByteBuffer vbb = ByteBuffer.allocateDirect(vbbc.length * 4); /* bytes to float */
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer gradientColorsFloatBuff = vbb.asFloatBuffer();
		gradientColorsFloatBuff.put(vbbc);
		gradientColorsFloatBuff.position(0);	

		return gradientColorsFloatBuff;
	}	
}
