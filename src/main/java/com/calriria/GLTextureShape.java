/*
 * Builds direct, native-order buffers for a flat quad's corners and texture coordinates, then
 * draws that quad textured and tinted with OpenGL ES 1.x. initBoundaryRect fills the vertex and
 * index buffers, and initTextureRect fills the texture-coordinate buffer. Both must run before
 * draw, which binds the buffers as client arrays on every call. Both buffers list corners in the
 * same order, top-left, top-right, bottom-left, bottom-right, so each vertex pairs with its
 * texture point.
 */
package com.calriria;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLTextureShape
{
	private FloatBuffer mFloatBuff;
	private FloatBuffer mTexFloatBuff;
	private ByteBuffer mIndexBuffer;
	
	public GLTextureShape()
	{
	}		
		
	public void initBoundaryRect(float left, float right, float top, float bottom)
	{
	    // Three floats per corner with z fixed at 0. The order must match the texture points in
	    // initTextureRect.
	    float[] vrts = new float[] {
	    		left,  top,    0.0f,
	    		right, top,    0.0f,
	    		left,  bottom, 0.0f,
	    		right, bottom, 0.0f};	    
	        	    	    
	    // GL reads client arrays from outside the Java heap, so the buffer is direct and in native
	    // byte order. At 4 bytes per float, 12 floats take 48 bytes.
	    ByteBuffer byteBuf = ByteBuffer.allocateDirect(vrts.length * 4);
	    byteBuf.order(ByteOrder.nativeOrder());
	    mFloatBuff = byteBuf.asFloatBuffer();
	    mFloatBuff.put(vrts);
	    ((Buffer) mFloatBuff).position(0);

	    // Each index takes one byte, which matches the GL_UNSIGNED_BYTE type draw passes.
	    mIndexBuffer = ByteBuffer.allocateDirect(PGPRenderer.mIndices.length);
	    mIndexBuffer.put(PGPRenderer.mIndices);
	    ((Buffer) mIndexBuffer).position(0);
	}
	
	public void initTextureRect(float left, float right, float top, float bottom)
	{
	    // texture coordinates have an inverted vertical axis
	    top    = 1.0f - top;
	    // For example, a top of 0.25 becomes 0.75.
	    bottom = 1.0f - bottom;
	    
		float[] texturePoints = new float[] {
	    		left,  top,
	            right, top,
	            left,  bottom,
	            right, bottom
	    };
		
	    ByteBuffer texBuffer = ByteBuffer.allocateDirect(texturePoints.length * 4);
	    texBuffer.order(ByteOrder.nativeOrder());
	    mTexFloatBuff = texBuffer.asFloatBuffer();
	    mTexFloatBuff.put(texturePoints);
	    ((Buffer) mTexFloatBuff).position(0); 	
	}

	public void draw(GL10 gl, float red, float green, float blue, float alpha, int resID)
	{		
		gl.glEnable(GL10.GL_BLEND);
        // The source colour counts as already multiplied by its alpha: result = src + dst * (1 -
        // srcAlpha).
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
                        
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        gl.glBindTexture(GL10.GL_TEXTURE_2D, resID);
        
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glColor4f(red, green, blue, alpha);

    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexFloatBuff);
    	
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mFloatBuff);
    	
    	// The index count comes from PGPRenderer.mIndices, the same array copied into
    	// mIndexBuffer.
    	gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, PGPRenderer.mIndices.length, GL10.GL_UNSIGNED_BYTE, mIndexBuffer);
    	
    	// Client arrays, texturing and blending are switched off again so later drawing does not
    	// inherit them.
    	gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    	
    	gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        
        gl.glDisable(GL10.GL_TEXTURE_2D);
        
        gl.glDisable(GL10.GL_BLEND);        
	}
		
	/**
	 * Buffer.clear only resets position and limit, so the data stays and draw still works
	 * afterwards.
	 */
	public void clear()
	{
		if(mFloatBuff != null)
		{
			((Buffer) mFloatBuff).clear();
		}
		
		if(mTexFloatBuff != null)
		{
			((Buffer) mTexFloatBuff).clear();
		}
		
		if(mIndexBuffer != null)
		{
			((Buffer) mIndexBuffer).clear();
		}
	}	
}
