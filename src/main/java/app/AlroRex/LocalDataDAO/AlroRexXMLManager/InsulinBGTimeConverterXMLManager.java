/*
 * Looks up the blood glucose check times that go with an insulin type and insulin time, using the
 * bundled bgtimes.xml asset. generateRootElement parses the asset into root. generateBGTime scans
 * every Time element against the given type and insulin time and adds each matching BGTime value
 * to a list the caller supplies, skipping values already in that list.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class InsulinBGTimeConverterXMLManager {

    private final static String bgTimeFileName = "bgtimes.xml";
    private Context context = null;
    private Element root = null;
    private DocumentBuilderFactory docBuilderFactory = null;
    private DocumentBuilder docBuilder = null;
    private Document doc = null;


    /**
     * The parser objects stay null until generateRootElement creates them, so nothing is parsed at
     * construction.
     */
    public InsulinBGTimeConverterXMLManager(Context _context)
    {
        this.docBuilderFactory = null;
        this.docBuilder = null;
        this.doc = null;

        this.context = _context;
    }

    /**
     * Re-reads and re-parses the asset on each call. Malformed XML is logged and yields a null
     * root, while a missing asset throws IOException.
     */
    public Element generateRootElement() throws ParserConfigurationException, SAXException, IOException
    {
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();

        InputStream is = this.context.getAssets().open(bgTimeFileName);
        if(is != null)
        {
            try
            {
                doc = docBuilder.parse(is);
                root = doc.getDocumentElement();
            }
            catch (Exception e)
            {
                Log.e("XML Not well formatted", e.toString());
                root = null;
            }
            finally
            {
                is.close();
            }

        }
        return root;
    }

    /**
     * Results are returned by adding to _bgTimes rather than by a return value, so entries already
     * in the list are kept. For example, with the list holding "A", a match on "A" and one on "B"
     * leaves it as ["A", "B"].
     */
    public void generateBGTime(ArrayList<String> _bgTimes, String _insulinType, String _insulinTime) throws ParserConfigurationException, SAXException, IOException
    {
        this.generateRootElement();

        if(root != null)
        {
            NodeList bgTimesNodes = root.getElementsByTagName("Time");
            int listSize = bgTimesNodes.getLength();

            Element bgTimeNode;
            for(int i = 0; i < listSize; i++)
            {
                bgTimeNode = (Element) bgTimesNodes.item(i);
                String insulinType = bgTimeNode.getAttribute("Type");
                String insulinTime = bgTimeNode.getAttribute("InsulinTime");
                String bgTime = bgTimeNode.getAttribute("BGTime");

                // Type and insulin time must both equal the arguments exactly and
                // case-sensitively. The existence check keeps each BG time at most once, even
                // across repeated calls with the same list.
                if(insulinType.equals(_insulinType) && insulinTime.equals(_insulinTime) && !checkIfExist(bgTime, _bgTimes))
                {
                    _bgTimes.add(bgTime);
                    Log.e("Selected BG Time", _insulinType + " : " + bgTime);
                }
            }
        }
    }

    /**
     * A linear scan that keeps going after a hit and returns true if any element equals bgTime. An
     * empty list gives false.
     */
    private boolean checkIfExist(String bgTime, ArrayList<String> bgTimes)
    {
        boolean exist = false;
        for(int i = 0; i < bgTimes.size(); i++)
        {
            if(bgTime.equals(bgTimes.get(i)))
            {
                exist = true;
            }
        }
        return exist;
    }
}
