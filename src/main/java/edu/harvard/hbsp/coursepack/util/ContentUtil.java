/*
 * Decides how a line item's content is handled from its format description, maps descriptions to
 * the format codes used in requests, and opens downloaded files in another app. getTypeForFormat
 * and getRequestFormatForDescription are plain lookups on the same description strings.
 * openInExternal builds the file's path from the course directory and the item's downloadFile,
 * picks a MIME type and starts a viewer, and falls back to dialogs when no app can handle the
 * file. getSearchTermForFile supplies the store search used in that fallback.
 */
package edu.harvard.hbsp.coursepack.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import edu.harvard.hbsp.coursepack.R;
import edu.harvard.hbsp.coursepack.api.model.LineItem;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

/**
 * Utility methods for content formats
 */
public class ContentUtil {
    /**
     * Private constructor; only the static members are used.
     */
    private ContentUtil() {

    }

    // EPB
    public static final String FORMAT_EPUB = "EPB";

    // PDF
    public static final String FORMAT_PDF = "PDF";

    //Embed
    public static final String FORMAT_EMBEDDED_HTML = "Audio Video Online";

    //Website
    public static final String FORMAT_WEB_BASED_HTML = "Web Based HTML";

    // Request AU3
    public static final String REQUEST_FORMAT_MP3 = "AU3";

    /**
     * Handling kinds returned by getTypeForFormat; the switch marks only BYTE_ARRAY formats as
     * downloaded.
     */
    public enum Type {
        LINK,
        PHYSICAL,
        BYTE_ARRAY,
        EMBED
    }

    public static Type getTypeForFormat(LineItem item) {
        // Switching on a String throws NullPointerException when format is null. The listed
        // physical formats fall through into default, so any unknown description is also treated
        // as PHYSICAL.
        switch(item.format) {
            // Byte format (will be downloaded)
            case FORMAT_EPUB:
            case FORMAT_PDF:
            case "Microsoft PowerPoint":
            case "Microsoft Excel Spreadsheet":
            case "Audio MP3":
            case "Zip Compressed Format":
            case "DOC":
            case "SPREADSHEET":
            case "POWERPOINT":
            case "IMAGE":
            case "ZIP":
                return Type.BYTE_ARRAY;
            // Links
            case "WEBSITE":
            case "AUDIO":
            case "VIDEO":
                return Type.LINK;
            case FORMAT_WEB_BASED_HTML:
                // Web based HTML is downloaded only for core curriculum items and is otherwise
                // handled as a link.
                return item.isCoreCurriculum() ? Type.BYTE_ARRAY : Type.LINK;
            // Embed
            case FORMAT_EMBEDDED_HTML:
                return Type.EMBED;
            // Physical
            case "Hardcover Book":
            case "Hardcopy Black & White":
            case "Hardcopy Color":
            case "Softbound Black & White":
            case "Softbound B&W":
            case "Softbound Color":
            case "Paperback Book":
            case "Audio CDROM":
            case "Video DVD":
            case "Multimedia CDROM":
            case "Video VHS (NTSC)":
            default:
                return Type.PHYSICAL;
        }
    }

    public static String getRequestFormatForDescription(String description) throws IllegalArgumentException {
        // Maps long and short spellings to one code, e.g. both 'Microsoft PowerPoint' and
        // 'POWERPOINT' give 'PPT', and web based HTML is requested as 'EPB'. Link, embed and
        // physical formats are not listed, so they throw, as does any unknown text.
        switch (description) {
            case FORMAT_EPUB:
            case FORMAT_WEB_BASED_HTML:
                return "EPB";
            case "Microsoft PowerPoint":
            case "POWERPOINT":
                return "PPT";
            case "Microsoft Excel Spreadsheet":
            case "SPREADSHEET":
                return "XLS";
            case "Audio MP3":
                return REQUEST_FORMAT_MP3;
            case "DOC":
                return "DOC";
            case "IMAGE":
                return "IMAGE";
            case "Zip Compressed Format":
            case "ZIP":
                return "ZIP";
            case FORMAT_PDF:
                return "PDF";
            default:
                throw new IllegalArgumentException("Unrecognized format '" + description + "'");
        }
    }

    public static void openInExternal(final Context context, LineItem item) {
        File content = new File(FileHelper.getCourseDirectory(context, item.courseId), item.downloadFile);

        // Files ending in .epub get their MIME type set directly; other names rely on the JDK's
        // guess from the extension, which can be null.
        String type;
        if (content.getName().toLowerCase().endsWith(".epub")) {
            type = "application/epub+zip";
        } else {
            type = URLConnection.guessContentTypeFromName(content.getName());
        }

        final Intent open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(content), type);

        // MATCH_DEFAULT_ONLY finds the activities that startActivity would use for this intent, so
        // an empty list means no app can open the file.
        List<ResolveInfo> providers = context.getPackageManager().queryIntentActivities(open, PackageManager.MATCH_DEFAULT_ONLY);
        if (providers.isEmpty()) {
            try {
                // The name is uppercased so the extension checks ignore case. An unmapped
                // extension throws and lands in the catch, which shows a dialog without the store
                // search.
                final String searchTerm = getSearchTermForFile(item.downloadFile.toUpperCase());
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_app_found)
                        .setMessage(R.string.no_app_found_search)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the store app's search for apps matching the term; the
                                // term is already percent-encoded and goes into the URI as it is.
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + searchTerm + "&c=apps")));
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            } catch (IllegalArgumentException e) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.no_app_found)
                        .setMessage(R.string.no_app_found_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }

        } else {
            context.startActivity(open);
        }
    }

    /**
     * Checks the end of the name with no dot, so 'REPORT.DOCX' matches DOCX and gives
     * 'docx%20viewer'. The checks run in order and the first match wins; any other ending throws
     * IllegalArgumentException.
     */
    private static String getSearchTermForFile(String uppercase) throws IllegalArgumentException {
        if (uppercase.endsWith("DOC") || uppercase.endsWith("DOCX")) {
            return "docx%20viewer";
        } else if (uppercase.endsWith("PPT") || uppercase.endsWith("PPTX")) {
            return "powerpoint%20viewer";
        } else if (uppercase.endsWith("XLS") || uppercase.endsWith("XLSX")) {
            return "spreadsheet%20viewer";
        } else if (uppercase.endsWith("EPUB")) {
            return "epub%20reader";
        } else if (uppercase.endsWith("PDF")) {
            return "pdf%20reader";
        } else if (uppercase.endsWith("TXT")) {
            return "text%20file%20viewer";
        } else if (uppercase.endsWith("MP3")) {
            return "audio%20player";
        } else if (uppercase.endsWith("ZIP")) {
            return "zip%20file%20extractor";
        } else if (uppercase.endsWith("PNG")
                || uppercase.endsWith("JPG")
                || uppercase.endsWith("GIF")
                || uppercase.endsWith("BMP")) {
            return "image%20file%20viewer";
        } else if (uppercase.endsWith("HTM") || uppercase.endsWith("HTML")) {
            return "html%20reader";
        } else {
            throw new IllegalArgumentException("Unrecognized file type");
        }

    }
}
