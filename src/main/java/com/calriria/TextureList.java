/*
 * Registers images by file name and reads each one once to record its pixel size, then decodes
 * them again later to upload them as GL textures. add() ignores case when matching names, resolves
 * where the file lives and returns the list index that the width, height and order getters take.
 * bindTextures() fills each entry's one-element texture array, so getAllTextures() reports -1 for
 * entries added since the last bind.
 */
package com.calriria;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextureList
{
	
   /**
    * The indexes in this list are the handles add() returns, and entries are only ever appended.
    */
   private ArrayList<TextureToLoad> mTextureList = null;

   /**
    * One registered image: where to open it, its measured size, and the one-element array that
    * receives its GL texture name.
    */
   class TextureToLoad
   {
      public static final int SOURCE_ASSETS  = 0;
      public static final int SOURCE_PATH    = 1;
      public static final int SOURCE_DRAWABLE= 2;
            
      public int    mSourceType;
      public String mDirectory;
      /**
       * Starts as drawable; add() overwrites it based on a leading '@' or the source code passed
       * in.
       */
      public int    mLocation    = SOURCE_DRAWABLE;
      public String mFileName;
      public float  mWidthPx     = 0.0f;
      public float  mHeightPx    = 0.0f;
      
      /**
       * One element, so PGPRenderer.bindTexture can fill it and getBindedTextureOrder can hand it
       * out by reference; it holds -1 until bound.
       */
      public int[] mTexture      = new int[1];

      public TextureToLoad( String path, String directory )
      {
         mFileName  = path;
         mDirectory = directory;
         mTexture[0] = -1;
      }
      
      /**
       * Opens a fresh stream on each call because the image is decoded twice, once in add() and
       * once in bindTextures(). Asset and file-path locations join the directory and name with
       * '/', and an IOException there is printed and null returned. The drawable location opens
       * the same raw resource whatever the file name is.
       */
      private InputStream getInputStream(Context context)
      {
    	  switch( mLocation )
    	  {
    	  	case SOURCE_ASSETS :
    	  		try
    	  		{
    	  			return context.getResources().getAssets().open(mDirectory + "/" + mFileName);
    	  		}catch(IOException e)
    	  		{
    	  			e.printStackTrace();
    	  		}
    	  		break;
    	  	case SOURCE_PATH :
    	  		try
    	  		{
    	  			return new FileInputStream(mDirectory + "/" + mFileName);
    	  		}catch(IOException e)
    	  		{
    	  			e.printStackTrace();
    	  		}
    	  		break;
    	  	case SOURCE_DRAWABLE:
    	  		return context.getResources().openRawResource(R.drawable.buttons_texture);    	  	
    	  	default:
    	  		break;
    	  }	
    	  return null;
      }
   }

   public TextureList()
   {
      mTextureList = new ArrayList<TextureToLoad>();
   }
   
   /**
    * Linear search that ignores case and returns the first matching index, or -1 if none matches.
    */
   public int findTexture( String name )
   {
      int size;
      int idx;
      
      idx = -1;
      
      size = mTextureList.size();

      for ( int i=0; i<size; i++ )
      {     
         if ( name.equalsIgnoreCase( mTextureList.get(i).mFileName ) )
         {
            idx = i;
            break;
         }
      }
      
      return idx;
   }
   
   public int add( String path, Context context, int source, String directory )
   {
      Bitmap           bitmap;
      int              idx;

      // An empty path names no texture.
      if ( path.isEmpty() )
      {
         return -1;
      }
      
      // A name already registered returns its existing index without reopening the file, so adding
      // "Bg.png" after "bg.png" gives the same index.
      idx = findTexture( path );
      if ( idx >= 0 )
      {
         return idx;
      }      
      
      TextureToLoad texture = new TextureToLoad( path, directory );
      InputStream  stream;
      
      // A leading '@' picks the drawable location regardless of the source argument.
      if (path.charAt( 0 ) == '@')
      {
    	  texture.mLocation = TextureToLoad.SOURCE_DRAWABLE;
    	
      }
      else
      {
    	  
    	  // The data and external folders both read from the file system; any other value keeps the
    	  // drawable default from the constructor.
    	  switch( source )
    	  {
    	  	case SkinTab.SOURCE_ASSETS:
    	  		texture.mLocation = TextureToLoad.SOURCE_ASSETS;
    	  		break;
    	  	case SkinTab.SOURCE_PATH_DATA:
    	  	case SkinTab.SOURCE_PATH_EXTERNAL:
    	  		texture.mLocation = TextureToLoad.SOURCE_PATH;
    	  		break;
    	  }
      }  	  
      
      // The bitmap is decoded only to read its size and is then recycled. A stream that cannot
      // open or decode makes add() return -1 and register nothing.
      stream = texture.getInputStream(context);
      if(stream != null)
      {
    	  bitmap = PGPRenderer.LoadBitmap( stream );
    	  if ( bitmap != null )
    	  {
    		  texture.mWidthPx  = bitmap.getWidth();
    		  texture.mHeightPx = bitmap.getHeight();
    		  bitmap.recycle();
    		  try
    		  {
    			  stream.close();
    		  }catch(IOException e)
    		  {
    		  }
    	  }
    	  else
    	  {
    		  try
    		  {
    			  stream.close();
    		  }catch(IOException e)
    		  {
    		  }

    		  return -1;
    	  }
      }
      else
      {
    	  return -1;
      }
      
      mTextureList.add( texture );
      // The new entry's index; for example, the third successful add returns 2.
      return mTextureList.size() - 1;
   }

   public void bindTextures( GL10 gl, Context context )
   {
      Bitmap       bitmap;
      InputStream  stream;
      
      int          size;

      size     = mTextureList.size();

      // Entries whose stream fails to open or decode are skipped and keep texture name -1.
      for ( int i=0; i<size; i++ )
      {
    	 TextureToLoad texture = mTextureList.get(i);
         
         stream = texture.getInputStream(context);
         
         if(stream != null)
         {
        	 bitmap = PGPRenderer.LoadBitmap( stream );
        	 if ( bitmap != null )
        	 {
        		 PGPRenderer.bindTexture( gl, texture.mTexture, bitmap );
        		 bitmap.recycle();
        	 }
        	 try
        	 {
            	 stream.close();
        	 }catch(IOException e)
        	 {
        	 }
         }
      }
   }
   
   public float getBitmapWidthPx(int index)
   {
	   // An out-of-range index returns -1 instead of throwing; the height getter does the same,
	   // and getBindedTextureOrder returns null.
	   if((index < 0)||(index >= mTextureList.size()))
	   {
		   return -1.0f;
	   }
	   
	   return mTextureList.get(index).mWidthPx;
   }
   public float getBitmapHeightPx(int index)
   {
	   if((index < 0)||(index >= mTextureList.size()))
	   {
		   return -1.0f;
	   }
	   
	   return mTextureList.get(index).mHeightPx;
   }

   public int[] getBindedTextureOrder(int index)
   {
	   if((index < 0)||(index >= mTextureList.size()))
	   {
		   return null;
	   }
	   return mTextureList.get(index).mTexture;
   }

   public int[] getAllTextures()
   {
      int[] textureList;
      int   size;
      
      size        = mTextureList.size();
      textureList = new int[size];

      for ( int i=0; i<size; i++ )
      {
         // Position i matches the index that add() returned for that image.
         textureList[i] = mTextureList.get(i).mTexture[0];
      }
      
      return textureList;
   }

}
