/*
 * Loads images from resource paths once and keeps them in a static Hashtable. A null key or a
 * resource that yields no data returns null and caches nothing, so a later call tries again.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {

  public static Image getImage( final String key ) {
    if( key == null ) {
      return null;
    }
    Image result = ( Image )cache.get( key );
    if( result == null ) {
      final byte[] imageData = ResourceReader.readResource( key );
      if( imageData != null ) {
        result = Image.createImage( imageData, 0, imageData.length );
        cache.put( key, result );
      }
    }
    return result;
  }

  private static Hashtable cache = new Hashtable();
}
