/*
 * Finds the app's external files directory and the per-course subdirectories under it, and parses
 * XML files stored in a course directory into DOM documents.
 */
package edu.harvard.hbsp.coursepack.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Handles I/O related to file operations
 */
public class FileHelper {

    private FileHelper() {}

    public static File getRootDirectory(Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * The directory is named by the course id, e.g. 42 gives root/42. A plain file already holding
     * that name is deleted and replaced by a directory; the results of delete and mkdir are not
     * used.
     */
    public static File getCourseDirectory(Context context, long courseId) {
        File dir = new File(getRootDirectory(context), Long.toString(courseId));
        if (!dir.exists()) {
            dir.mkdir();
        } else if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdir();
        }
        return dir;
    }

    public static Document xmlDocFromFile(File courseDirectory, String relativePath) throws SAXException, ParserConfigurationException, IOException {
        // Get the xml parser
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Keep external entities out of the parsed document
        try {
            // Turning off external general and parameter entities keeps the parse from loading
            // outside resources. If the factory rejects the first feature, the second is not
            // tried, and parsing goes on with the factory's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // The platform parser does not support these features
        }
        DocumentBuilder db = dbf.newDocumentBuilder();
        // Parse the xml
        return db.parse(new File(courseDirectory, relativePath));
    }
}
