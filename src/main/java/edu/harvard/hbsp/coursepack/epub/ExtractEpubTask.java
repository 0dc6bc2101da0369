/*
 * Unpacks an EPUB zip on a background thread into a "temp" folder under the app's files directory.
 * It then finds the OPF root file through META-INF/container.xml, builds the EpubManifest and its
 * table of contents, and copies the bundled JavaScript assets next to the OPF. doInBackground runs
 * these three steps in a fixed order, because each needs the one before it: parsing reads the
 * unzipped files, and the asset copy writes into mOpfParentDirectory. The first exception stops
 * the sequence and becomes the task's result. onPostExecute, on the UI thread, then hands either
 * the OPF directory and manifest, or the error, to the weakly held listener.
 */
package edu.harvard.hbsp.coursepack.epub;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import edu.harvard.hbsp.coursepack.epub.model.EpubManifest;
import edu.harvard.hbsp.coursepack.epub.model.TableOfContents;
import edu.harvard.hbsp.coursepack.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExtractEpubTask extends AsyncTask<Void, Void, Exception> {

    /* Callback that receives the result of the extraction */
    public interface Listener {
        /**
         * The File passed here is the directory that contains the OPF, not the OPF file itself, as
         * onPostExecute shows.
         */
        void onEpubExtracted(File opf, EpubManifest manifest);

        void onEpubExtractError(Exception e);
    }

    private static final String TEMP_DIR = "temp";
    private static final String JS_ASSETS_DIR = "javascript";
    private static final String CONTAINER_PATH = "META-INF/container.xml";

    private File mUnzipDirectory;
    private File mOpfParentDirectory;
    private AssetManager mAssetManager;
    private WeakReference<Listener> mListenerRef;
    private EpubManifest mManifest;
    private String mEpubFile;

    /**
     * The ui that called this task can register a listener to get feedback about the work being
     * done in this task.
     * We use a WeakReference because the task will continue executing after the ui has been shut
     * down, and we wish to avoid leaking it.
     */
    public ExtractEpubTask(Context context, Listener listener, String epubFilePath) {
        // The same fixed folder is used by every extraction, so each run writes into the location
        // of the previous one.
        mUnzipDirectory = new File(context.getFilesDir(), TEMP_DIR);
        mAssetManager = context.getAssets();
        mListenerRef = new WeakReference<Listener>(listener);
        mEpubFile = epubFilePath;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        // The exception is returned rather than thrown so that onPostExecute can deliver it on the
        // UI thread.
        Exception error = null;
        try {
            unzipEpub();
            parseRootFile();
            copyJsAssets();

        } catch (Exception e) {
            error = e;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Exception e) {
        // If the listener has already been garbage collected, the result, and any error, is
        // dropped without notice.
        final Listener listener = mListenerRef.get();
        if (listener != null) {
            if (e == null) {
                listener.onEpubExtracted(mOpfParentDirectory, mManifest);
            } else {
                listener.onEpubExtractError(e);
            }
        }
    }

    private void unzipEpub() throws IOException {

        final ZipFile epubZip = new ZipFile(mEpubFile);
        // Closing the zip also closes the entry streams taken from it.
        try {
            if (mUnzipDirectory.exists()) {
                mUnzipDirectory.delete();
            }
            mUnzipDirectory.mkdir();

            final Enumeration<? extends ZipEntry> entries = epubZip.entries();

            while (entries.hasMoreElements()) {
                final ZipEntry entry = entries.nextElement();

                if (entry.isDirectory()) {
                    final File targetFile = new File(mUnzipDirectory, entry.getName());
                    // The path is checked before the directory is created, so an entry name
                    // containing ".." cannot create folders outside the unzip directory.
                    checkInsideUnzipDirectory(targetFile);
                    targetFile.mkdir();

                } else {
                    final File targetFile = new File(mUnzipDirectory, entry.getName());
                    // Checked before any parent folder or file is created, so a file entry cannot
                    // write outside the unzip directory.
                    checkInsideUnzipDirectory(targetFile);
                    final File targetParent = targetFile.getParentFile();

                    // We can't assume that the parent directories exist
                    if (targetParent != null) {
                        targetParent.mkdirs();
                    }

                    // FileOutputStream truncates any existing file of the same name, so a repeated
                    // extraction overwrites earlier copies.
                    final FileOutputStream fos = new FileOutputStream(targetFile);
                    try {
                        final InputStream is = epubZip.getInputStream(entry);

                        int read;
                        // Copies in 1 KB blocks until read returns -1 at the end of the entry.
                        byte[] b = new byte[1024];
                        while ((read = is.read(b)) != -1) {
                            fos.write(b, 0, read);
                        }
                    } finally {
                        fos.close();
                    }
                }
            }
        } finally {
            epubZip.close();
        }
    }

    // Rejects zip entries, and the OPF and TOC paths the book names, that point outside the unzip
    // directory
    private void checkInsideUnzipDirectory(File targetFile) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the comparison is made between real
        // locations.
        final String basePath = mUnzipDirectory.getCanonicalPath();
        final String targetPath = targetFile.getCanonicalPath();
        // The separator is appended so that a sibling such as ".../temp2/a" does not pass the
        // prefix test for ".../temp".
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Malformed ePub file");
        }
    }

    private void parseRootFile() throws SAXException, ParserConfigurationException, IOException {
        // EPUB puts container.xml at this fixed path, relative to the unzipped root.
        final Document container = FileHelper.xmlDocFromFile(mUnzipDirectory, CONTAINER_PATH);

        String rootFileFullPath = null;

        // <container>
        Element containerElement = container.getDocumentElement();
        NodeList containerChildren = containerElement.getChildNodes();

        // Only direct children are scanned. The first <rootfiles> element is used and, inside it,
        // the first <rootfile>. Any other root files are ignored.
        for (int i = 0; i < containerChildren.getLength(); i++) {
            final Node n = containerChildren.item(i);
            String nodeTag = n.getNodeName();

            // <rootfiles>
            if ("rootfiles".equals(nodeTag)) {
                NodeList rootFiles = n.getChildNodes();

                for (int j = 0; j < rootFiles.getLength(); j++) {
                    final Node rf = rootFiles.item(j);
                    nodeTag = rf.getNodeName();

                    // <rootfile>
                    if ("rootfile".equals(nodeTag)) {
                        NamedNodeMap attrs = rf.getAttributes();
                        // getNamedItem returns null when full-path is absent, so the next line
                        // then throws NullPointerException, which doInBackground returns as the
                        // error.
                        Node fullPath = attrs.getNamedItem("full-path");
                        rootFileFullPath = fullPath.getTextContent();

                        break;
                    }
                }
                // The scan stops after the first <rootfiles> element, even if it held no
                // <rootfile>, in which case the path stays null.
                break;
            }
        }

        // A null path means container.xml named no root file, which is reported as a malformed
        // book.
        if (rootFileFullPath != null) {
            // lets make sure that the opf file is kosher
            final File opf = new File(mUnzipDirectory, rootFileFullPath);
            checkInsideUnzipDirectory(opf);
            if (!opf.exists()) {
                throw new IOException("Malformed ePub file");
            }

            // The OPF's folder is the base for the manifest's relative paths. The TOC file is read
            // from it, and the JavaScript assets are copied into it.
            mOpfParentDirectory = opf.getParentFile();
            mManifest = new EpubManifest(FileHelper.xmlDocFromFile(mUnzipDirectory, rootFileFullPath).getDocumentElement());

            final String tocFileName = mManifest.getTocFileName();
            // The TOC name comes from the book's own manifest, so it gets the same containment
            // check before it is read.
            checkInsideUnzipDirectory(new File(mOpfParentDirectory, tocFileName));
            final Document toc = FileHelper.xmlDocFromFile(mOpfParentDirectory, tocFileName);
            mManifest.setTableOfContents(new TableOfContents(toc.getDocumentElement()));

        } else {
            throw new IOException("Malformed ePub file");
        }
    }

    private void copyJsAssets() throws IOException {
        // The listed asset names are copied into a "javascript" folder under the OPF directory,
        // overwriting files of the same name.
        final String[] files = mAssetManager.list(JS_ASSETS_DIR);
        final File jsDir = new File(mOpfParentDirectory, JS_ASSETS_DIR);

        if (!jsDir.exists()){
            // mkdir creates one level only, which is enough because the OPF directory already
            // exists once parsing has succeeded.
            jsDir.mkdir();
        }

        for (String fileName : files) {
            InputStream is = null;
            OutputStream os = null;

            try {
                is = mAssetManager.open(JS_ASSETS_DIR + "/" + fileName);
                File f = new File(jsDir, fileName);
                os = new FileOutputStream(f);

                int read;
                byte[] b = new byte[1024];
                while ((read = is.read(b)) != -1) {
                    os.write(b, 0, read);
                }

            } finally {

                // Close failures are swallowed so that a failed close of one stream still lets the
                // other be closed. Errors during the copy itself still propagate.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
