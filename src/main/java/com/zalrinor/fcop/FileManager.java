/*
 * Declares the file-access contract of listing a directory, reading a whole file and getting a
 * file's size.
 */
package com.zalrinor.fcop;

import java.util.Vector;

import unnamed.ConfigManager;
import unnamed.FileException;

public interface FileManager {

  /**
   * Interface fields are implicitly static and final. The value comes from configuration and
   * defaults to 100*1024 = 102400 when the key is absent.
   */
  final int maxFileSize = ConfigManager.getInt("MMS.file.maxsize", 100*1024);

  Vector listFiles (String dir) throws FileException;

  byte[] readFile (String fn) throws FileException;

  long fileSize (String fn);

}
