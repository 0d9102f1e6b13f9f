/*
 * Loads point rules from the bundled points.xml asset into PointsRuleEntity objects.
 * generateRootElement parses the asset with a DOM parser and keeps the document and root element
 * in fields. getPointRules calls it first and then walks the point elements below that root.
 * Results are appended to the public pointRules list, which is never cleared here, so each call
 * adds another full set.
 */
package app.AlroRex.Points;

import android.content.Context;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.PointsRuleEntity;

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

public class PointRulesXMLManager {

	Context context;
	DocumentBuilderFactory docBuilderFactory = null;
	DocumentBuilder docBuilder = null;
	public Document doc = null;

	public ArrayList<PointsRuleEntity>pointRules = new ArrayList<PointsRuleEntity>();

	Element root;

	public PointRulesXMLManager(Context _context){
		this.context = _context;
	}

	public Element generateRootElement() throws ParserConfigurationException,
			SAXException, IOException {
		Element element = null;

		docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilder = docBuilderFactory.newDocumentBuilder();

		// If the asset is missing, open throws IOException out of this method; only parse failures
		// below are caught.
		InputStream is = context.getAssets().open("points.xml");
		if (is != null) {
			try {
				doc = docBuilder.parse(is);
				root = doc.getDocumentElement();
			} catch (Exception e) {
				// On malformed XML the error is logged and root becomes null, so getPointRules
				// returns the list without adding to it.
				Log.e("XML Not well formatted", e.toString());
				root = null;
			} finally {
				is.close();
			}
			element = root;
		}
		return element;
	}

	public ArrayList<PointsRuleEntity> getPointRules() throws ParserConfigurationException, SAXException,
	IOException {
		generateRootElement();
		if (root != null) {
			// getElementsByTagName matches point elements at any depth under the root, in document
			// order.
			NodeList pointElements = root.getElementsByTagName("point");
			int listSize = pointElements.getLength();
			for (int i = 0; i < listSize; i++) {
				Element pointNode = (Element) pointElements.item(i);
				PointsRuleEntity pointsRuleEntity = new PointsRuleEntity();
				pointsRuleEntity.pointRuleName = pointNode.getAttribute("type");
				// getAttribute gives an empty string when value is absent, so a missing or
				// non-numeric value throws NumberFormatException out of getPointRules.
				pointsRuleEntity.pointValue = Integer.parseInt(pointNode.getAttribute("value"));

				pointRules.add(pointsRuleEntity);
			}
		}
		return pointRules;
	}

}
