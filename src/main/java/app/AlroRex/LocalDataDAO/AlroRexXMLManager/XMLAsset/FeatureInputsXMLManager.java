/*
 * Keeps a list of features with icons, display types and selected flags in features_input.xml,
 * seeding it from the app's bundled asset of the same name and rebuilding it from that asset when
 * removal is flagged or the file fails to parse. generateRootElement is the one path into the
 * file: it resolves the folder, copies the asset if the file is absent, and parses it into the
 * shared doc and root fields that the reading, updating and serializing methods then use. Reading
 * turns each Feature element into an AlroRexFeatureEntity held in featureEntities, which can then
 * be sorted by its selected flag and filled with the latest diet, step, glucose and weight figures
 * from AlroRexDBManager. Updates write new selected flags into the parsed tree and save it, after
 * which doc is cleared so later calls reparse the file.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.AlroRexFeatureEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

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

public class FeatureInputsXMLManager {

    /**
     * Working list filled by generateFeatureInputEntities, initialHardCodedFeatureList or
     * setFeatureEntities; the sorting, enrichment and name methods all act on this same list in
     * place, so it must be filled before they run.
     */
    private ArrayList<AlroRexFeatureEntity> featureEntities;
    /**
     * Document element of the last parse, set by generateRootElement and cleared after entities
     * are read or when parsing fails.
     */
    private Element root;
    /**
     * Folder path from the Config_XML_filepath string resource; only resetFeatureInputXML,
     * checkXMLFileExist and deleteXMLFile assign it, so copyXMLFile, updateXMLFile and
     * writeContentStringToXMLFile depend on one of these having run first.
     */
    private String xml_FILEPATH;
    private final String TAG = "FIXM";
    private DocumentBuilderFactory docBuilderFactory = null;
    private DocumentBuilder docBuilder = null;
    /**
     * Parsed DOM tree shared between generateRootElement and the writers; set to null after
     * generateFeatureInputEntities and updateXMLFile so a stale tree is not reused.
     */
    public Document doc = null;
    private Context context;

    /**
     * The removal check runs once per construction; after a rebuild the flag is cleared, so later
     * instances keep the file as it is.
     */
    public FeatureInputsXMLManager(Context _context){
        context = _context;

        AlroRexPreference alroRexPreference = new AlroRexPreference(context);
        // Reset the XML file when the input selection has been flagged for removal
        if(alroRexPreference.getIsRemoveInputSelection()) {
            resetFeatureInputXML();
            alroRexPreference.setIsRemoveInputSelection(false);
        }
    }

    /**
     * Sets xml_FILEPATH, deletes any existing file and copies the bundled asset in its place; an
     * IOException during the copy is only printed, which can leave no file until
     * generateRootElement copies it again.
     */
    public void resetFeatureInputXML(){
        xml_FILEPATH = context.getString(R.string.Config_XML_filepath);
        String filePath = xml_FILEPATH+"features_input.xml";
        File xmlFile = new File(filePath);
        if(xmlFile.exists()){
            xmlFile.delete();
        }
        try {
            copyXMLFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the file and maps each Feature element, in document order, to an entity with its
     * name, icon, type and selected flag. A Feature without a selected attribute reads as an empty
     * string and Integer.parseInt throws NumberFormatException. If parsing fails, root is null and
     * the returned list is empty.
     */
    public ArrayList<AlroRexFeatureEntity> generateFeatureInputEntities() throws ParserConfigurationException, SAXException, IOException {
        AlroRexFeatureEntity alroRexFeatureEntity;

        featureEntities = new ArrayList<>();
        generateRootElement();

        if(root != null){
            NodeList featuresElements = root.getElementsByTagName("Feature");
            int size = featuresElements.getLength();
            for(int i=0; i<size; i++){
                Element featureElement = (Element) featuresElements.item(i);
                alroRexFeatureEntity = new AlroRexFeatureEntity();
                alroRexFeatureEntity.featureName = featureElement.getAttribute("name");
                alroRexFeatureEntity.featureLogIcon = featureElement.getAttribute("icon");
                alroRexFeatureEntity.extraType = convertToEnum(featureElement.getAttribute("type"));
                alroRexFeatureEntity.selected = Integer.parseInt(featureElement.getAttribute("selected"));

                featureEntities.add(alroRexFeatureEntity);
            }
        }
        // Clearing the tree makes the next caller reread the file from disk rather than reuse a
        // copy that may be outdated.
        root = null;
        doc = null;
        return featureEntities;
    }

    /**
     * Sets one selected flag per Feature element by position: entry i of the list sets the i-th
     * Feature in document order to "1" or "0". The list needs at least as many entries as there
     * are Feature elements, or get throws IndexOutOfBoundsException; extra entries are ignored.
     */
    public void updateFeatureInputSelectionConfigXML(ArrayList<Boolean> booleanArrayList) {
        // Update the "features_input.xml" file with the input selection settings
        try {
            generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Parse errors above are only printed, so a null doc means nothing was loaded and the file
        // is left unchanged.
        if(doc == null){ return; }

        NodeList featureTypes = doc.getElementsByTagName("Feature");
        Element featureTypeElement;
        for(int featureIndex=0; featureIndex < featureTypes.getLength(); featureIndex++) {
            featureTypeElement = (Element) featureTypes.item(featureIndex);
            if (booleanArrayList.get(featureIndex)) { // --> = 1
                featureTypeElement.setAttribute("selected","1");
            } else {    // --> = 0
                featureTypeElement.setAttribute("selected","0");
            }
        }
        updateXMLFile();
    }

    /**
     * Serializes doc back to features_input.xml under xml_FILEPATH with an identity Transformer,
     * overwriting the file, and then drops doc. A transform error is printed and the file may stay
     * as it was.
     */
    public void updateXMLFile(){
        Transformer transformer  = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        }
        File file = new File(xml_FILEPATH+ File.separator+"features_input.xml");
        StreamResult result = new StreamResult(file);
        DOMSource source= new DOMSource(doc);
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        doc = null;
    }

    /**
     * Maps the type attribute to Extra_Type by exact, case-sensitive match; any other text,
     * including the empty string a missing attribute gives, becomes NONE, so "text" in lower case
     * maps to NONE.
     */
    public AlroRexFeatureEntity.Extra_Type convertToEnum(String featureType){
        AlroRexFeatureEntity.Extra_Type mType = AlroRexFeatureEntity.Extra_Type.NONE;

        if(featureType.equals("TEXT")){
            mType = AlroRexFeatureEntity.Extra_Type.TEXT;
        }else if(featureType.equals("STEP_GRAPH")){
            mType = AlroRexFeatureEntity.Extra_Type.STEP_GRAPH;
        }else if(featureType.equals("SIMPLE_GRAPH")){
            mType = AlroRexFeatureEntity.Extra_Type.SIMPLE_GRAPH;
        }else{
            mType = AlroRexFeatureEntity.Extra_Type.NONE;
        }

        return mType;
    }

    /**
     * Collections.sort is stable, so features with the same flag keep their file order after the
     * selected ones are moved ahead.
     */
    public void rankFeaturesBySelection(){
        // This will sort featureEntities by
        // the selected flag parameter : 1 - 0
        Collections.sort(featureEntities, getCompByName());
    }

    /**
     * For each entity whose name matches one of four fixed names, opens the database for the
     * current profile, reads the newest record into display fields, then closes the cursors and
     * the database before the next entity. Names are compared exactly, so an entity carrying any
     * other label gets no data.
     */
    public void setRichListItemViews(){
        AlroRexPreference preference = new AlroRexPreference(context);
        AlroRexDBManager dbManager = new AlroRexDBManager(context);
        Cursor csrMealRecord;
        Cursor csrDailyStepGoal;
        Cursor csrStepRecords;
        Cursor csrGlucoseRecord;
        Cursor csrWeightRecord;

        for (AlroRexFeatureEntity featureEntity : featureEntities){
            if(featureEntity.featureName.equals("Diet")){
                dbManager.open(preference.getProfileID());
                csrMealRecord = dbManager.getLastMealRecord();
                if(csrMealRecord != null && csrMealRecord.getCount() > 0){
                    // The score is read as an int and banded for the bar colour: 0 to 59 red, 60
                    // to 79 yellow, 80 to 100 green; a score of 72 falls in the second band and
                    // turns yellow. A score outside 0 to 100 leaves barColor unchanged.
                    float mealScore = csrMealRecord.getInt(csrMealRecord.getColumnIndexOrThrow(
                            "meal_score"
                    ));
                    featureEntity.maxBarValue = 100;
                    featureEntity.currentBarValue = mealScore;
                    if(featureEntity.currentBarValue >= 0
                            && featureEntity.currentBarValue <= 59){
                        featureEntity.barColor = context.getResources().getColor(R.color.progressBarRed);
                    }else if(featureEntity.currentBarValue > 59
                            && featureEntity.currentBarValue <= 79){
                        featureEntity.barColor = context.getResources().getColor(R.color.progressBarYellow);
                    }else if(featureEntity.currentBarValue > 79
                            && featureEntity.currentBarValue <= 100){
                        featureEntity.barColor = context.getResources().getColor(R.color.progressBarGreen);
                    }

                    featureEntity.extraType = AlroRexFeatureEntity.Extra_Type.SIMPLE_GRAPH;
                    featureEntity.graphMeaning = "Last meal score";
                }

                if(csrMealRecord != null){
                    csrMealRecord.close();
                }
                dbManager.close();
            }
            if(featureEntity.featureName.equals("Exercise")){
                dbManager.open(preference.getProfileID());
                // Goal type 2 is marked as the step type; the newest goal's target becomes
                // dailyStepGoal, which keeps its prior value when no goal exists.
                csrDailyStepGoal = dbManager.getLastExerciseGoalRecordByType(2); /*Step type*/
                if(csrDailyStepGoal != null && csrDailyStepGoal.getCount() > 0){
                    featureEntity.dailyStepGoal = csrDailyStepGoal.getInt(csrDailyStepGoal.getColumnIndexOrThrow(
                            "target"
                    ));
                }
                if(csrDailyStepGoal != null){
                    csrDailyStepGoal.close();
                }

                // Adds the value column of every step record returned for the current date to
                // dailyStepCount; rows of 1200 and 3400 add 4600. The feature is set to a step
                // graph even when no goal or steps were found.
                csrStepRecords = dbManager.getOneDayStepRecord(Calendar.getInstance().getTime());

                csrStepRecords.moveToFirst();
                while (!csrStepRecords.isAfterLast()){
                    featureEntity.dailyStepCount += csrStepRecords.getInt(csrStepRecords.getColumnIndexOrThrow(
                            "value"
                    ));
                    csrStepRecords.moveToNext();
                }

                if(csrStepRecords != null){
                    csrStepRecords.close();
                }

                featureEntity.extraType = AlroRexFeatureEntity.Extra_Type.STEP_GRAPH;
                if(csrDailyStepGoal != null){csrDailyStepGoal.close();}
                dbManager.close();
            }
            if(featureEntity.featureName.equals("Blood Glucose")){
                dbManager.open(preference.getProfileID());
                // Reads the newest glucose record of type "0", which the text labels as fasting;
                // with no record the entity keeps its type from the file.
                csrGlucoseRecord = dbManager.getLastGlucoseRecordByType("0");
                if(csrGlucoseRecord != null && csrGlucoseRecord.getCount() > 0){
                    featureEntity.extraType = AlroRexFeatureEntity.Extra_Type.TEXT;
                    featureEntity.textMeaning = "Last recorded 'Fasting' glucose:";
                    float glucoseValue = csrGlucoseRecord.getFloat(csrGlucoseRecord.getColumnIndexOrThrow(
                            "level"
                    ));
                    // The stored level is treated as mmol/L: with that unit it shows one decimal,
                    // so 5.64 becomes "5.6 mmol/L"; otherwise it is converted and rounded with
                    // Math.rint, which takes halves to the even integer, so 100.5 shows as "100
                    // mg/DL". String.format uses the default locale, so the decimal mark may be a
                    // comma.
                    if(preference.getBGUnit().equals("mmol/L")){
                        featureEntity.textValue = String.format("%.1f",glucoseValue)+" mmol/L";
                    }else{
                        featureEntity.textValue =
                                (int)Math.rint(AlroRexConfiguration.convertBGMMOLToMGDL(glucoseValue))+" mg/DL";
                    }
                }
                if(csrGlucoseRecord != null){
                    csrGlucoseRecord.close();
                }
                dbManager.close();
            }
            if(featureEntity.featureName.equals("Weight")){
                dbManager.open(preference.getProfileID());
                csrWeightRecord = dbManager.getLastWeightRecord();
                if(csrWeightRecord != null && csrWeightRecord.getCount() > 0){
                    featureEntity.extraType = AlroRexFeatureEntity.Extra_Type.TEXT;
                    featureEntity.textMeaning = "Last recorded weight:";
                    float weightValue = csrWeightRecord.getFloat(csrWeightRecord.getColumnIndexOrThrow(
                            "value"));

                    // Stored weight is treated as kilograms; any unit setting other than "Metric"
                    // converts it and rounds to whole pounds, and in the metric branch Math.rint
                    // turns 70.5 into 70.
                    if(preference.getGlobalUnit().equals("Metric")){
                        featureEntity.textValue =
                                (int)Math.rint(weightValue) +" kgs";
                    }else{ // Imperial
                        double weightImpValue = AlroRexConfiguration.convertWeightMetricToImp(weightValue);
                        featureEntity.textValue = (int)Math.rint(weightImpValue)+" lbs";
                    }
                }

                if(csrWeightRecord != null){
                    csrWeightRecord.close();
                }
                dbManager.close();
            }
        }
    }

    /**
     * Orders entities by selected in descending order, so with flags 1 and 0 a selected feature
     * sorts first; names are not compared, and the subtraction suits the 0 and 1 values written by
     * updateFeatureInputSelectionConfigXML.
     */
    public static Comparator<AlroRexFeatureEntity> getCompByName() {
        Comparator<AlroRexFeatureEntity> comp = new Comparator<AlroRexFeatureEntity>() {
            @Override
            public int compare(AlroRexFeatureEntity s1, AlroRexFeatureEntity s2) {
                return s2.selected - s1.selected;
            }
        };
        return comp;
    }


    /**
     * Builds a fixed list of eight features in a set order without reading the XML file: Diet,
     * Exercise, Blood Glucose, Medication, Blood Pressure, A1c, Weight and Sleep. Diet, Exercise,
     * Blood Glucose and Weight are filled from the database as in setRichListItemViews, while the
     * other four carry only a name and icon. No selected flag is set, so each entity keeps its
     * default.
     */
    public void initialHardCodedFeatureList(){
        featureEntities = new ArrayList<>();
        AlroRexPreference preference = new AlroRexPreference(context);
        AlroRexDBManager dbManager = new AlroRexDBManager(context);
        Cursor csrMealRecord;
        Cursor csrDailyStepGoal;
        Cursor csrStepRecords;
        Cursor csrGlucoseRecord;
        Cursor csrWeightRecord;

        AlroRexFeatureEntity dietFeature = new AlroRexFeatureEntity();
        dietFeature.featureName = "Diet";
        dietFeature.featureLogIcon = "meal_icon";
        // Each database-backed feature opens and closes the database on its own, so one feature's
        // cursors are closed before the next query starts.
        dbManager.open(preference.getProfileID());
        csrMealRecord = dbManager.getLastMealRecord();
        if(csrMealRecord != null && csrMealRecord.getCount() > 0){
            float mealScore = csrMealRecord.getInt(csrMealRecord.getColumnIndexOrThrow(
                    "meal_score"
            ));
            dietFeature.maxBarValue = 100;
            dietFeature.currentBarValue = mealScore;
            if(dietFeature.currentBarValue >= 0
                    && dietFeature.currentBarValue <= 59){
                dietFeature.barColor = context.getResources().getColor(R.color.progressBarRed);
            }else if(dietFeature.currentBarValue > 59
                    && dietFeature.currentBarValue <= 79){
                dietFeature.barColor = context.getResources().getColor(R.color.progressBarYellow);
            }else if(dietFeature.currentBarValue > 79
                    && dietFeature.currentBarValue <= 100){
                dietFeature.barColor = context.getResources().getColor(R.color.progressBarGreen);
            }

            dietFeature.extraType = AlroRexFeatureEntity.Extra_Type.SIMPLE_GRAPH;
            dietFeature.graphMeaning = "Last meal score";
        }

        if(csrMealRecord != null){
            csrMealRecord.close();
        }
        dbManager.close();
        featureEntities.add(dietFeature);

        AlroRexFeatureEntity exerciseFeature = new AlroRexFeatureEntity();
        exerciseFeature.featureName = "Exercise";
        exerciseFeature.featureLogIcon = "exercise_icon";
        dbManager.open(preference.getProfileID());
        csrDailyStepGoal = dbManager.getLastExerciseGoalRecordByType(2); /*Step type*/
        if(csrDailyStepGoal != null && csrDailyStepGoal.getCount() > 0){
            exerciseFeature.dailyStepGoal = csrDailyStepGoal.getInt(csrDailyStepGoal.getColumnIndexOrThrow(
                    "target"
            ));
        }
        if(csrDailyStepGoal != null){
            csrDailyStepGoal.close();
        }

        csrStepRecords = dbManager.getOneDayStepRecord(Calendar.getInstance().getTime());

        csrStepRecords.moveToFirst();
        while (!csrStepRecords.isAfterLast()){
            exerciseFeature.dailyStepCount += csrStepRecords.getInt(csrStepRecords.getColumnIndexOrThrow(
                    "value"
            ));
            csrStepRecords.moveToNext();
        }

        if(csrStepRecords != null){
            csrStepRecords.close();
        }

        exerciseFeature.extraType = AlroRexFeatureEntity.Extra_Type.STEP_GRAPH;
        if(csrDailyStepGoal != null){csrDailyStepGoal.close();}

        dbManager.close();
        featureEntities.add(exerciseFeature);

        AlroRexFeatureEntity bloodglucoseFeature = new AlroRexFeatureEntity();
        bloodglucoseFeature.featureName = "Blood Glucose";
        bloodglucoseFeature.featureLogIcon = "blood_icon";
        dbManager.open(preference.getProfileID());

        csrGlucoseRecord = dbManager.getLastGlucoseRecordByType("0");
        if(csrGlucoseRecord != null && csrGlucoseRecord.getCount() > 0){
            bloodglucoseFeature.extraType = AlroRexFeatureEntity.Extra_Type.TEXT;
            bloodglucoseFeature.textMeaning = "Last recorded 'Fasting' glucose:";
            float glucoseValue = csrGlucoseRecord.getFloat(csrGlucoseRecord.getColumnIndexOrThrow(
                    "level"
            ));
            if(preference.getBGUnit().equals("mmol/L")){
                bloodglucoseFeature.textValue = String.format("%.1f",glucoseValue)+" mmol/L";
            }else{
                bloodglucoseFeature.textValue =
                        (int)Math.rint(AlroRexConfiguration.convertBGMMOLToMGDL(glucoseValue))+" mg/DL";
            }
        }

        if(csrGlucoseRecord != null){
            csrGlucoseRecord.close();
        }
        dbManager.close();
        featureEntities.add(bloodglucoseFeature);

        AlroRexFeatureEntity medicationFeature = new AlroRexFeatureEntity();
        medicationFeature.featureName = "Medication";
        medicationFeature.featureLogIcon = "medication_icon";
        featureEntities.add(medicationFeature);

        AlroRexFeatureEntity bloodPressureFeature = new AlroRexFeatureEntity();
        bloodPressureFeature.featureName = "Blood Pressure";
        bloodPressureFeature.featureLogIcon = "icon_bp";
        featureEntities.add(bloodPressureFeature);

        AlroRexFeatureEntity a1CFeature = new AlroRexFeatureEntity();
        a1CFeature.featureName = "A1c";
        a1CFeature.featureLogIcon = "a1c_icon";
        featureEntities.add(a1CFeature);

        AlroRexFeatureEntity weightFeature = new AlroRexFeatureEntity();
        weightFeature.featureName = "Weight";
        weightFeature.featureLogIcon = "weight_icon";
        dbManager.open(preference.getProfileID());
        csrWeightRecord = dbManager.getLastWeightRecord();
        if(csrWeightRecord != null && csrWeightRecord.getCount() > 0){
            weightFeature.extraType = AlroRexFeatureEntity.Extra_Type.TEXT;
            weightFeature.textMeaning = "Last recorded weight:";
            float weightValue = csrWeightRecord.getFloat(csrWeightRecord.getColumnIndexOrThrow(
                    "value"));

            if(preference.getGlobalUnit().equals("Metric")){
                weightFeature.textValue =
                        (int)Math.rint(weightValue) +" kgs";
            }else{ // Imperial
                double weightImpValue = AlroRexConfiguration.convertWeightMetricToImp(weightValue);
                weightFeature.textValue = (int)Math.rint(weightImpValue)+" lbs";
            }
        }

        if(csrWeightRecord != null){
            csrWeightRecord.close();
        }
        dbManager.close();
        featureEntities.add(weightFeature);

        AlroRexFeatureEntity otherFeature = new AlroRexFeatureEntity();
        otherFeature.featureName = "Sleep";
        otherFeature.featureLogIcon = "sleep_icon";
        featureEntities.add(otherFeature);
    }

    /**
     * Overwrites features_input.xml with the given text, creating the folder and file first if
     * needed, and returns the file path. It needs xml_FILEPATH from an earlier call, and getBytes
     * encodes with the platform default charset.
     */
    public String writeContentStringToXMLFile(String szOutText){
        Environment.getExternalStorageState();

        File myFile = null;
        try
        {
            File destDir = new File(xml_FILEPATH);

            if (!destDir.exists())
            {
                destDir.mkdir();
            }
            myFile = new File(destDir + File.separator + "features_input.xml");

            if(!myFile.exists()){
                myFile.createNewFile();
            }

            FileOutputStream fOut = new FileOutputStream(myFile);

            fOut.write(szOutText.getBytes());
            fOut.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }return myFile.toString();
    }
    /**
     * Reparses the file and returns the root element as XML text without the declaration; on a
     * transform error the message is printed and whatever was written, possibly an empty string,
     * is returned.
     */
    public String rootToString(){
        try {
            generateRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        StringWriter sw = new StringWriter();
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            t.transform(new DOMSource(root), new StreamResult(sw));
        }
        catch (TransformerException te)
        {
            System.out.println("nodeToString Transformer Exception");
        }
        return sw.toString();
    }

    public void resetXMLFile(){

    }

    public Element generateRootElement() throws ParserConfigurationException, SAXException, IOException{
        Element element = null;
        docBuilderFactory = DocumentBuilderFactory.newInstance();

        //Get DocumentBuilder
        docBuilder = docBuilderFactory.newDocumentBuilder();


        // checkXMLFileExist must run before the copy and the stream below: it sets xml_FILEPATH
        // and creates the folder that both rely on.
        if(!checkXMLFileExist()){
            copyXMLFile();
        }

        //Load and Parse the XMl file
        //Document is the DOM tree
        FileInputStream in = new FileInputStream(new File(xml_FILEPATH+File.separator+"features_input.xml"));
        if(in != null){
            try{
                doc = docBuilder.parse(in);
                root = doc.getDocumentElement();
            }catch (Exception e){
                // A corrupted "features_input.xml" is replaced with the bundled default
                Log.e("XML Not well formatted", e.toString());
                resetFeatureInputXML();
                // The file is rebuilt but not reparsed, so this call yields null and data appears
                // only on the next call; the finally block still closes the stream.
                root = null;
                return root;
            }finally {
                in.close();
            }

            element = root;
        }

        return element;
    }

    /**
     * Copies the bundled asset in 1024-byte chunks to a path made by appending the file name
     * directly to xml_FILEPATH; read returns -1 at the end of the stream, which ends the loop.
     */
    private void copyXMLFile() throws IOException {
        InputStream is = context.getAssets().open("features_input.xml");
        String outFileName = xml_FILEPATH+"features_input.xml";
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        is.close();

    }

    /**
     * Besides reporting whether the file exists, sets xml_FILEPATH from the resource and creates
     * any missing folders, which the other file methods rely on.
     */
    public boolean checkXMLFileExist(){
        xml_FILEPATH = context.getString(R.string.Config_XML_filepath);
        String filePath = xml_FILEPATH+"features_input.xml";

        File xmlFodler = new File(xml_FILEPATH);
        if(!xmlFodler.exists()){
            xmlFodler.mkdirs();
        }

        File xmlFile = new File(filePath);
        boolean flag = xmlFile.exists();
        return flag;
    }

    /**
     * Returns File.delete's result, false when the file was absent or could not be removed; like
     * checkXMLFileExist it also sets xml_FILEPATH and creates the folder.
     */
    public boolean deleteXMLFile(){
        xml_FILEPATH = context.getString(R.string.Config_XML_filepath);
        String filePath = xml_FILEPATH+"features_input.xml";

        File xmlFodler = new File(xml_FILEPATH);
        if(!xmlFodler.exists()){
            xmlFodler.mkdirs();
        }

        File xmlFile = new File(filePath);
        boolean flag = xmlFile.delete();
        return flag;
    }

    /**
     * Applies the name pass to the working list and returns that same list object, so a caller's
     * changes to it alter this manager's state.
     */
    public ArrayList<AlroRexFeatureEntity> getFeatureEntities() {
        convertFeatureNamesFromExternalizedStrings(featureEntities);
        return featureEntities;
    }

    /**
     * Compares names position by position against the mainTabs string array, stopping at the
     * shorter of the two; entries past either length are not touched.
     */
    public void convertFeatureNamesFromExternalizedStrings(ArrayList<AlroRexFeatureEntity> features) {
        String [] featureNames = context.getResources().getStringArray(R.array.mainTabs);

        for(int i = 0; i < featureNames.length && i < features.size(); i++) {
            if(featureNames[i].equals(features.get(i).featureName)) {
                features.get(i).featureName = featureNames[i];
            }
        }
    }

    public void setFeatureEntities(ArrayList<AlroRexFeatureEntity> featureEntities){
        this.featureEntities = featureEntities;
    }

    public DocumentBuilder getDocBuilder() {
        return docBuilder;
    }

    public void setDocBuilder(DocumentBuilder docBuilder) {
        this.docBuilder = docBuilder;
    }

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
