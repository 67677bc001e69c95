/*
 * Turns the XML read from the stream into region groups, each holding areas whose outlines are
 * lists of geographic points. parse walks the element children of the root's dict elements and
 * hands each element that follows a group key to parseAreas. parseAreas does the same one level
 * down for area keys and their coordinate strings. Each key opens a new group or area that the
 * following elements fill, so the order of elements in the XML matters.
 */
package unnamed;

import com.norvitix.snap.manager.RegionManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the region areas of cities.xml: in the root's dict, each key names a group and the element
 * after it holds the group's areas, again as key (area code) and string ("lat,lng,lat,lng,...")
 * pairs.
 */
public class RegionXmlParser {

    public List<RegionManager.RegionGroup> parse(InputStream in) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        List<RegionManager.RegionGroup> groups = new ArrayList<>();
        NodeList roots = doc.getDocumentElement().getChildNodes();
        for (int i = 0; i < roots.getLength(); i++) {
            Node dict = roots.item(i);
            // Only element children named dict, in any letter case, are read; whitespace text and
            // other elements between them are skipped.
            if (dict.getNodeType() != Node.ELEMENT_NODE || !dict.getNodeName().equalsIgnoreCase("dict"))
                continue;
            RegionManager.RegionGroup group = null;
            NodeList children = dict.getChildNodes();
            for (int k = 0; k < children.getLength(); k++) {
                Node node = children.item(k);
                if (node.getNodeType() != Node.ELEMENT_NODE)
                    continue;
                if (node.getNodeName().equalsIgnoreCase("key")) {
                    group = new RegionManager.RegionGroup(node.getTextContent(), new ArrayList<RegionManager.RegionArea>());
                    groups.add(group);
                } else if (group != null) {
                    parseAreas(node, group);
                }
            }
        }
        return groups;
    }

    private static void parseAreas(Node parent, RegionManager.RegionGroup group) {
        // A US format reads "." as the decimal mark whatever the device locale is.
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        RegionManager.RegionArea area = null;
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (node.getNodeName().equalsIgnoreCase("key")) {
                area = new RegionManager.RegionArea();
                area.code = node.getTextContent();
                group.areas.add(area);
            } else if (node.getNodeName().equalsIgnoreCase("string") && area != null) {
                String[] values = node.getTextContent().split(",");
                // Values are taken two at a time, and an odd trailing value has no partner and is
                // dropped: "35.1,139.2,35.3" gives one point.
                for (int j = 0; j + 1 < values.length; j += 2) {
                    try {
                        double latitude = format.parse(values[j].trim()).doubleValue();
                        double longitude = format.parse(values[j + 1].trim()).doubleValue();
                        // The first value of each pair is the latitude, but GeoPoint takes the
                        // longitude first.
                        area.points.add(new RegionManager.GeoPoint(longitude, latitude));
                    } catch (ParseException e) {
                        // a pair that is no number is skipped
                    }
                }
            }
        }
    }
}
