/*
 * Builds the table of contents from the root element of an NCX document. The navMap is flattened
 * into one list in document order, and each NavPoint is tagged with its nesting depth. A pageList
 * element, when present, becomes a list of PageTarget page breaks plus its own label. The two
 * lookup methods search only that page list, matching targets by anchor id or by file name. Both
 * lists and the label round-trip through a Parcel.
 */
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
 * Encapsulates the table of contents as specified by the NCX.
 */
public class TableOfContents implements Parcelable
{
    public List<NavPoint>   navMap          = new ArrayList<NavPoint>();
    public String           pageListLabel;
    /**
     * Stays null unless the NCX has a pageList element; getIndexForPageBreakId and
     * getPageBreaksForFile need it to be set.
     */
    public List<PageTarget> pageList;

    protected TableOfContents(Parcel in)
    {
        // Replaces the initial empty navMap; a null list written by writeTypedList comes back as
        // null, so pageList keeps its null state.
        navMap = in.createTypedArrayList(NavPoint.CREATOR);
        pageListLabel = in.readString();
        pageList = in.createTypedArrayList(PageTarget.CREATOR);
    }

    public static final Creator<TableOfContents> CREATOR = new Creator<TableOfContents>()
    {
        @Override
        public TableOfContents createFromParcel(Parcel in)
        {
            return new TableOfContents(in);
        }

        @Override
        public TableOfContents[] newArray(int size)
        {
            return new TableOfContents[size];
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
        dest.writeTypedList(navMap);
        dest.writeString(pageListLabel);
        dest.writeTypedList(pageList);
    }

    /**
     * Constructor which parses the nav map XML.
     * @param xmlDoc the XML "document" for the NCX (nav map)
     */
    public TableOfContents(Element xmlDoc)
    {
        NodeList childNodes = xmlDoc.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            // Only direct children of the root are examined; elements with other names are
            // skipped.
            if ("navMap".equals(sNodeName))
                parseNavMap(curNode);
            else if ("pageList".equals(sNodeName))
                parsePageList(curNode);
        }
    }

    /**
     * Get the index of a page target based on the anchor ID
     * @param id the ID of a page target to search for
     * @return the index in the page target list, -1 if not found.
     */
    public int getIndexForPageBreakId(String id)
    {
        int index = -1;
        // Returns the first target in list order that matches, either by its id attribute or,
        // failing that, by the fragment after '#' in its content.
        for (int i = 0; i < pageList.size(); i++)
        {
            PageTarget curPT = pageList.get(i);
            if ((curPT.id != null) && (curPT.id.equals(id)))
            {
                index = i;
                break;
            }
            else if ((curPT.content != null) && curPT.content.contains("#"))
            {
                // For "ch1.html#p5" the split gives ["ch1.html", "p5"], so id "p5" matches; with
                // several '#' only the part between the first two is compared, and a trailing '#'
                // yields one element, which the length check skips.
                String[] split = curPT.content.split("#");
                if ((split.length >= 2) && id.equals(split[1]))
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Get a list of all page breaks for a single file.
     * @param fileName the filename to query for.
     * @return the list of page targets for the file.
     */
    public List<PageTarget> getPageBreaksForFile(String fileName)
    {
        List<PageTarget> retVal = new ArrayList<PageTarget>();
        // Keeps targets in list order whose content starts with fileName, so "ch1.html" picks up
        // "ch1.html#p3"; every target needs a non-null content.
        for (PageTarget pt : pageList)
        {
            if (pt.content.startsWith(fileName))
                retVal.add(pt);
        }

        return retVal;
    }

    /*
        <navMap>
            <navPoint id="prologue" playOrder="1">
              <navLabel><text>Prologue</text></navLabel>
              <content src="prologue.html"/>
            </navPoint>
        </navMap>
    */

    /**
     * Parse an instance of this nav map
     * @param navMap the navMap XML node
     */
    private void parseNavMap(Node navMap)
    {
        NodeList childNodes = navMap.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            if ("navPoint".equals(sNodeName))
                parseNavPoint(curNode, 0);
        }
    }

    private void parseNavPoint(Node navPointNode, int navLevel)
    {
        NavPoint curNavPoint = new NavPoint();
        // Added before its children are parsed, so a parent always precedes its descendants in
        // navMap, e.g. a level-0 "prologue" followed directly by its level-1 sub-entries.
        this.navMap.add(curNavPoint);
        curNavPoint.navLevel = navLevel;

        // Parse attributes.
        NamedNodeMap attrs = navPointNode.getAttributes();
        // id is required; playOrder is optional and stays 0 when absent.
        curNavPoint.id = attrs.getNamedItem("id").getTextContent();
        if (attrs.getNamedItem("playOrder") != null)
            curNavPoint.playOrder = Integer.parseInt(attrs.getNamedItem("playOrder").getTextContent());

        NodeList childNodes = navPointNode.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node curNode = childNodes.item(i);
            String sNodeName = curNode.getNodeName();

            if ("navLabel".equals(sNodeName))
                curNavPoint.navLabel = parseNavLabel(curNode);
            else if ("content".equals(sNodeName))
                curNavPoint.content = curNode.getAttributes().getNamedItem("src").getTextContent();
            else if ("navPoint".equals(sNodeName))
                parseNavPoint(curNode, navLevel + 1);
        }
    }

    /**
     * Same as PageTarget's helper: text of the first child named text, or "" if none.
     */
    private static String parseNavLabel(Node navLabel)
    {
        String retVal = "";
        NodeList childNodes = navLabel.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            if ("text".equals(sNodeName))
            {
                retVal = curNode.getTextContent();
                break;
            }
        }
        return retVal;
    }

    private void parsePageList(Node pageList)
    {
        // Each pageList element starts a fresh list, so with several only the last one is kept.
        this.pageList = new ArrayList<PageTarget>();

        NodeList childNodes = pageList.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            // A navLabel directly inside pageList labels the list as a whole, not a single page.
            if ("navLabel".equals(sNodeName))
                pageListLabel = parseNavLabel(curNode);
            else if ("pageTarget".equals(sNodeName))
                this.pageList.add(new PageTarget(curNode));
        }
    }

}
