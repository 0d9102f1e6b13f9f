/*
 * Loads the bundled measurementtable.xml asset and turns it into a list of named conversion
 * groups, each holding imperial and metric pairs. obtainMeasurementConversionGroups first calls
 * parsingMeasurementTableXMLFile, which stores the parsed document and its root element in fields,
 * and then walks that root. The file is reparsed on every call, so each call returns newly built
 * objects.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.content.Context;
import android.content.res.AssetManager;

import app.AlroRex.LocalDataDAO.Entities.MeasurementConversion;
import app.AlroRex.LocalDataDAO.Entities.MeasurementConversionGroup;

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

public class MeasurementConversionTableXMLManager {


    /**
     * Holds the latest parse of the measurement table; rootElement is taken from it.
     */
    Document document;


    /**
     * root element of the measurement table
     */
    private Element rootElement = null;

    /**
     * the context
     */
    public Context ctx;

    /**
     * Constructor
     * @param _context is the context
     */
    public MeasurementConversionTableXMLManager(Context _context) {
        ctx = _context;
    }




    /**
     * Reads measurementtable.xml from the app assets, parses it and stores the document and its
     * root element; open and parse errors are only printed.
     */
    public void parsingMeasurementTableXMLFile(){
        Document document = null;
        AssetManager assetManager = ctx.getAssets();
        InputStream in = null;
        try {
            in = assetManager.open("measurementtable.xml");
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
            // A null stream passed on to the parser throws, and that is only printed.
            this.document = db != null ? db.parse(in, null) : document;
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

        // rootElement is taken from whatever document the field holds after the attempts above.
        rootElement = this.document.getDocumentElement();
    }

    /**
     * Builds one group per MeasurementGroupType element, named by its name attribute, holding one
     * conversion per MeasurementConversion element under it.
     */
    public ArrayList<MeasurementConversionGroup> obtainMeasurementConversionGroups(){
        //Parse the measurement table XML:
        parsingMeasurementTableXMLFile();

        ArrayList<MeasurementConversionGroup> measurementConversionGroups = new ArrayList<>();
        // getElementsByTagName searches every level below the root, in document order.
        NodeList measurementConversionGroupNodeList = rootElement.getElementsByTagName("MeasurementGroupType");
        int measurementConversionGroupLength = measurementConversionGroupNodeList.getLength();
        for(int i = 0; i < measurementConversionGroupLength; i++){
            Element measurementGroupNode = (Element) measurementConversionGroupNodeList.item(i);
            NodeList measurementConversionLists = measurementGroupNode.getElementsByTagName("MeasurementConversion");
            MeasurementConversionGroup measurementConversionGroup = new MeasurementConversionGroup();
            measurementConversionGroup.setMeasurementConversionType(measurementGroupNode.getAttribute("name"));
            int measurementConversionsLength = measurementConversionLists.getLength();
            for(int j = 0; j < measurementConversionsLength; j++){
                MeasurementConversion measurementConversion = new MeasurementConversion();
                Element measurementNode = (Element) measurementConversionLists.item(j);
                // Missing imperial or metric attributes give empty strings rather than null.
                measurementConversion.setImperial(measurementNode.getAttribute("imperial"));
                measurementConversion.setMetric(measurementNode.getAttribute("metric"));
                measurementConversionGroup.getMeasurementConversions().add(measurementConversion);
            }
            measurementConversionGroups.add(measurementConversionGroup);
        }
        return measurementConversionGroups;
    }
}
