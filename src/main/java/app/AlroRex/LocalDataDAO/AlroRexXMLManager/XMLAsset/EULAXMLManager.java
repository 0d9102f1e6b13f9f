/*
 * Loads the bundled eula.xml asset into a DOM tree and turns it into a list of topic entities,
 * each holding its paragraphs. obtainEULATopics re-parses the asset on every call through
 * parsingEULATypeXMLFile, which stores the document and its root element in fields. The walk then
 * reads every Topic element under that root and, for each one, every Paragraph element below it.
 * Failures while opening or parsing are only printed, not rethrown.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.app.Activity;
import android.content.res.AssetManager;

import app.AlroRex.LocalDataDAO.Entities.EULAParagraph;
import app.AlroRex.LocalDataDAO.Entities.EULATopic;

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

/**
 * This class aims to provide a parser to parse the eula.xml file
 */
public class EULAXMLManager {
    /**
     * Replaced on each parse: set to null when no builder could be made, and left unchanged when
     * parsing throws.
     */
    Document document;
    public Activity contextActivity;
    /**
     * Root of document, searched by obtainEULATopics, and only meaningful after
     * parsingEULATypeXMLFile has run.
     */
    private Element rootElement = null;

    /**
     * Constructor
     *
     * @param _contextActivity The Activity that this parser should run in.
     */
    public EULAXMLManager(Activity _contextActivity) {
        this.contextActivity = _contextActivity;
    }

    /**
     * Parsing the EULA XML file
     */
    public void parsingEULATypeXMLFile() {
        final AssetManager assetManager = this.contextActivity.getAssets();

        InputStream in = null;

        try {
            in = assetManager.open("eula.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            // Only a SAXException or IOException from parsing is caught here, and the finally
            // block closes the asset stream whether or not parsing succeeded.
            this.document = db != null ? db.parse(in, null) : null;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Caches the root so obtainEULATopics can search it, and requires document to be non-null
        // at this point.
        this.rootElement = this.document.getDocumentElement();
    }


    /**
     * This method aims to obtain a ArrayList of EULATopic entities from the XML file
     *
     * @return An ArrayList of EULATopic entities obtained from the XML file
     */
    public ArrayList<EULATopic> obtainEULATopics() {
        this.parsingEULATypeXMLFile();

        ArrayList<EULATopic> eulaTypeEntities = new ArrayList<EULATopic>();

        // getElementsByTagName searches all descendants in document order, so Topic elements
        // nested at any depth are included, not only direct children.
        NodeList topicsTypes = this.rootElement.getElementsByTagName("Topic");
        for (int i = 0; i < topicsTypes.getLength(); i++) {
            EULATopic eulaEntity = new EULATopic();

            Element eulaNode = (Element) topicsTypes.item(i);
            // This is also a descendant search, so a Paragraph inside a Topic that is nested in
            // another Topic is added to both topics.
            NodeList eulaParagraphs = eulaNode.getElementsByTagName("Paragraph");
            // getAttribute returns an empty string, not null, when the name attribute is missing.
            eulaEntity.topicName = eulaNode.getAttribute("name");

            for (int j = 0; j < eulaParagraphs.getLength(); j++) {
                EULAParagraph paragraph = new EULAParagraph();

                Element paragraphNode = (Element) eulaParagraphs.item(j);
                // getTextContent joins all descendant text, so any markup inside a paragraph is
                // flattened to plain text.
                paragraph.paragraphContent = paragraphNode.getTextContent();

                eulaEntity.paragraphs.add(paragraph);
            }

            eulaTypeEntities.add(eulaEntity);
        }

        return eulaTypeEntities;
    }
}
