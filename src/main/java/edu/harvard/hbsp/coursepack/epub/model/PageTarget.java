/*
 * Holds one page break from an NCX pageList, built directly from a pageTarget element by
 * TableOfContents.parsePageList. The constructor reads the type, value and playOrder attributes
 * and an optional id, then takes the label text and the content src from child elements.
 * TableOfContents later matches the id and content against anchor ids and file names. The same six
 * fields round-trip through a Parcel in a fixed order.
 */
package edu.harvard.hbsp.coursepack.epub.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageTarget implements Parcelable
{
    public @Nullable String  id;
    public String   type;
    public int      value;
    public int      playOrder;
    public String   navLabel;
    public String   content;

    public PageTarget(Node node)
    {
        NamedNodeMap attrs = node.getAttributes();
        // The id attribute is optional, so id stays null when it is absent.
        Node idNode = attrs.getNamedItem("id");
        if (idNode != null)
            id = idNode.getTextContent();

        // type and playOrder are required: a missing attribute makes getNamedItem return null and
        // the call throws; playOrder must also be a decimal integer or parseInt throws
        // NumberFormatException.
        type = attrs.getNamedItem("type").getTextContent();
        // value is optional and stays 0 when absent.
        Node valueNode = attrs.getNamedItem("value");
        if (valueNode != null)
        {
            value = Integer.parseInt(valueNode.getTextContent());
        }

        playOrder = Integer.parseInt(attrs.getNamedItem("playOrder").getTextContent());

        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++)
        {
            Node   curNode     = childNodes.item(i);
            String sNodeName   = curNode.getNodeName();

            if ("navLabel".equals(sNodeName))
            {
                navLabel = parseNavLabel(curNode);
            }
            else if ("content".equals(sNodeName))
            {
                // Keeps the raw src, e.g. "chapter1.html#page12", including any fragment.
                content = curNode.getAttributes().getNamedItem("src").getTextContent();
            }
        }
    }

    protected PageTarget(Parcel in)
    {
        id = in.readString();
        type = in.readString();
        value = in.readInt();
        playOrder = in.readInt();
        navLabel = in.readString();
        content = in.readString();
    }

    public static final Creator<PageTarget> CREATOR = new Creator<PageTarget>()
    {
        @Override
        public PageTarget createFromParcel(Parcel in)
        {
            return new PageTarget(in);
        }

        @Override
        public PageTarget[] newArray(int size)
        {
            return new PageTarget[size];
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
        dest.writeString(id);
        dest.writeString(type);
        dest.writeInt(value);
        dest.writeInt(playOrder);
        dest.writeString(navLabel);
        dest.writeString(content);
    }

    /**
     * Returns the text of the first child named text, or an empty string when there is none.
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

}
