/*
 * Keeps the user's profile in one XML file under a Profile root. The constructor makes sure the
 * file exists. updateProfileXMLFile writes a whole ProfileEntity to the file, and
 * generateProfileFromXMLFile reads the file back into a new ProfileEntity. When the folder exists,
 * each update first resets the file to an empty Profile document, so the file is rebuilt rather
 * than patched. The entity last read is kept in a field, and setLanguage writes a changed language
 * back through the same update path, so a profile must be read before setLanguage has any effect
 * on disk.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.util.Xml;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ProfileEntity;

import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/***********************************************************************************************
 * <br>  This class is used to provide basic functions for handling the local user profile xml files.
 * <br>  Here are basic functions:
 * <br>  1. Create user profile files.
 * <br>  2. Update user profile information in the local profile xml files.
 * <br>  3. Read user profile information from profile xml files.
 **********************************************************************************************/

public class ProfileXMLManager extends XMLManager {

    /**
     * File name handed to init; every read and write of this class goes to this one file.
     */
    private static final String profileFileName = "gg_profile.xml";
    private static final String TAG = "PXMLM";
    /**
     * Entity built by the last generateProfileFromXMLFile call. It stays null until then, and
     * while it is null setLanguage only changes the cached value.
     */
    private ProfileEntity profileEntity;
    /**
     * Cached language code returned by getLanguage, starting at 0. It changes only in setLanguage
     * and in updateProfileXMLFile when a Language element is appended; reading the file does not
     * touch it.
     */
    private int language = 0;

    public ProfileXMLManager()
    {
        // init must run first, since checkIfExist and the write act on the file it names.
        super.init(profileFileName);
        // An existing file is kept as it is; only a missing one gets an empty Profile document.
        // Unlike createInitProfileXMLFile, this path does not check folderExists first.
        if(!checkIfExist()){
            //Create initial gg_profile.xml file.
            String initContent = generateInitProfileXml();
            writeContentStringToXMLFile(initContent);
        }
    }

