/*
 * Keeps a per-user copy of the bundled macronutrientestimation.xml asset and turns its rules into
 * MacroNutritionEstimateEntity objects for one log method and one meal type. Each public read or
 * update first calls generateRootElement, which recopies the asset if the file is missing and
 * reparses it into the shared doc and root fields. The update methods then edit attributes in doc
 * and call updateXMLFile, which writes doc back to disk and clears it, so every later operation
 * works from a fresh parse. generateMacroNutrientEstimates fills macroNutritionEntities, and
 * updateMacroNutrientEstimates later refreshes those same objects in place.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.MacroNutritionEstimateEntity;
import app.AlroRex.Main.AlroRexPreference;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MacroNutrientEstimateXMLManager {

    /**
     * Log tag used by the estimate-generation debug output.
     */
    private final String TAG = "MNEXMLM";
    private Element root = null;
    private DocumentBuilderFactory docBuilderFactory = null;
    private DocumentBuilder docBuilder = null;
    public Document doc = null;
    /**
     * Passed unchanged to every entity as its maximum progress value.
     */
    private int maxProgress = 10000;
    /**
     * Directory taken from the Config_XML_filepath string resource; the file name
     * macronutrientestimation.xml is appended to it when the file is read or written.
     */
    private String xml_FILEPATH;
    /**
     * Daily calorie figure that scales every target; it stays 0 unless the preference constructor
     * or setDailyCaloriesBalance sets it, which makes every target 0.
     */
    private float dailyCaloriesBalance;
    /**
     * Filled by generateMacroNutrientEstimates; updateMacroNutrientEstimates reads it by position,
     * so it must be generated first for the same meal and log type.
     */
    private ArrayList<MacroNutritionEstimateEntity> macroNutritionEntities;
    private Context context = null;



    /**
     * Makes sure the working XML file exists by copying the asset when it is absent;
     * dailyCaloriesBalance is left at 0 here.
     */
    public MacroNutrientEstimateXMLManager(Context _context){
        this.context = _context;
        xml_FILEPATH = context.getString(R.string.Config_XML_filepath);
        if(!checkXMLFileExist()) resetMacroNutrientXMLFile();
    }

    /**
     * Same as the other constructor, but also takes the daily calorie balance from the preference
     * so targets can be computed.
     */
    public MacroNutrientEstimateXMLManager(Context _context, AlroRexPreference _preference){
        this.dailyCaloriesBalance = _preference.getDailyCalorieBalance();
        this.context = _context;
        xml_FILEPATH = context.getString(R.string.Config_XML_filepath);
        if(!checkXMLFileExist()) resetMacroNutrientXMLFile();
    }


    /**
     * Writes the three sub-ratios onto every Nutrition element in the whole document, across all
     * log methods and meals, then saves the file.
     */
    public void updateMacroNutrientSubRatios(float carbSubRatio, float proteinSubRatio, float fatSubRatio){
        try {
            this.generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // doc stays null if the file could not be opened, and the method then returns without
        // writing anything.
        if(this.doc != null) {
            NodeList macroNutritionNodes = doc.getElementsByTagName("Nutrition");
            for (int i = 0; i < macroNutritionNodes.getLength(); i++) {
                Element macroNutrientElement = (Element) macroNutritionNodes.item(i);
                String nutritionName = macroNutrientElement.getAttribute("name");
                // Names are compared exactly; a Nutrition element with any other name, or
                // different capitalisation, keeps its current subTargetRatio.
                if(nutritionName.equals("Carbs")){
                    macroNutrientElement.setAttribute("subTargetRatio", carbSubRatio+"");
                }
                if(nutritionName.equals("Fats")){
                    macroNutrientElement.setAttribute("subTargetRatio", fatSubRatio+"");
                }
                if(nutritionName.equals("Protein")){
                    macroNutrientElement.setAttribute("subTargetRatio", proteinSubRatio+"");
                }
            }
            // Saving also clears doc, so the next call reparses the file.
            updateXMLFile();
        }
    }




    /**
     * Serialises the in-memory doc over the working file; if the transformer cannot be created or
     * the write fails, doc is left in place and the file is not changed.
     */
    public void updateXMLFile(){
        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return;
        }
        File file = new File(xml_FILEPATH + File.separator + "macronutrientestimation.xml");
        StreamResult result = new StreamResult(file);
        DOMSource source = new DOMSource(doc);
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
            return;
        }
        // Cleared only after a successful write, so callers must reparse before they touch doc
        // again.
        this.doc = null;
    }


    /**
     * Converts per-meal calorie distributions into targetRatio attributes: list index N is applied
     * to every Meal whose mealType attribute is "N", in every log method, and to each Nutrition
     * inside it.
     */
    public void updateMacroNutritionConfigXML(ArrayList<Float> mealCaloriesDistributions) {
        try {
            this.generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(this.doc != null) {
            NodeList mealTypes = doc.getElementsByTagName("Meal");
            for (int mealIndex = 0; mealIndex < mealTypes.getLength(); mealIndex++) {
                Element mealType = (Element) mealTypes.item(mealIndex);
                NodeList nutritions = mealType.getElementsByTagName("Nutrition");

                for (int mealDistributionIndex = 0; mealDistributionIndex < mealCaloriesDistributions.size(); mealDistributionIndex++) {
                    // Meals whose mealType is not a list index, for example a list shorter than
                    // the number of meal types, keep their old ratios.
                    if (mealType.getAttribute("mealType").equals(mealDistributionIndex + "")) {
                        for (int i = 0; i < nutritions.getLength(); i++) {
                            Element node = (Element) nutritions.item(i);
                            // Meal type 0 is stored as a fraction of 300 and the others as a
                            // fraction of 100; for example 600 becomes 2.0 for type 0 and 25
                            // becomes 0.25 for type 1.
                            if(mealType.getAttribute("mealType").equals("0")){
                                node.setAttribute("targetRatio", (mealCaloriesDistributions.get(mealDistributionIndex) / 300) + "");
                            } else {
                                node.setAttribute("targetRatio", (mealCaloriesDistributions.get(mealDistributionIndex) / 100) + "");
                            }
                        }
                    }
                }
            }
            // Saving also clears doc, so a later read reparses what was just written.
            updateXMLFile();
        }
    }

    /**
     * Reverses updateMacroNutritionConfigXML for log type 0, returning one value per Meal in
     * document order, read from that meal's first Nutrition element.
     */
    public ArrayList<Float> obtainMealCaloriesDistribution(){
        ArrayList<Float> distributions = new ArrayList<>();
        // Only the LogMethod with logType 0 is read; others are ignored.
        int logType = 0;
        try {
            this.generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(this.root != null) {
            NodeList logTypeElements = root.getElementsByTagName("LogMethod");
            int listSize = logTypeElements.getLength();
            for (int i = 0; i < listSize; i++) {
                // Every LogMethod must carry a numeric logType attribute, otherwise
                // Integer.parseInt throws here.
                int _logType = Integer.parseInt(((Element) logTypeElements.item(i)).getAttribute("logType"));
                if (_logType == logType) {
                    NodeList mealNodes = ((Element) logTypeElements.item(i)).getElementsByTagName("Meal");
                    for(int mealIndex = 0; mealIndex < mealNodes.getLength(); mealIndex++) {
                        // Only the first Nutrition is read because the config update gives every
                        // Nutrition in a meal the same targetRatio.
                        Element macroNutrient = (Element) ((Element) mealNodes.item(mealIndex)).getElementsByTagName("Nutrition").item(0);
                        // Meals with no targetRatio are skipped, so the result can be shorter than
                        // the number of Meal elements and positions then no longer line up with
                        // meal numbers.
                        if(!macroNutrient.getAttribute("targetRatio").equals("")){
                            // The first Meal in document order is scaled by 300 and the rest by
                            // 100; for example a stored 2.0 gives 600 and 0.25 gives 25.
                            if(mealIndex == 0){
                                distributions.add(300 * Float.parseFloat(macroNutrient.getAttribute("targetRatio")));
                            } else {
                                distributions.add(100 * Float.parseFloat(macroNutrient.getAttribute("targetRatio")));
                            }
                        }
                    }
                }
            }
        }
        return distributions;
    }

    /**
     * Recreates the parser, restores the file from the asset if missing, parses it into doc and
     * root, and returns root; on a parse failure it replaces the file with a fresh asset copy and
     * returns null.
     */
    public Element generateRootElement() throws ParserConfigurationException, SAXException, IOException {
        // A new factory and builder are made on every call and kept in fields reachable through
        // the getters.
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();

        if(!checkXMLFileExist()){
            copyNutritionXMLFile();
        }

        // Opening the file throws FileNotFoundException to the caller if the copy above did not
        // produce it.
        FileInputStream in = new FileInputStream(new File(xml_FILEPATH + File.separator + "macronutrientestimation.xml"));
        if (in != null) {
            try {
                doc = docBuilder.parse(in);
                root = doc.getDocumentElement();
            } catch (Exception e){
                // Damaged content is discarded and replaced by the bundled asset, so the next call
                // parses a clean copy; root is set to null for this call.
                deleteXMLFile();
                Log.e("XML Not well formatted", e.toString());
                copyNutritionXMLFile();
                root = null;
                return root;
            } finally {
                // The stream is closed whether or not parsing succeeded.
                in.close();
            }

        } else {
            return null;
        }
        return root;
    }

    /**
     * Deletes any existing working file and copies the bundled asset again, discarding all stored
     * ratios; copy failures are only printed.
     */
    public void resetMacroNutrientXMLFile(){
        if(checkXMLFileExist()){
            deleteXMLFile();
        }
        try {
            copyNutritionXMLFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the bundled macronutrientestimation.xml asset byte for byte to the working location,
     * overwriting any existing file.
     */
    private void copyNutritionXMLFile() throws IOException {
        InputStream is = context.getAssets().open("macronutrientestimation.xml");
        String outFileName = xml_FILEPATH + "macronutrientestimation.xml";
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
        // actually read, at most 1024.
        while ((length = is.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        is.close();
    }

    /**
     * Reports whether the working file exists; as a side effect it creates the directory chain
     * when it is missing.
     */
    public boolean checkXMLFileExist() {
        String filePath = xml_FILEPATH + "macronutrientestimation.xml";
        File xmlFodler = new File(xml_FILEPATH);
        if (!xmlFodler.exists()) {
            xmlFodler.mkdirs();
        }
        File xmlFile = new File(filePath);
        return xmlFile.exists();
    }

    /**
     * Deletes the working file and returns false when nothing was deleted; it also creates the
     * directory when missing.
     */
    public boolean deleteXMLFile() {
        String filePath = xml_FILEPATH + "macronutrientestimation.xml";
        File xmlFodler = new File(xml_FILEPATH);
        if (!xmlFodler.exists()) {
            xmlFodler.mkdirs();
        }
        File xmlFile = new File(filePath);
        return xmlFile.delete();
    }

    /**
     * Rebuilds macroNutritionEntities from scratch with one entity per Nutrition element of the
     * meals matching selectedMealType inside the LogMethod matching logType; no match leaves an
     * empty list.
     */
    public void generateMacroNutrientEstimates(int selectedMealType, int logType) throws ParserConfigurationException, SAXException, IOException {
        this.generateRootElement();
        macroNutritionEntities = new ArrayList<>();

        Log.d(TAG, "Generate Macro Nutrient Elements Meal type" + selectedMealType);
        if(this.root != null) {
            float rangeFactor = 0;
            // A missing or empty rangeFactor on the root gives a range factor of 0.
            if(root.getAttribute("rangeFactor") != null && !root.getAttribute("rangeFactor").equals("")) {
                rangeFactor = Float.parseFloat(root.getAttribute("rangeFactor"));
            }
            NodeList logTypeElements = root.getElementsByTagName("LogMethod");
            int listSize = logTypeElements.getLength();
            for (int i = 0; i < listSize; i++) {
                Element logTypeNode = (Element) logTypeElements.item(i);
                int _logType = Integer.parseInt(logTypeNode.getAttribute("logType"));
                if (_logType == logType) {
                    Element estimateRule = (Element) logTypeElements.item(i);
                    NodeList adjustmentStatementNodeLists = estimateRule.getElementsByTagName("Meal");

                    for (int adjustmentIndex = 0; adjustmentIndex < adjustmentStatementNodeLists.getLength(); adjustmentIndex++) {
                        Element mealTypeElement = (Element) adjustmentStatementNodeLists.item(adjustmentIndex);
                        int mealType = 0;
                        // A Meal without a mealType attribute is treated as meal type 0.
                        if (mealTypeElement.getAttribute("mealType") != null && !mealTypeElement.getAttribute("mealType").equals("")) {
                            mealType = Integer.parseInt(mealTypeElement.getAttribute("mealType"));
                        }
                        if (mealType == selectedMealType) {
                            NodeList nutritionList = mealTypeElement.getElementsByTagName("Nutrition");
                            for (int nutritionIndex = 0; nutritionIndex < nutritionList.getLength(); nutritionIndex++) {

                                Element macroNutrient = (Element) nutritionList.item(nutritionIndex);
                                MacroNutritionEstimateEntity macroNutritionEstimateEntity = new MacroNutritionEstimateEntity();
                                float idealCaloriesRatio = 0;

                                // The ideal share of daily calories is targetRatio times
                                // subTargetRatio; if either attribute is empty the share stays 0,
                                // so the target becomes 0.
                                if(!macroNutrient.getAttribute("targetRatio").equals("") && !macroNutrient.getAttribute("subTargetRatio").equals("")){
                                    idealCaloriesRatio =  Float.parseFloat(macroNutrient.getAttribute("targetRatio")) * Float.parseFloat(macroNutrient.getAttribute("subTargetRatio"));
                                    macroNutritionEstimateEntity.setSubTargetRatio(Float.parseFloat(macroNutrient.getAttribute("subTargetRatio")));
                                }

                                if(!macroNutrient.getAttribute("lowBound").equals("")){
                                    macroNutritionEstimateEntity.setLowBound(Float.parseFloat(macroNutrient.getAttribute("lowBound")));
                                }
                                if(!macroNutrient.getAttribute("highBound").equals("")){
                                    macroNutritionEstimateEntity.setHighBound(Float.parseFloat(macroNutrient.getAttribute("highBound")));
                                }

                                if(!macroNutrient.getAttribute("warningStatement").equals("")){
                                    macroNutritionEstimateEntity.setWarningStatement(macroNutrient.getAttribute("warningStatement"));
                                }
                                if(!macroNutrient.getAttribute("adequateStatement").equals("")){
                                    macroNutritionEstimateEntity.setAdequateStatement(macroNutrient.getAttribute("adequateStatement"));
                                }


                                // The element's text content is the score percentage and must be a
                                // number; the calsPerUnit and viewType attributes must also be
                                // numeric or parsing throws.
                                float scorePercentage = Float.parseFloat(macroNutrient.getTextContent());
                                macroNutritionEstimateEntity.setScorePercentage(scorePercentage);
                                String nutrientName = macroNutrient.getAttribute("name");
                                macroNutritionEstimateEntity.setNutritionName(nutrientName);
                                String nutrientUnit = macroNutrient.getAttribute("unit");
                                macroNutritionEstimateEntity.setNutritionUnit(nutrientUnit);
                                float calsPerUnit = Float.parseFloat(macroNutrient.getAttribute("calsPerUnit"));
                                macroNutritionEstimateEntity.setCalsPerUnit(calsPerUnit);
                                macroNutritionEstimateEntity.setMaxProgress(maxProgress);
                                // Target amount is daily calories times ideal share divided by
                                // calories per unit; for example 2000 × (0.3 × 0.5) / 4 = 75.
                                macroNutritionEstimateEntity.setTargetNutritionValue(dailyCaloriesBalance * idealCaloriesRatio / calsPerUnit);
                                macroNutritionEstimateEntity.setBarRangeFactor(rangeFactor);
                                // Runs after the target and range factor are set, since it works
                                // from the values already stored on the entity.
                                macroNutritionEstimateEntity.calculateCurrentNutritionValueFromBarRatio();
                                macroNutritionEstimateEntity.setViewType(Integer.parseInt(macroNutrient.getAttribute("viewType")));
                                macroNutritionEntities.add(macroNutritionEstimateEntity);
                                Log.d(TAG, macroNutritionEstimateEntity.toString());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes the existing entities in place from the current file after ratios change; entity
     * number k takes the values of the k-th Nutrition of the matching meal.
     */
    public void updateMacroNutrientEstimates(int selectedMealType, int logType) throws ParserConfigurationException, SAXException, IOException {
        this.generateRootElement();

        if(this.root != null) {
            // Unlike generateMacroNutrientEstimates, rangeFactor and mealType have no default here
            // and must be present and numeric.
            float rangeFactor = Float.parseFloat(root.getAttribute("rangeFactor"));
            NodeList logTypeElements = root.getElementsByTagName("LogMethod");
            int listSize = logTypeElements.getLength();
            for (int i = 0; i < listSize; i++) {
                Element logTypeNode = (Element) logTypeElements.item(i);
                int _logType = Integer.parseInt(logTypeNode.getAttribute("logType"));
                if (_logType == logType) {
                    Element estimateRule = (Element) logTypeElements.item(i);
                    NodeList adjustmentStatementNodeLists = estimateRule.getElementsByTagName("Meal");

                    for (int adjustmentIndex = 0; adjustmentIndex < adjustmentStatementNodeLists.getLength(); adjustmentIndex++) {
                        Element mealTypeElement = (Element) adjustmentStatementNodeLists.item(adjustmentIndex);
                        int mealType = Integer.parseInt(mealTypeElement.getAttribute("mealType"));
                        if (mealType == selectedMealType) {
                            NodeList nutritionList = mealTypeElement.getElementsByTagName("Nutrition");
                            for (int nutritionIndex = 0; nutritionIndex < nutritionList.getLength(); nutritionIndex++) {

                                Element macroNutrient = (Element) nutritionList.item(nutritionIndex);
                                // Pairs entities by position, so the list must come from
                                // generateMacroNutrientEstimates for the same meal and log type,
                                // with the same Nutrition order.
                                MacroNutritionEstimateEntity macroNutritionEstimateEntity = macroNutritionEntities.get(nutritionIndex);
                                float idealCaloriesRatio = 0;

                                if(!macroNutrient.getAttribute("targetRatio").equals("") && !macroNutrient.getAttribute("subTargetRatio").equals("")){
                                    idealCaloriesRatio =  Float.parseFloat(macroNutrient.getAttribute("targetRatio")) * Float.parseFloat(macroNutrient.getAttribute("subTargetRatio"));
                                }

                                float scorePercentage = Float.parseFloat(macroNutrient.getTextContent());
                                macroNutritionEstimateEntity.setScorePercentage(scorePercentage);
                                String nutrientName = macroNutrient.getAttribute("name");
                                macroNutritionEstimateEntity.setNutritionName(nutrientName);
                                String nutrientUnit = macroNutrient.getAttribute("unit");
                                macroNutritionEstimateEntity.setNutritionUnit(nutrientUnit);
                                float calsPerUnit = Float.parseFloat(macroNutrient.getAttribute("calsPerUnit"));
                                macroNutritionEstimateEntity.setCalsPerUnit(calsPerUnit);
                                macroNutritionEstimateEntity.setTargetNutritionValue(dailyCaloriesBalance * idealCaloriesRatio / calsPerUnit);
                                macroNutritionEstimateEntity.setBarRangeFactor(rangeFactor);
                                // Only the bar range is recomputed; the current value from
                                // generation is kept, and bounds, statements and viewType are not
                                // reread.
                                macroNutritionEstimateEntity.calculateBarRange();
                            }
                        }
                    }
                }
            }
        }
    }




    /**
     * Writes the given text over the working file and returns its path; write errors are only
     * printed.
     */
    public String writeContentStringToXMLFile(String szOutText){
        Environment.getExternalStorageState();
        File myFile = null;
        try {

            File destDir = new File(xml_FILEPATH);
            if (!destDir.exists()) {
                destDir.mkdir();
            }

            myFile = new File(destDir + File.separator + "macronutrientestimation.xml");
            if(!myFile.exists()) myFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(myFile);
            // getBytes uses the platform default charset.
            outputStream.write(szOutText.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myFile.toString();
    }


    /**
     * Reparses the working file and returns the root element serialised as text without the XML
     * declaration; a transform failure leaves the result empty or partial.
     */
    public String rootToString() {
        try {
            this.generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        StringWriter sw = new StringWriter();
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(root), new StreamResult(sw));
        } catch (TransformerException te) {
            System.out.println("nodeToString Transformer Exception");
        }
        return sw.toString();
    }


    public float getDailyCaloriesBalance() {
        return dailyCaloriesBalance;
    }

    public void setDailyCaloriesBalance(float dailyCaloriesBalance) {
        this.dailyCaloriesBalance = dailyCaloriesBalance;
    }

    /**
     * Holds whatever the last generateMacroNutrientEstimates produced; the update method changes
     * these same objects.
     */
    public ArrayList<MacroNutritionEstimateEntity> getMacroNutritionEntities() {
        return macroNutritionEntities;
    }

    public void setMacroNutritionEntities(ArrayList<MacroNutritionEstimateEntity> macroNutritionEntities) {
        this.macroNutritionEntities = macroNutritionEntities;
    }

    public DocumentBuilderFactory getDocBuilderFactory() {
        return docBuilderFactory;
    }

    public void setDocBuilderFactory(DocumentBuilderFactory docBuilderFactory) {
        this.docBuilderFactory = docBuilderFactory;
    }

    public DocumentBuilder getDocBuilder() {
        return docBuilder;
    }

    public void setDocBuilder(DocumentBuilder docBuilder) {
        this.docBuilder = docBuilder;
    }

    /**
     * Null after any successful updateXMLFile until the next parse.
     */
    public Document getDoc() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    public Element getRoot() {
        return root;
    }

    public void setRoot(Element root) {
        this.root = root;
    }
}
