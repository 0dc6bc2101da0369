package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsed view of an OPF package: title, file manifest, spine and the NCX file name. The
 * TableOfContents is not built here; it is attached later through setTableOfContents.
 */
public class EpubManifest implements Parcelable
{
    private List<ManifestItem>  mFileManifest   = new ArrayList<ManifestItem>();
    private List<SpineItem>     mSpine          = new ArrayList<SpineItem>();
    private String              mTitle;
    private String              mTocFileName;
    private TableOfContents     mToc;

    /**
     * Parse the OPF for this epub's manifest and spine.
     * @param xmlDoc The parsed XML document.
     */
    public EpubManifest(Element xmlDoc)
    {
        // Only direct children of the package element are examined, in document order.
        NodeList childNodes = xmlDoc.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            if ("metadata".equals(sNodeName))
                parseMetadata(curNode);
            else if ("manifest".equals(sNodeName))
                parseManifest(curNode);
            else if ("spine".equals(sNodeName))
            {
                // This block relies on the manifest element having been parsed already; if the
                // spine comes before it, mTocFileName and every fileRef stay null.
                parseSpine(curNode);

                // Associate the TOC
                Node tocAttr = curNode.getAttributes().getNamedItem("toc");
                String tocItemId = tocAttr != null ? tocAttr.getTextContent() : null;
                // Resolves the spine's toc idref to a manifest href, or without a toc attribute
                // takes the manifest's NCX item; mTocFileName stays null when no item matches.
                for (ManifestItem curItem : mFileManifest)
                {
                    if (tocItemId != null ? tocItemId.equals(curItem.id) : "application/x-dtbncx+xml".equals(curItem.mediaType))
                    {
                        mTocFileName = curItem.href;
                        break;
                    }
                }

                // Set the reference to file manifest for easier lookup.
                for (SpineItem curSpineItem : mSpine)
                {
                    for (ManifestItem curManifestItem : mFileManifest)
                    {
                        // The first manifest item with a matching id wins; an unmatched idref
                        // leaves fileRef null.
                        if (curSpineItem.idRef.equals(curManifestItem.id))
                        {
                            curSpineItem.fileRef = curManifestItem;
                            break;
                        }
                    }
                }
            }
        }
    }

    protected EpubManifest(Parcel in)
    {
        // Must read in exactly the order writeToParcel writes: title, TOC file name, TOC,
        // manifest, spine.
        mTitle = in.readString();
        mTocFileName = in.readString();
        mToc = in.readParcelable(TableOfContents.class.getClassLoader());
        mFileManifest = in.createTypedArrayList(ManifestItem.CREATOR);
        mSpine = in.createTypedArrayList(SpineItem.CREATOR);
    }

    public static final Creator<EpubManifest> CREATOR = new Creator<EpubManifest>()
    {
        @Override
        public EpubManifest createFromParcel(Parcel in)
        {
            return new EpubManifest(in);
        }

        @Override
        public EpubManifest[] newArray(int size)
        {
            return new EpubManifest[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(mTitle);
        dest.writeString(mTocFileName);
        dest.writeParcelable(mToc, flags);
        dest.writeTypedList(mFileManifest);
        dest.writeTypedList(mSpine);
    }

    /**
     * Get the publication's title
     * @return the title of this publication
     */
    public String getTitle()
    {
        return mTitle;
    }

    /**
     * Get the file name of the primary table of contents file (NCX).
     * @return file name.
     */
    public String getTocFileName()
    {
        return mTocFileName;
    }

    /**
     * Get the file manifest for this epub.
     * @return List of items in the file manifest.
     */
    public List<ManifestItem> getFileManifest()
    {
        return mFileManifest;
    }

    /**
     * Get the index of a file in the spine
     * @param filePath the path to find.
     * @return the index of the spine
     */
    public int getSpineIndexForFile(String filePath)
    {
        int retVal = -1;
        for (int i = 0; i < mSpine.size(); i++)
        {
            // Compares href exactly, with no path normalisation, and expects every spine item to
            // have a resolved fileRef. The result stays -1 when no spine item points at filePath.
            if (mSpine.get(i).fileRef.href.equals(filePath))
            {
                retVal = i;
                break;
            }
        }

        return retVal;
    }

    /**
     * Get the spine item for a file.
     * @param filePath the path to find.
     * @return the spine item
     */
    public SpineItem getSpineItemForFile(String filePath)
    {
        SpineItem retVal = null;
        int index = getSpineIndexForFile(filePath);
        if (index != -1)
            retVal = mSpine.get(index);

        return retVal;
    }

    /**
     * Get the spine for the book
     * @return the spine items
     */
    public List<SpineItem> getSpine()
    {
        return mSpine;
    }

    /**
     * Get the table of contents for this publication.
     * @return the TOC
     */
    public TableOfContents getTableOfContents() {
        return mToc;
    }

    /**
     * Set the TableOfContents
     * @param mToc the TOC
     */
    public void setTableOfContents(TableOfContents mToc) {
        this.mToc = mToc;
    }

    /**
     * Handle the metadata XML node.
     * @param metaData the metadata XML node
     */
    private void parseMetadata(Node metaData)
    {
        NodeList childNodes = metaData.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            // Uses the first child's text; with several dc:title elements the last one wins
            // because the loop does not stop.
            if ("dc:title".equals(sNodeName))
                mTitle = curNode.getFirstChild().getTextContent();
        }
    }

    /**
     * Extracts the file manifest
     * @param manifest the manifest node.
     */
    private void parseManifest(Node manifest)
    {
        NodeList childNodes = manifest.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            // Skips whitespace text and comment nodes between item elements. Each item must carry
            // id, href and media-type.
            if (curNode instanceof Element)
            {
                NamedNodeMap attrs = curNode.getAttributes();
                ManifestItem item = new ManifestItem();
                item.id = attrs.getNamedItem("id").getTextContent();
                item.href = attrs.getNamedItem("href").getTextContent();
                item.mediaType = attrs.getNamedItem("media-type").getTextContent();
                mFileManifest.add(item);
            }
        }
    }

    /**
     * Extracts the spine.
     * @param spine the spine node.
     */
    private void parseSpine(Node spine)
    {
        NodeList childNodes = spine.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            if (curNode instanceof Element)
            {
                NamedNodeMap attrs = curNode.getAttributes();
                SpineItem item = new SpineItem();
                item.idRef = attrs.getNamedItem("idref").getTextContent();
                // A missing linear attribute means linear. Only the exact value "no" makes an item
                // non-linear, so "false" or "NO" still count as linear.
                Node linearNode = attrs.getNamedItem("linear");
                if (linearNode == null)
                {
                    item.linear = true;
                }
                else
                {
                    item.linear = !"no".equals(linearNode.getTextContent());
                }
                mSpine.add(item);
            }
        }
    }

}