    /**
     * Create initial profile xml file, replacing an existing one.
     */
    public void createInitProfileXMLFile()
    {
        // When the folder is missing, nothing is done and any old content stays in place.
        if (folderExists) {
            if (!checkIfExist()) {
                //Create initial gg_profile.xml file.
                String initContent = generateInitProfileXml();
                writeContentStringToXMLFile(initContent);
            } else {
                // Both branches end with the same empty Profile document; an existing file is
                // deleted first, so old content is discarded rather than merged.
                deleteXMLFile();
                String initContent = generateInitProfileXml();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     *  Update profile xml file.
     * @param profile
     * @return true if success.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    public boolean updateProfileXMLFile(ProfileEntity profile) throws IOException, ParserConfigurationException, SAXException {
        // Because the file is reset first, the root read next is empty, so every presence check
        // below finds zero elements and each field of profile is written. Values already on disk
        // are not kept: a stored FirstName of "Ann" becomes "Bea" when profile.firstName is "Bea".
        createInitProfileXMLFile();
        obtainRootElement();
        // If the document or root could not be obtained, nothing is written, yet the method still
        // reports true.
        if(doc==null||root==null)
            return true;

        //userID
        NodeList userIDElements = root.getElementsByTagName("UserID");
        // The zero-count guard stops a second element with the same tag from being added, which
        // matters because the reader ignores any tag that appears more than once.
        if(userIDElements.getLength()==0){
            Element userID = doc.createElement("UserID");
            userID.setTextContent(profile.userID);
            root.appendChild(userID);
        }

        //user specific id
        NodeList userSpecificIDElements = root.getElementsByTagName("SponsorUID");
        if(userSpecificIDElements.getLength()==0){
            Element userSpecificIDElement = doc.createElement("SponsorUID");
            userSpecificIDElement.setTextContent(profile.userSpecificID);
            root.appendChild(userSpecificIDElement);
        }

        //access code
        NodeList organizationElements = root.getElementsByTagName("AccessCode");
        if (organizationElements.getLength() == 0) {
            Element organizationCode = doc.createElement("AccessCode");
            organizationCode.setTextContent(profile.accessCode);
            root.appendChild(organizationCode);
        }

        //last name
        NodeList lastNameElements = root.getElementsByTagName("LastName");
        if (lastNameElements.getLength()==0) {
            Element lastName = doc.createElement("LastName");
            lastName.setTextContent(profile.lastName);
            root.appendChild(lastName);
        }

        //first name
        NodeList firstNameElements = root.getElementsByTagName("FirstName");
        if (firstNameElements.getLength()==0) {
            Element firstName = doc.createElement("FirstName");
            firstName.setTextContent(profile.firstName);
            root.appendChild(firstName);
        }

        NodeList languageElements = root.getElementsByTagName("Language");
        if(languageElements.getLength()==0){
            // Only here does the cached language follow the profile being written.
            language=profile.language;
            Element languageElement = doc.createElement("Language");
            // Numbers are turned into text by string concatenation: language 2 becomes "2" and BMI
            // 24.5f becomes "24.5". The reader parses these same strings back.
            languageElement.setTextContent(""+profile.language);
            root.appendChild(languageElement);
        }

        NodeList BMIElements = root.getElementsByTagName("BMI");
        if(BMIElements.getLength()==0){
            Element bmiElement = doc.createElement("BMI");
            bmiElement.setTextContent(""+profile.BMI);
            root.appendChild(bmiElement);
        }

        NodeList waistSizeElements = root.getElementsByTagName("WaistSize");
        if(waistSizeElements.getLength()==0){
            Element waistSizeElement = doc.createElement("WaistSize");
            waistSizeElement.setTextContent(""+profile.waistSize);
            root.appendChild(waistSizeElement);
        }

        //user gender
        NodeList userGenderElements = root.getElementsByTagName("Gender");
        if(userGenderElements.getLength()==0){
            Element userGender = doc.createElement("Gender");
            userGender.setTextContent(profile.gender);
            root.appendChild(userGender);
        }

        NodeList weeklyStepCountsElements = root.getElementsByTagName("WeeklyStep");
        if (weeklyStepCountsElements.getLength() == 0) {
            Element lightMinutes = doc.createElement("WeeklyStep");
            lightMinutes.setTextContent(""+ profile.weeklyStepCounts);
            root.appendChild(lightMinutes);
        }

        NodeList moderateVigorousMinuteElements = root.getElementsByTagName("ModerateVigorousMinutes");
        if (moderateVigorousMinuteElements.getLength() == 0) {
            Element moderateVigorousMinuteElement = doc.createElement("ModerateVigorousMinutes");
            moderateVigorousMinuteElement.setTextContent(""+ profile.moderateAndVigorousMinutes);
            root.appendChild(moderateVigorousMinuteElement);
        }

        NodeList userYearElements = root.getElementsByTagName("DOB");
        if(userYearElements.getLength()==0){
            Element userYear = doc.createElement("DOB");
            // Only the year of birth is stored, as integer text such as "1980", which the reader
            // parses with Integer.parseInt.
            userYear.setTextContent(""+ profile.DOBYear);
            root.appendChild(userYear);
        }

        NodeList userHeightElements = root.getElementsByTagName("Height");
        if(userHeightElements.getLength()==0){
            Element userHeight = doc.createElement("Height");
            userHeight.setTextContent(""+ profile.height);
            root.appendChild(userHeight);
        }

        NodeList userWeightElements = root.getElementsByTagName("Weight");
        if(userWeightElements.getLength()==0){
            Element userWeight = doc.createElement("Weight");
            userWeight.setTextContent(""+ profile.weight);
            root.appendChild(userWeight);
        }

        NodeList userA1CElements = root.getElementsByTagName("A1C");
        if(userA1CElements.getLength()==0){
            Element userA1C = doc.createElement("A1C");
            userA1C.setTextContent(""+ profile.A1C);
            root.appendChild(userA1C);
        }

        NodeList MeasureUnit = root.getElementsByTagName("MeasureUnit");
        if(MeasureUnit.getLength()==0){
            Element measureUnit = doc.createElement("MeasureUnit");
            measureUnit.setTextContent(profile.measureUnit);
            root.appendChild(measureUnit);
        }

        NodeList bgUnits = root.getElementsByTagName("BGUnit");
        if(bgUnits.getLength()==0){
            Element bgUnit = doc.createElement("BGUnit");
            bgUnit.setTextContent(profile.bgUnit);
            root.appendChild(bgUnit);
        }

        NodeList raceNodeLists = root.getElementsByTagName("Ethnicity");
        if(raceNodeLists.getLength()==0){
            Element raceElement = doc.createElement("Ethnicity");
            // Ethnicity is stored as a number and read back with Integer.parseInt, so it must stay
            // numeric text.
            raceElement.setTextContent(""+profile.ethnicity);
            root.appendChild(raceElement);
        }

        NodeList caloriesDistributionNodeList = root.getElementsByTagName("CaloriesDistribution");
        if(caloriesDistributionNodeList.getLength()==0){
            Element caloriesDistribution = doc.createElement("CaloriesDistribution");
            caloriesDistribution.setTextContent(profile.caloriesDistribution);
            root.appendChild(caloriesDistribution);
        }

        NodeList medicalConditionNodeList = root.getElementsByTagName("Conditions");
        if(medicalConditionNodeList.getLength()==0){
            // Conditions is a container element. Each entry of profile.medicationConditions
            // becomes its own Condition child, in list order: [3, 7] gives two children, "3" then
            // "7". An empty list leaves an empty Conditions element.
            Element medicalConditionsElement = doc.createElement("Conditions");
            for(Integer integer: profile.medicationConditions)
            {
                Element medicalConditionElement = doc.createElement("Condition");
                medicalConditionElement.setTextContent(""+integer.intValue());
                medicalConditionsElement.appendChild(medicalConditionElement);
            }
            root.appendChild(medicalConditionsElement);
        }

        NodeList registrationTimes = root.getElementsByTagName("RegistrationTime");
        if(registrationTimes.getLength()==0){
            Element recordedTime = doc.createElement("RegistrationTime");
            // The date is formatted with the shared UTC formatter so that parseUTCString in the
            // reader can turn it back into a date.
            recordedTime.setTextContent(AlroRexConfiguration.formateUTCDate(profile.registrationDate));
            root.appendChild(recordedTime);
        }

        // The whole root, not only the elements added above, is serialized and handed to the
        // write.
        String xmlFileContent = nodeToString(root);
        writeContentStringToXMLFile(xmlFileContent);
        return true;
    }

    /**
     * This method is used to generate an initial xml file.
     * @return the string of the xml string.
     */
    public String generateInitProfileXml()
    {
        // Builds the document in memory only: an XML declaration marked standalone, followed by an
        // empty Profile element. Any serializer failure surfaces as an unchecked RuntimeException.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Profile");
            serializer.endTag("", "Profile");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Use this function to get user profile information from local xml file.
     * @return the profile read from the file.
     */
    public ProfileEntity generateProfileFromXMLFile() throws ParserConfigurationException, SAXException, IOException, DOMException, ParseException {

        obtainRootElement();
        // A new entity is created on each call and stored in the field, replacing any earlier one.
        // If there is no root, the entity is returned with its default values.
        profileEntity = new ProfileEntity();
        if(root==null)
            return profileEntity;

        //userID
        NodeList userIDs = root.getElementsByTagName("UserID");
        // Each field is copied only when exactly one element with that tag exists; a missing or
        // duplicated tag leaves the entity's default. getElementsByTagName searches all
        // descendants, not only direct children.
        if(userIDs.getLength() == 1)
            profileEntity.userID = userIDs.item(0).getTextContent();


        NodeList userSpecificIDs = root.getElementsByTagName("SponsorUID");
        if(userSpecificIDs.getLength()==1)
            profileEntity.userSpecificID=userSpecificIDs.item(0).getTextContent();

        //gender
        NodeList genders = root.getElementsByTagName("Gender");
        if(genders.getLength()==1)
        {
            profileEntity.gender = genders.item(0).getTextContent();
        }

        NodeList lightMinutes = root.getElementsByTagName("WeeklyStep");
        if (lightMinutes.getLength() == 1)
            profileEntity.weeklyStepCounts = Integer.parseInt(lightMinutes.item(0).getTextContent());

        NodeList moderateVigorousMinutes = root.getElementsByTagName("ModerateVigorousMinutes");
        if (moderateVigorousMinutes.getLength() == 1)
            profileEntity.moderateAndVigorousMinutes = Integer.parseInt(moderateVigorousMinutes.item(0).getTextContent());

        NodeList dobs = root.getElementsByTagName("DOB");
        if(dobs.getLength()==1)
        {
            profileEntity.DOBYear = Integer.parseInt(dobs.item(0).getTextContent());
        }

        NodeList heights = root.getElementsByTagName("Height");
        if(heights.getLength() == 1)
            profileEntity.height = Float.parseFloat(heights.item(0).getTextContent());

        NodeList weights = root.getElementsByTagName("Weight");
        if(weights.getLength()==1)
            profileEntity.weight = Float.parseFloat(weights.item(0).getTextContent());

        NodeList a1cs = root.getElementsByTagName("A1C");
        if(a1cs.getLength()==1)
            profileEntity.A1C = Float.parseFloat(a1cs.item(0).getTextContent());


        NodeList registrationTime = root.getElementsByTagName("RegistrationTime");
        if(registrationTime.getLength()==1)
            profileEntity.registrationDate = AlroRexConfiguration.parseUTCString(registrationTime.item(0).getTextContent());

        //access code
        NodeList accessCodes = root.getElementsByTagName("AccessCode");//get access code from using node name.
        if (accessCodes.getLength()==1){
            profileEntity.accessCode = accessCodes.item(0).getTextContent();
        }

        //first name
        NodeList firstNames = root.getElementsByTagName("FirstName");
        if(firstNames.getLength()==1){
            profileEntity.firstName = firstNames.item(0).getTextContent();
        }

        //last name
        NodeList lastNames = root.getElementsByTagName("LastName");
        if(lastNames.getLength()==1){
            profileEntity.lastName = lastNames.item(0).getTextContent();
        }

        NodeList languageElements = root.getElementsByTagName("Language");
        if(languageElements.getLength()==1){
            // The language read here goes into the entity only; the cached field returned by
            // getLanguage is left unchanged.
            profileEntity.language = Integer.parseInt(languageElements.item(0).getTextContent());
        }

        NodeList bmis = root.getElementsByTagName("BMI");
        if(bmis.getLength()==1){
            profileEntity.BMI = Float.parseFloat(bmis.item(0).getTextContent());
        }

        NodeList waistSizes = root.getElementsByTagName("WaistSize");
        if(waistSizes.getLength()==1){
            profileEntity.waistSize = Float.parseFloat(waistSizes.item(0).getTextContent());
        }

        NodeList measureUnits = root.getElementsByTagName("MeasureUnit");
        if(measureUnits.getLength()==1){
            profileEntity.measureUnit = measureUnits.item(0).getTextContent();
        }

        NodeList bgUnits = root.getElementsByTagName("BGUnit");
        if(bgUnits.getLength()==1){
            profileEntity.bgUnit = bgUnits.item(0).getTextContent();
        }

        NodeList raceNodeList = root.getElementsByTagName("Ethnicity");
        if(raceNodeList.getLength()==1){
            profileEntity.ethnicity=Integer.parseInt(raceNodeList.item(0).getTextContent());
        }


        NodeList medicalConditionNodesList = root.getElementsByTagName("Conditions");
        if(medicalConditionNodesList.getLength()==1){
            // The Condition children are read in document order and added to the entity's list, so
            // the order written by updateProfileXMLFile is kept. Each child must hold integer
            // text.
            Element medicationConditions = (Element) medicalConditionNodesList.item(0);
            NodeList medicalConditionList = medicationConditions.getElementsByTagName("Condition");
            for(int i =0;i<medicalConditionList.getLength(); i++){
                Element medicalConditionElement = (Element) medicalConditionList.item(i);
                profileEntity.medicationConditions.add(Integer.parseInt(medicalConditionElement.getTextContent()));
            }
        }

        NodeList caloriesDistributionList = root.getElementsByTagName("CaloriesDistribution");
        if(caloriesDistributionList.getLength()==1)
            profileEntity.caloriesDistribution = caloriesDistributionList.item(0).getTextContent();

        // The returned object is the same one held in the field, so a later setLanguage also
        // changes what the caller holds.
        return profileEntity;
    }

    /**
     * Returns the cached value, not what the file currently holds.
     */
    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
        // The file is rewritten only when a profile has been read and its language really differs.
        // With a loaded language of 0, setLanguage(1) rewrites the file with Language "1"; a
        // second setLanguage(1) writes nothing.
        if(profileEntity!=null&&profileEntity.language!=language){
            profileEntity.language = language;
            try {
                // The full entity is written back, so every other field is rewritten from the copy
                // read earlier. Failures are printed and swallowed, leaving the field and the
                // entity updated even if the file is not.
                updateProfileXMLFile(profileEntity);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
        }
    }
}
