/*
 * Static helpers for slash-separated path strings, image-type checks and size labels. A name
 * ending in "/" marks a directory, and joinPath and getParentPath rely on that convention.
 */
package com.zalrinor.fcop;

import unnamed.ConfigManager;

public class FileUtils {

  private static String pathSeparator = "/";

  public static String parentDirName = "..";

  public static final boolean showSize =
    ConfigManager.getBoolean("MMS.file.showsize");

  public static boolean isDirectory (String fn) {
    return fn.endsWith(pathSeparator);
  }

  public static boolean isParentDir (String fn) {
    return parentDirName.equals(fn);
  }

  /**
   * The check ignores case, and null gives false.
   */
  public static boolean isImageFile (String fn) {
    String s;
    if (fn != null) {
      s = fn.toLowerCase();
      return (s.endsWith(".gif")
              || s.endsWith(".jpeg")
              || s.endsWith(".jpg")
              || s.endsWith(".png"));
    } // end of if ()
    return false;
  }

  public static String getParentPath (String currentFileName) {
    // path will be like a/b/c.gif
    int index = (currentFileName.lastIndexOf(pathSeparator.charAt(0),
                                             currentFileName.length()-2) + 1);
    return currentFileName.substring(0, index);
  }

  public static String getFileName (String filePath) {
    // The search skips a trailing slash, so "a/b/" gives "b/" and "a/b/c.gif" gives "c.gif".
    int index = filePath.lastIndexOf(pathSeparator.charAt(0),
                                     filePath.length()-2) + 1;
    return filePath.substring(index);
  }

  public static String joinPath (String path, String fileName) {
    // No separator is inserted, so path must already end with "/".
    return new StringBuffer().append(path).append(fileName).toString();
  }

  public static String formatSize (long size) {
    // The comparisons are strict and use integer division, so 1024 gives "1024b", 1536 gives "1Kb"
    // and 1048576 gives "1024Kb".
    if (size > 1024*1024) {
      return new StringBuffer(String.valueOf(size / (1024*1024))).
                    append("Mb").toString();
    } // end of if ()
    if (size > 1024) {
      return new StringBuffer(String.valueOf(size / 1024)).
                    append("Kb").toString();
    } // end of if ()
    return new StringBuffer(String.valueOf(size)).
                   append("b").toString();
  }

} // end of FileUtils
