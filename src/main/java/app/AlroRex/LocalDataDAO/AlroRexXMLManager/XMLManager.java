package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.os.Environment;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/***********************************************************************************************
 * <br>  This class is the base of the local xml file managers.
 * <br>  Every xml file lives in the folder External_FILE_PATH of the external storage,
 * <br>  the folder AlroRexXMLInitManager creates.
 * <br>  Here are basic functions:
 * <br>  1. Read and parse the xml file into doc and root (every call reads the file again).
 * <br>  2. Write a string as the whole xml file.
 * <br>  3. Delete the xml file or one node of it.
 * <br>  4. Convert a node or the root element to a string.
 **********************************************************************************************/

public class XMLManager {

    private static final String TAG = "XMLM";

    public Document doc = null;
    public Element root = null;
    public boolean folderExists = false;

    private String fileName = null;
    private File xmlFile = null;

    public XMLManager() {
    }

    /**
     * Set the xml file this manager handles, and make sure its folder exists.
     * @param _fileName bare file name, e.g. "gg_profile.xml".
     */
    public void init(String _fileName) {
        fileName = _fileName;
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + AlroRexConfiguration.External_FILE_PATH);
        folderExists = folder.exists() || folder.mkdirs();
        xmlFile = new File(folder, fileName);
    }

    /**
     * Read the xml file again and set doc and root.
     * @return the root element, or null if there is no file or it can not be parsed.
     */
    public Element obtainRootElement() throws ParserConfigurationException, SAXException, IOException {
        doc = null;
        root = null;
        if (xmlFile == null || !xmlFile.exists()) {
            return null;
        }
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(xmlFile);
            root = doc.getDocumentElement();
        } catch (SAXException e) {
            Log.e(TAG, "Can not parse " + fileName + ": " + e.getMessage());
            doc = null;
            root = null;
        }
        return root;
    }

    /**
     * Overwrite the xml file with the content.
     * @return the path of the file written, or null if it failed.
     */
    public String writeContentStringToXMLFile(String content) {
        if (xmlFile == null) {
            return null;
        }
        OutputStreamWriter writer = null;
        try {
            File folder = xmlFile.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(xmlFile, false), "UTF-8");
            writer.write(content == null ? "" : content);
            writer.flush();
            return xmlFile.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Can not write " + fileName + ": " + e.getMessage());
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean deleteXMLFile() {
        doc = null;
        root = null;
        return xmlFile != null && xmlFile.delete();
    }

    public boolean checkIfExist() {
        return xmlFile != null && xmlFile.exists();
    }

    /**
     * Remove the node (taken from the current doc) and write the file again.
     */
    public void deleteNodeFromXMLFile(Element element) {
        if (element == null || element.getParentNode() == null) {
            return;
        }
        element.getParentNode().removeChild(element);
        if (root != null) {
            writeContentStringToXMLFile(nodeToString(root));
        }
    }

    /**
     * Read the file again and give its root element as a string ("" if there is none).
     */
    public String rootToString() {
        try {
            obtainRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (root == null) {
            return "";
        }
        return nodeToString(root);
    }

    public String nodeToString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException te) {
            System.out.println("nodeToString Transformer Exception");
        }
        return sw.toString();
    }
}
