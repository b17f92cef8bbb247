/*
 * Tracks touch pointers across MotionEvents and sends each one to the listener whose boundary held
 * its first contact. Screen pixels are mapped into the GL rectangle set by setGLDimensions, with y
 * flipped. A pointer gets its owner once, when it is first seen; later events send that owner
 * moves, with a flag saying whether the point is still inside its boundary. The owner gets one up
 * call when the pointer is lifted, leaves the event or the gesture ends. Where boundaries overlap,
 * a listener registered later takes priority over an earlier one.
 */
package com.calriria;

import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchEngine
{

   /**
    * Pairs a listener with the area that claims new pointers for it.
    */
   class TouchObject
   {
      OnTouchListener           mTouchListener;
      PolygonBoundaryTest       mBoundaryRect;
      
      public TouchObject( OnTouchListener onTouchListener, PolygonBoundaryTest boundaryRect )
      {
         mTouchListener = onTouchListener;
         mBoundaryRect  = boundaryRect;
      }
   }

   /**
    * Per-finger state keyed by the MotionEvent pointer id, which stays fixed while the finger is
    * down, unlike its index in the event.
    */
   class TouchPointer
   {
      int         mPointerID = -1;
      long        mDownEventOrder = -1;
      double      mDownX;
      double      mDownY;
      
      /**
       * Null when the first contact hit no registered area; such a pointer is still tracked but
       * causes no callbacks.
       */
      TouchObject mOwnerObject = null;
      
      public TouchPointer( int pointerID, long dowEventOrder, double downX, double downY )
      {
         mPointerID       = pointerID;
         mDownX           = downX;
         mDownY           = downY;
         mDownEventOrder  = dowEventOrder;
      }
   }

   public interface OnTouchListener
   {
      public void onActionDown( float x, float y );
      public void onActionMove( float x, float y, boolean inTouchBoundary );
      public void onActionUp();   
   }
   
   /**
    * Used until the constructor or setDimensions sets the view size, which is the divisor in the
    * pixel-to-GL translations.
    */
   private double             mWidthPx  = 1920.0;
   private double             mHeightPx = 1080.0;

   private double             mWidthGL  = 1.0;
   private double             mHeightGL = 1.0;

   private double             mMinXGL = -1.0;
   private double             mMaxXGL =  1.0;
   private double             mMinYGL = -1.0;
   private double             mMaxYGL =  1.0;
   
   /**
    * Kept in registration order; assignObjectToTouchPointer scans it from the end.
    */
   private ArrayList<TouchObject>  mObjectList = new ArrayList<TouchObject>();

   private ArrayList<TouchPointer> mTouchedPointerList = new ArrayList<TouchPointer>();

   /**
    * Incremented once per onTouchAction call and stamped on each pointer first seen in that call.
    */
   private long               mEventOrder = 0;
   
   public TouchEngine( int widthPx, int heightPx, Handler handler )
   {

      mWidthPx   = widthPx;
      mHeightPx  = heightPx;
   }

   public void setDimensions( int widthPx, int heightPx )
   {
      mWidthPx   = widthPx;
      mHeightPx  = heightPx;
   }   

   /**
    * For example, (-1, 1, -1, 1) gives a width and height of 2, so in a 1920x1080 view pixel (960,
    * 270) maps to GL (0, 0.5).
    */
   public void setGLDimensions( double left, double right, double bottom, double top )
   {
      mWidthGL   = right - left;
      mHeightGL  = top - bottom;
      
      mMinXGL = left;
      mMaxXGL = right;
      mMinYGL = bottom;
      mMaxYGL = top;
   }   

   /**
    * Drops all listeners and tracked pointers without sending any up calls.
    */
   public void reset()
   {
      synchronized ( mObjectList )
      {
         mObjectList.clear();
      }
      
      synchronized ( mTouchedPointerList )
      {
         mTouchedPointerList.clear();
      }
   }   

   public void setOnTouchListener(OnTouchListener onTouchListener, PolygonBoundaryTest boundaryRect )
   {
      synchronized ( mObjectList )
      {
         mObjectList.add( new TouchObject( onTouchListener, boundaryRect ) ); 
      }
   }     
   
   
   public boolean onTouchEvent( MotionEvent event )
   {
      int            action;

      // The action is matched raw, not masked, so pointer-down and pointer-up events for indexes
      // above 3 fall to default and are ignored. The second argument is the index of the finger
      // being lifted, which onTouchAction ends; -1 means no finger is lifting.
      action = event.getAction();
      // the upper byte of the pointer actions carries the pointer index
      switch (action)
      {
         case MotionEvent.ACTION_DOWN         : onTouchAction( event, -1 ); 
                                                break;
         case MotionEvent.ACTION_UP           : onUpAction( event ); 
                                                break;
         // A gesture the system takes over ends every tracked pointer, as the last finger up does.
         case MotionEvent.ACTION_CANCEL       : onUpAction( event ); 
                                                break;
         case MotionEvent.ACTION_MOVE         : onTouchAction( event, -1 ); 
                                                break;
         case MotionEvent.ACTION_POINTER_DOWN : onTouchAction( event, -1 ); 
                                                break;
         case MotionEvent.ACTION_POINTER_UP   : onTouchAction( event, 0 ); 
                                                break;
         case 0x105 /*second pointer down*/   : onTouchAction( event, -1 ); 
                                                break;
         case 0x106 /*second pointer up*/     : onTouchAction( event, 1 ); 
                                                break;
         case 0x205 /*third pointer down*/    : onTouchAction( event, -1 ); 
                                                break;
         case 0x206 /*third pointer up*/      : onTouchAction( event, 2 ); 
                                                break;
         case 0x305 /*fourth pointer down*/   : onTouchAction( event, -1 ); 
                                                break;
         case 0x306 /*fourth pointer up*/     : onTouchAction( event, 3 ); 
                                                break;
         default :
            break;
      }
     
      // Returns false whatever the event was.
      return false;
   }

   /**
    * Linear search by id; null means the pointer is new.
    */
   private TouchPointer findTouchPointer( int pointerID )
   {
      for ( TouchPointer touchedPointer : mTouchedPointerList )
      {
         if ( touchedPointer.mPointerID == pointerID )
         {
            return touchedPointer;
         }
      }

      return null;
   }

   /**
    * The first pass handles each pointer in the event: a new one gets an owner and onActionDown,
    * and a known one gets onActionMove. The second pass ends tracked pointers that are gone or
    * lifting.
    */
   private void onTouchAction( MotionEvent event, int ignoreActionIndex )
   {
      int         pointerID;
      TouchPointer  touchedPointer;
      double      touchXGL;
      double      touchYGL;
      int         index;
      int         pointNum;
      
      mEventOrder += 1;
      
      pointNum = event.getPointerCount();
      
      for ( index=0; index<pointNum; index++ )
      {
         pointerID = event.getPointerId( index );
         touchedPointer = findTouchPointer( pointerID );
         
         touchXGL = translateXToGL( event.getX( index ) );
         touchYGL = translateYToGL( event.getY( index ) );
         
         if ( touchedPointer == null )
         {
            touchedPointer = new TouchPointer( pointerID, mEventOrder, touchXGL, touchYGL );
            assignObjectToTouchPointer( touchedPointer );
            
            mTouchedPointerList.add( touchedPointer );
            
            if ( ( touchedPointer.mOwnerObject != null )&&
                 ( touchedPointer.mOwnerObject.mTouchListener != null ) )
            {
               touchedPointer.mOwnerObject.mTouchListener.onActionDown( (float)touchXGL, (float)touchYGL );
            }
         }
         else
         {
            try
            {
	            if ( ( touchedPointer.mOwnerObject != null )&&
	                  ( touchedPointer.mOwnerObject.mTouchListener != null ) )
	             {
	                // The owner's boundary is tested on every move. An exception from the listener
	                // or the boundary is printed, and the loop goes on to the next pointer.
	                touchedPointer.mOwnerObject.mTouchListener.onActionMove( (float)touchXGL, (float)touchYGL, touchedPointer.mOwnerObject.mBoundaryRect.isInside( touchXGL, touchYGL ) );
	             }
            }catch(Exception e)
            {
            	e.printStackTrace();
            }
         }
      }

      pointNum = mTouchedPointerList.size();

      // Walks backwards so that remove(index) does not shift entries not yet visited.
      for ( index=pointNum-1; index>=0; index-- )
      {
         touchedPointer = mTouchedPointerList.get( index );
         
         // Despite its name, this variable holds the pointer's index in the event, or -1 if the
         // event no longer contains it.
         pointerID = event.findPointerIndex( touchedPointer.mPointerID );
         
         // On a pointer-up the lifting finger is still in the event, so its index is compared with
         // ignoreActionIndex to end it now. For example, lifting the second finger passes 1.
         if ( (  ignoreActionIndex >= 0 )&&(  pointerID == ignoreActionIndex ) )
         {
            pointerID = -1;
         }
         
         if ( pointerID < 0 )
         {
            mTouchedPointerList.remove( index );
            
            if ( ( touchedPointer.mOwnerObject != null )&&
                  ( touchedPointer.mOwnerObject.mTouchListener != null ) )
             {
                touchedPointer.mOwnerObject.mTouchListener.onActionUp();
             }
         }
      }
   }
   

   /**
    * Sends onActionUp to every owned pointer, then forgets all tracked pointers.
    */
   private void onUpAction( MotionEvent event )
   {
      TouchPointer  touchedPointer;
      int           pointNum;
      
      pointNum = mTouchedPointerList.size();
      
      for ( int i=0; i<pointNum; i++ )
      {
         touchedPointer = mTouchedPointerList.get( i );
         
         if ( ( touchedPointer.mOwnerObject != null )&&
              ( touchedPointer.mOwnerObject.mTouchListener != null ) )
         {
            touchedPointer.mOwnerObject.mTouchListener.onActionUp();
         }
      }

      mTouchedPointerList.clear();
   }


   private double translateXToGL( double xPx )
   {
      // Maps pixels 0 to width linearly onto mMinXGL to mMinXGL + mWidthGL.
      return mMinXGL + ( xPx / mWidthPx ) * mWidthGL;
   }

   private double translateYToGL( double yPx )
   {
      // Screen y grows downward and GL y grows upward, so pixel 0 maps to mMaxYGL and the full
      // height maps to mMaxYGL - mHeightGL.
      return mMaxYGL - ( yPx / mHeightPx ) * mHeightGL;
   }
   
   private boolean assignObjectToTouchPointer( TouchPointer touchedPointer )
   {
      TouchObject  touchedObject;
      
      // Searching from the newest registration means the most recently added area wins an overlap.
      // The point tested is the GL position of the first contact.
      for ( int i=mObjectList.size()-1; i>=0; i-- )
      {
         touchedObject = mObjectList.get( i );
         
         if ( touchedObject.mBoundaryRect.isInside( touchedPointer.mDownX, touchedPointer.mDownY ) )
         {
            touchedPointer.mOwnerObject = touchedObject;
            return true;
         }
      }
      
      touchedPointer.mOwnerObject = null;
      return false;
   }

   public int getTouchedPointersNum()
   {
      return mTouchedPointerList.size();
   }

}
