/*
 * Reads the bmr.xml asset and computes a daily calorie target from a linear formula. The formula
 * uses coefficients taken from the BMR element whose Gender attribute matches the profile.
 * generateDailyCaloriesTarget reparses the file each time through generateRootElement, which
 * stores the parsed document and root element in fields.
 */
package app.AlroRex.MealRecord.BMR;

import android.content.Context;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.BMREntity;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BMRRulesXMLManager {
	private DocumentBuilderFactory docBuilderFactory = null;
	private DocumentBuilder docBuilder = null;
	public Document doc = null;
	public ArrayList<BMREntity> bmrRules = new ArrayList<BMREntity>();
	private Element root;
	private Context context ;
	
	public BMRRulesXMLManager(Context _context){
		this.context = _context;
	}
	
	/**
	 * Returns null when the XML cannot be parsed, after logging the error; a failure to open the
	 * asset is thrown to the caller instead.
	 */
	public Element generateRootElement() throws ParserConfigurationException, SAXException, IOException{
		docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilder = docBuilderFactory.newDocumentBuilder();
		InputStream is = context.getAssets().open("bmr.xml");
		if (is != null) {
			try {
				doc = docBuilder.parse(is);
				root = doc.getDocumentElement();
			} catch (Exception e) {
				Log.e("XML Not well formatted", e.toString());
				root = null;
			} finally {
				is.close();
			}
			return root;
		} else {
			return null;
		}
	}
	
	public float generateDailyCaloriesTarget(ProfileEntity p) throws ParserConfigurationException, SAXException, IOException {
		float targetCalories = 0.f;
		generateRootElement();
		// With no root, or with no BMR element matching the gender, the method returns 0.
		if (root != null) {
			NodeList bmrElements = root.getElementsByTagName("BMR");
			int listSize = bmrElements.getLength();
			for (int i = 0; i < listSize; i++) {
				Element bmrNode = (Element) (bmrElements.item(i));
				// The Gender attribute must equal p.gender exactly; if several elements match, the
				// last one wins.
				if (bmrNode.getAttribute("Gender").equals(p.gender)) {
					BMREntity BMR = new BMREntity();
					// All four child elements must exist and hold numbers, or the call throws.
					BMR.ageParameter = Float.parseFloat((bmrNode.getElementsByTagName("AgeParameter").item(0).getTextContent()));
					BMR.heightParameter = Float.parseFloat((bmrNode.getElementsByTagName("HeightParameter").item(0).getTextContent()));
					BMR.weightParameter = Float.parseFloat((bmrNode.getElementsByTagName("WeightParameter").item(0).getTextContent()));
					BMR.interceptor = Float.parseFloat((bmrNode.getElementsByTagName("Inteceptor").item(0).getTextContent()));
					// Age counts calendar years only, so a birth year 30 years back gives 30
					// whatever the birthday.
					float age = Calendar.getInstance().get(Calendar.YEAR) - p.DOBYear;
					// Example with age factor -5, height factor 6.25, weight factor 10 and
					// intercept 5, for age 30, height 170 and weight 70: -150 + 1062.5 + 700 + 5 =
					// 1617.5.
					targetCalories = BMR.ageParameter * age + p.height*BMR.heightParameter + p.weight * BMR.weightParameter + BMR.interceptor;
				}
			}
		}
		return targetCalories;
	}
				
}
