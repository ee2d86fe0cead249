package com.zalrinor.fcop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

import unnamed.FileException;

public class FileManagerImpl implements FileManager {

  public final Vector listFiles (String dir)
    throws FileException {
    if (dir.equals("/")) {
      return listRoots();
    } // end of if ()
    Connection con = null;
    try {
      con = Connector.open("file://"+dir, Connector.READ);

      Enumeration e = ((FileConnection)con).list();
      Vector list = new Vector();
      while (e.hasMoreElements()) {
        list.addElement(e.nextElement());
      } // end of while ()
      return list;
    } catch (IOException ioe) {
      throw new FileException("Error.IOException");
    } catch (SecurityException se) {
      throw new FileException("Error.NotSignedForFCOP");
    } finally {
      if (con != null) {
        try {
          con.close();
        } // end of try
        catch (Exception e) {
        }
      } // end of if ()

    }
  }

  public final long fileSize (String fn) {
    Connection con = null;
    try {
      con = Connector.open("file://"+fn, Connector.READ);
      FileConnection fc = (FileConnection)con;
      return fc.fileSize();
    } catch (IOException ioe) {
      return -1;
    } catch (SecurityException se) {
      return -1;
    } finally {
      if (con != null) {
        try {
          con.close();
        } // end of try
        catch (Exception e) {
        }
      } // end of if ()
    }
  }

  public final byte[] readFile (String fn) throws FileException {
	  FileConnection fc = null;
	  InputStream in = null;
	  ByteArrayOutputStream bos = null;
	  try {
	    fc = (FileConnection) Connector.open("file://"+fn, Connector.READ);
	    // throw an exception if file is too big
	    if (fc.fileSize() > maxFileSize) {
	      throw new FileException("Error.TooBigFile",
		        new Object[] { FileUtils.getFileName(fn),
		                       new Long(fc.fileSize()) });
	    } // end of if ()

	    in = fc.openInputStream();
	    bos = new ByteArrayOutputStream();
	    int tmp;
	    while ( (tmp = in.read()) != -1) {
	      bos.write(tmp);
	    } // end of while ()

	    return bos.toByteArray();
	  } catch (IOException ioe) {
	    throw new FileException("Error.IOException");
	  } catch (SecurityException se) {
	    throw new FileException("Error.NotSignedForFCOP");
	  } finally {
	    if (in != null) {
	      try {
	        in.close();
	      } // end of try
	      catch (Exception e) {}
	    } // end of if ()

	    if (bos != null) {
	      try {
	        bos.close();
	      } // end of try
	      catch (Exception e) {}
	    } // end of if ()

	    if (fc != null) {
	      try {
	        fc.close();
	      } // end of try
	      catch (Exception e) {}
	    } // end of if ()
	  }

  } // end of readFile ()

  private static Vector listRoots() throws FileException {
    try {
      Enumeration e = FileSystemRegistry.listRoots();
      Vector list = new Vector();
      while (e.hasMoreElements()) {
        list.addElement(e.nextElement());
      } // end of while ()
      return list;
    } catch (SecurityException se) {
      throw new FileException("Error.NotSignedForFCOP");
    } // end of catch
    catch (Exception ile) {
      throw new FileException("Error.NoFCOP");
    } // end of catch
  }

} // end of class FileManagerImpl
