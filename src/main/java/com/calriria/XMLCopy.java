/*
 * Streams one skin XML document into another, copying start and end tags with their attributes
 * while splicing in edited data. The public copy sets up a pull parser on the input and a UTF-8
 * indenting serializer on the output, and the private copy then walks the parser events. For each
 * Polygon or Circle directly inside a Tab, it looks up the live object, action list and attitude
 * control in the given tabs by tag attribute and source line, and writes those. From then on it
 * drops the document's own Action and Attitude subtrees wherever a replacement was found. When a
 * header is given, the GeneralInfo element's attributes are rewritten from it.
 */
package com.calriria;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLCopy
{

   /**
    * Line number of the event just read, refreshed after each step of the walk.
    */
   private int     mLastLine = -1;
   /**
    * Set on each call from whether a header was passed.
    */
   public boolean  mRewriteHeader = false;
   public boolean  mRewriteActions = false;
   
   /**
    * Parser, serializer and I/O failures print a stack trace and return false, and other runtime
    * exceptions propagate. When the walk itself returns false, the document is still ended before
    * false is returned.
    */
   public boolean  copy( InputStream input, OutputStream output, ArrayList<SkinTab> tabList, SkinHeader header)
   {
       try {
           mRewriteHeader = ( header != null );

           XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
           XmlPullParser parser = factory.newPullParser();
           
           // A null encoding lets the parser work out the encoding from the document itself.
           parser.setInput( input,null );

           XmlSerializer  xmlSerializer;
           
           xmlSerializer = Xml.newSerializer();
           xmlSerializer.setOutput( output, "UTF-8" );
           xmlSerializer.startDocument("UTF-8", true);
           xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);

           boolean result;
           
           result = copy( xmlSerializer, parser, tabList, header );
           
           xmlSerializer.endDocument();
           
           return result;
           
       }catch( XmlPullParserException e )
       {
         e.printStackTrace();
         return false;
       }catch(IllegalArgumentException e2)
       {
    	  e2.printStackTrace();
    	  return false;
       }catch(IllegalStateException e3)
       {
    	  e3.printStackTrace();
    	  return false;
       }catch(IOException e4)
       {
    	  e4.printStackTrace();
    	  return false;
       }
       
   }

   /**
    * Scans the open-tag path up to depth, which includes the current tag, so both an Action
    * element and everything nested inside it match.
    */
   private boolean containAction( String[] tagList, int depth )
   {
      String         tag;
      
      for ( int i = 0; i<depth; i++ )
      {
         tag = tagList[i];
         if( tag.equals( "Action" ) )
         {
            return true;
         }
      }
      return false;
   }
   
   /**
    * The same path scan as containAction, for the Attitude name.
    */
   private boolean containAttitude( String[] tagList, int depth )
   {
      String         tag;
      
      for ( int i = 0; i<depth; i++ )
      {
         tag = tagList[i];
         if( tag.equals( "Attitude" ) )
         {
            return true;
         }
      }
      return false;
   }
   
   // original Action/Attitude tags are skipped when replacements were written
   private boolean enableTag( String[] tagList, int depth, boolean copyAction, Action[] actionList, AttitudeControl attitudeControl )
   {
      // Every tag is copied until the first Polygon or Circle under a Tab has been handled. After
      // that, tags under an Action are kept only when no replacement actions were found, and tags
      // under an Attitude only when no replacement attitude was found. For example, with actions
      // found, a Polygon's original Action child is dropped and the encoded actions appear
      // instead.
      if ( copyAction )
      {
         if ( containAction( tagList, depth ) )
         {
            return ( actionList == null );
         }
         if ( containAttitude( tagList, depth ) )
         {
            return ( attitudeControl == null );
         }
      }
      return true;
   }
   
   private boolean copy( XmlSerializer xmlSerializer, XmlPullParser parser, ArrayList<SkinTab> tabList, SkinHeader header ) throws XmlPullParserException, IOException
   {
      int                   eventType;
      String                name;
      String                tagAttribute;
      String[]              tagList;
      int                   attributeNum;
      int                   lineNum;
      // These three values carry over from the most recent Polygon or Circle under a Tab, and they
      // decide what enableTag drops for the rest of the document, including later elements.
      boolean               copyAction = false;
      Action[]              actionList = null;
      AttitudeControl       attitudeControl = null;
      ObjectPolygon         object;
      
      // Names of the open tags by depth, where tagList[d-1] is the element at depth d. The array
      // holds 30 levels, and a deeper document indexes past its end. Entries below the current
      // depth are stale but never read, because the scans stop at depth.
      tagList = new String[30];

      eventType = parser.getEventType();
      mLastLine = parser.getLineNumber();
      
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
          name = null;
          // Only start and end tags are written; text, comments and other events are read past
          // without output.
          switch( eventType )
          {
              case XmlPullParser.START_TAG :
                  
            	  name    = parser.getName();
            	  lineNum = parser.getLineNumber();
                  // Recorded before enableTag runs, so the new tag is part of the path it checks.
                  tagList[parser.getDepth()-1] = name;
                  if ( enableTag( tagList, parser.getDepth(), copyAction, actionList, attitudeControl ) )
                  {
                      xmlSerializer.startTag( "", name );

                      object = null;
                      if ( ( name.equals( "Polygon" ) )||
                           ( name.equals( "Circle" ) ) )
                      {
                         // Only a shape whose parent is a Tab is matched to a live object; one
                         // nested inside another element within the Tab is not.
                         if ( tagList[parser.getDepth()-2].equals( "Tab" ) ) 
                         {
                            attributeNum = parser.getAttributeCount();
                            tagAttribute = "";
                            // If the tag attribute appears more than once, the last value is used.
                            for ( int i=0; i<attributeNum; i++ )
                            {
                               if ( parser.getAttributeName( i ).equals( "tag" ) )
                               {
                                  tagAttribute = parser.getAttributeValue( i );
                               }
                            }
                            
                            // Every tab is searched, and the last tab with a matching
                            // ObjectPolygon wins; a match that is not an ObjectPolygon is ignored.
                            for ( SkinTab tab : tabList )
                            {
                               ObjectInterface  currentObject = tab.findObject( tagAttribute, lineNum );
                               if ( ( currentObject != null )&&( currentObject instanceof ObjectPolygon ) )
                               {
                                  object = (ObjectPolygon)currentObject;
                               }
                            }
                         }
                      }
                      
                      // With a header, all of GeneralInfo's attributes come from XMLEncode and the
                      // document's own attributes are dropped.
                      if ( ( name.equalsIgnoreCase( "GeneralInfo" ) )&&( mRewriteHeader ) )
                      {
                          XMLEncode.encodeGeneralInfoAttr(xmlSerializer,header);
                      }                      
                      else
                      {
                         attributeNum = parser.getAttributeCount();
                         for ( int i=0; i<attributeNum; i++ )
                         {
                        	 //for a polygon or circle, clickable and visibility are written from the object below
                        	 if(object != null)
                        	 {
                        		 if( !parser.getAttributeName( i ).equals("clickable")&&
                        				 (!parser.getAttributeName( i ).equals("visibility"))	 )
                        		 {
                        			 xmlSerializer.attribute( "", parser.getAttributeName( i ), parser.getAttributeValue( i ) );
                        		 }
                        	 }
                        	 else
                        	 {
                        		 xmlSerializer.attribute( "", parser.getAttributeName( i ), parser.getAttributeValue( i ) );
                        	 }
                        	 
                         }
                      }
                      
                      //write clickable and visibility to file
                      if(object != null)
                      {
                    	  // clickable is written only when true and visibility only when false, so
                    	  // an object that is not clickable and is visible gets neither attribute.
                    	  if(object.mClickable == true)
                    	  {
                    		  xmlSerializer.attribute( "", "clickable", "true" );
                    	  }
                    	  if(object.mVisibility == false)
                    	  {
                    		  xmlSerializer.attribute( "", "visibility", "false");
                    	  }
                      }

                      // Replacement data is written right after the start tag's attributes,
                      // because the serializer accepts attributes only before any content. It
                      // becomes the element's first children.
                      if ( ( ( name.equals( "Polygon" ) )||
                             ( name.equals( "Circle" ) ) )   &&
                           ( tagList[parser.getDepth()-2].equals( "Tab" ) ) )
                      {
                         attributeNum = parser.getAttributeCount();
                         tagAttribute = "";
                         for ( int i=0; i<attributeNum; i++ )
                         {
                            if ( parser.getAttributeName( i ).equals( "tag" ) )
                            {
                               tagAttribute = parser.getAttributeValue( i );
                            }
                         }
                         
                         actionList = null;
                         // Unlike the object search, this loop stops at the first tab that returns
                         // actions.
                         for ( SkinTab tab : tabList )
                         {
                             actionList = tab.getActions( tagAttribute, lineNum );
                             if ( actionList != null )
                             {
                                break;
                             }
                         }

                         if ( actionList != null )
                         {
                            try
                            {
                               XMLEncode.encodeActions( xmlSerializer, actionList );
                            }catch( Exception ex )
                            {
                            	ex.printStackTrace();
                            	// An encoding failure ends the walk with false, leaving the output
                            	// partly written.
                            	return false;
                            }
                         }
                         
                         attitudeControl = null;
                         for ( SkinTab tab : tabList )
                         {
                            ObjectInterface  currentObject = tab.findObject( tagAttribute, lineNum );
                            if ( ( currentObject != null )&&( currentObject instanceof ObjectPolygon ) )
                            {
                               attitudeControl = ( ( ObjectPolygon )currentObject ).mAttitudeControl;
                            }
                         }

                         if ( attitudeControl != null )
                         {
                            try
                            {
                               XMLEncode.encodeAttitude( xmlSerializer, attitudeControl );
                               // copyAction becomes true on both branches, so suppression can
                               // start after any qualifying shape. When no replacement was found,
                               // enableTag still keeps the originals because actionList and
                               // attitudeControl are both null.
                               copyAction = true;
                            }catch( Exception ex )
                            {
                            	ex.printStackTrace();
                            	return false;
                            }
                         }
                         else
                         {
                            copyAction = true;
                         }
                      }
                  }
  
                  break;

              case XmlPullParser.END_TAG :
                  // An END_TAG reports the same depth as its START_TAG, so the same path entry
                  // decides, and a dropped element loses its end tag too.
                  name = parser.getName();

                  if ( enableTag( tagList, parser.getDepth(), copyAction, actionList, attitudeControl ) )
                  {
                      xmlSerializer.endTag( "", name );
                  }
                  break;
          }
          eventType = parser.next();
          mLastLine = parser.getLineNumber();
      }
      // Reached only after END_DOCUMENT.
      return true;
  }  

}
