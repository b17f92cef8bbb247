/*
 * Holds where one texture region sits: an order index, a wrap mode, four edge values in pixels,
 * the source bitmap size, a padding rect and a bound texture array. validate() checks these values
 * and records the result, which isValidated() later reports. clone() copies only the order, wrap
 * mode and four edges, so the bitmap size, bound array and padding stay at their defaults.
 */
package com.calriria;

public class Texture
{

	   public final static int COVER_BOUNDARY_RECT = 0;
	   public final static int FIT_TO_CENTER = 1;
	
	   private           boolean mValidated = false;
	
	   public            int   mOrder          = -1;
	   public            int   mWrapType       = COVER_BOUNDARY_RECT;
	   public            float mLeftPx         = 0.0f;
	   public            float mRightPx        = 0.0f;
	   public            float mTopPx          = 0.0f;
	   public            float mBottomPx       = 0.0f;
	   public            int[] mBindedTextureOrder = null;
	   public            float mSourceBitmapWidthPx   = 0.0f;
	   public            float mSourceBitmapHeightPx  = 0.0f;
	   public      PaddingRect mTexturePaddingRect    = new PaddingRect();

	   public Texture()
	   {
	   }

	   @Override
	   public Texture clone()
	   {
	      Texture clone;

	      clone = new Texture();

	      clone.mOrder    = this.mOrder;
	      clone.mWrapType = this.mWrapType;
	      clone.mLeftPx   = this.mLeftPx;
	      clone.mRightPx  = this.mRightPx;
	      clone.mTopPx    = this.mTopPx;
	      clone.mBottomPx = this.mBottomPx;
	      
	      return clone;
	   }

	   public boolean validate()
	   {
	      // Cleared first, so a failed check leaves isValidated() false even after an earlier
	      // pass.
	      mValidated = false;
	      
	      if ( mOrder < 0 )
	      {
	         return false;   
	      }
	         
	      if ( mLeftPx < 0.0f )
	      {
	         return false;   
	      }
	         
	      // Right and top must be at least 1, while left and bottom may be 0. For example, right
	      // 0.5 fails here but left 0 passes.
	      if ( mRightPx < 1.0f )
	      {
	         return false;   
	      }
	         
	      if ( mBottomPx < 0.0f )
	      {
	         return false;   
	      }
	         
	      if ( mTopPx < 1.0f )
	      {
	         return false;   
	      }
	         
	      if( mSourceBitmapWidthPx < 1.0f)
	      {
	    	  return false;
	      }
	      if( mSourceBitmapHeightPx < 1.0f)
	      {
	    	  return false;
	      }
	      // The bound array must be set before validation can succeed, even though its contents
	      // are not checked.
	      if(mBindedTextureOrder == null)
	      {
	    	  return false;
	      }
	      mValidated = true;
	      
	      return true;
	   }
	   
	   public boolean isValidated()
	   {
	      return mValidated;
	   }
	   

}
