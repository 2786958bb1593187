package com.alvafen.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
 * Utility for storing serialized objects to file system 
 *
 */
public class LocalPersistence {
	/**
	 * 
	 * @param context Application Context
	 * @param object object to be stored
	 * @param fileName File Name where file has to be stored
	 */
	public static void writeObjectToFile(Context context, Object object,String fileName) {
        // Failures are only printed, and the method returns normally either way. The stream is
        // declared outside the try so finally can close it, and closing it also closes fileOut.
        // fileOut is closed alone when the object stream could not be made.
        FileOutputStream fileOut = null;
        ObjectOutputStream objectOut = null;
        try {
            // MODE_PRIVATE replaces any earlier contents and keeps the file readable only by this
            // app.
            fileOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOut = new ObjectOutputStream(fileOut);
            objectOut.writeObject(object);
            fileOut.getFD().sync();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (objectOut != null) {
                try {
                    objectOut.close();
                } 

                catch (IOException e) {
                    // ignore
                }
            } else if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    // ignore
                }
            }

        }
    }

	 /**
	  * Reads a serialized object from the file system
	  * @param context Application context
	  * @param serializedFileName File to be un-serialized
	  * @return object , last serialized object
	  */
	public static Object readObjectFromFile(Context context,String serializedFileName) {
        // Returns null when the file is absent, unreadable or of an unknown class, or when null
        // was stored. Callers must handle null.
        Object output = null;
        FileInputStream fileIn = null;
        ObjectInputStream objectIn = null;
        try {
            // This reads the same app-private directory that writeObjectToFile writes to.
            fileIn = context.getApplicationContext().openFileInput(serializedFileName);
            objectIn = new ObjectInputStream(fileIn);
            output = objectIn.readObject();
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    // ignore
                }
            } else if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                    // ignore
                }
            }

        }
        return output;
    }
}
