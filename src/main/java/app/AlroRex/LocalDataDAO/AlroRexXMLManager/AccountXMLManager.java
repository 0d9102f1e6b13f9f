/*
 * Keeps the signed-in account in the local gg_account.xml file: the constructor creates the file
 * with an empty LoginInfo element when it is missing, updateAccountXMLFile deletes and rebuilds it
 * before writing the account fields, and generatePatientAccountFromXMLFile parses it back into an
 * AccountEntity. Every read or write goes through the inherited doc and root, which
 * obtainRootElement refreshes from disk, so each public method re-parses the file before touching
 * it. Eight fields are written, but only LoginType, Email, UserID and Password are read back.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.util.Xml;

import app.AlroRex.LocalDataDAO.Entities.AccountEntity;

import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class handles all tasks regarding gg_account.XML file.
 */
public class AccountXMLManager extends XMLManager{

    /**
     * Replaced by a fresh AccountEntity on every generatePatientAccountFromXMLFile call; the
     * method returns this same instance.
     */
    private AccountEntity accountEntity;

    private static final String accountFileName = "gg_account.xml";

    /**
     * init must run first, because the inherited folderExists flag and checkIfExist are read right
     * after it for this file name.
     */
    public AccountXMLManager() {
        super.init(accountFileName);

        // An existing file is left untouched here; only a missing file gets the initial content.
        if (folderExists) {
            if (!checkIfExist()) {
                String initContent = generateInitAccountXml();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * This will create local XML file named gg_account.xml
     */
    private void createInitAccountXML() {
        // When the folder is missing, nothing is written and the method returns silently.
        if (folderExists) {
            if (!checkIfExist()) {
                String initContent = generateInitAccountXml();
                writeContentStringToXMLFile(initContent);
            } else {
                // Unlike the constructor, an existing file is deleted and replaced, so any account
                // data stored in it is discarded.
                deleteXMLFile();
                String initContent = generateInitAccountXml();
                writeContentStringToXMLFile(initContent);
            }
        }
    }

    /**
     * Recreates gg_account.xml and writes the given account's information into it.
     * @param account account data to be stored
     * @return always true
     */
    public boolean updateAccountXMLFile(AccountEntity account) throws IOException, ParserConfigurationException, SAXException {
        // The order matters: the file is removed and recreated from initial content first, and
        // only then is obtainRootElement called, so doc and root describe the fresh file and no
        // earlier field value can survive.
        deleteXMLFile();
        createInitAccountXML();
        obtainRootElement();

        // If parsing produced no doc or root, nothing is written and the method still returns
        // true.
        if (doc != null && root != null) {
            // All six blocks below test this one list; when it is empty, each field becomes a new
            // child element appended directly under root.
            NodeList profileElements= root.getElementsByTagName("LoginInfo");
            Element userLogInType;
            Element accountID;
            Element deviceType;
            Element appIDElement;
            Element languageElement;

            // if no LoginInfo element is found below the root, create new elements,
            // otherwise overwrite the found one.
            // user login type
            if(profileElements.getLength()==0){
                userLogInType = doc.createElement("LoginType");
                // String concatenation turns the value into text; for example, a loginType of 2 is
                // stored as "2", which generatePatientAccountFromXMLFile later turns back into a
                // number with Integer.parseInt.
                userLogInType.setTextContent("" + account.loginType);
                root.appendChild(userLogInType);
            }else {
                userLogInType = (Element) profileElements.item(0);
                userLogInType.setTextContent("" + account.loginType);
            }

            // user id
            if(profileElements.getLength()==0){
                accountID= doc.createElement("UserID");
                accountID.setTextContent("" + account.userID);
                root.appendChild(accountID);
            }else {
                accountID = (Element) profileElements.item(0);
                accountID.setTextContent("" + account.userID);
            }

            // device type
            if(profileElements.getLength()==0){
                deviceType = doc.createElement("DeviceType");
                deviceType.setTextContent("" + account.deviceType);
                root.appendChild(deviceType);
            }else {
                deviceType = (Element) profileElements.item(0);
                deviceType.setTextContent("" + account.deviceType);
            }

            // registration ID
            if(profileElements.getLength()==0){
                Element accountRegistrationID = doc.createElement("RegistrationID");
                // registrationID is set as-is, with no concatenation, unlike the other fields.
                accountRegistrationID.setTextContent(account.registrationID);
                root.appendChild(accountRegistrationID);
            }else {
                Element accountRegistrationID= (Element) profileElements.item(0);
                accountRegistrationID.setTextContent(account.registrationID);
            }

            // app ID
            if(profileElements.getLength()==0){
                appIDElement = doc.createElement("AppID");
                appIDElement.setTextContent("" + account.appID);
                root.appendChild(appIDElement);
            }else {
                appIDElement = (Element) profileElements.item(0);
                appIDElement.setTextContent("" + account.appID);
            }

            // language
            if(profileElements.getLength()==0){
                languageElement = doc.createElement("Language");
                languageElement.setTextContent("" + account.language);
                root.appendChild(languageElement);
            }else {
                languageElement = (Element) profileElements.item(0);
                languageElement.setTextContent("" + account.language);
            }

            // Email and Password each search for their own tag, so an element of that name is
            // overwritten if it exists rather than added a second time.
            profileElements= root.getElementsByTagName("Email");
            Element userEmail;
            if(profileElements.getLength()==0){
                userEmail = doc.createElement("Email");
                userEmail.setTextContent(account.Email);
                root.appendChild(userEmail);
            }else {
                userEmail = (Element) profileElements.item(0);
                userEmail.setTextContent(account.Email);
            }

            profileElements= root.getElementsByTagName("Password");
            Element userPassword;
            if(profileElements.getLength()==0){
                userPassword = doc.createElement("Password");
                userPassword.setTextContent(account.password);
                root.appendChild(userPassword);
            }else {
                userPassword = (Element) profileElements.item(0);
                userPassword.setTextContent(account.password);
            }

            // The whole root is serialized and written back, replacing the file's entire content.
            String xmlFileContent = nodeToString(root);
            writeContentStringToXMLFile(xmlFileContent);
        }//end if
        return true;
    }

    /**
     * This method is used to generate a initial XML file including all necessary Nodes for the XML
     * file in its initialization case/status;
     * @return String type content that can be written into local XML file named gg_account.xml
     */
    private String generateInitAccountXml() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Emits an XML declaration with UTF-8 encoding and standalone set to yes, before the
            // single empty LoginInfo element.
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "LoginInfo");
            serializer.endTag("", "LoginInfo");

            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Serializer errors are rethrown unchecked, so callers need no checked-exception
            // handling.
            throw new RuntimeException(e);
        }
    }

    /**
     * Parse and read local account XML file
     * This method to read all node information from local account XML file name "gg_account.xml"
     * @return AccountEntity type data, which has all informaiton from local gg_account.XML file
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public AccountEntity generatePatientAccountFromXMLFile(Context context) throws ParserConfigurationException, SAXException, IOException {
        // The file is parsed again on each call, so values written by updateAccountXMLFile show up
        // right away.
        obtainRootElement();
        accountEntity = new AccountEntity(context);

        if (root != null) {
            NodeList userLogInTypes = root.getElementsByTagName("LoginType");
            // Each field is copied only when its tag occurs exactly once; a missing or duplicated
            // tag leaves the AccountEntity's default value.
            if(userLogInTypes.getLength()==1){
                // Integer.parseInt throws NumberFormatException if the text is not an integer, for
                // example when it is empty.
                accountEntity.loginType = Integer.parseInt(userLogInTypes.item(0).getTextContent());
            }

            NodeList emailNodes = root.getElementsByTagName("Email");
            if(emailNodes.getLength()==1){
                accountEntity.Email =emailNodes.item(0).getTextContent();
            }

            NodeList userIDs = root.getElementsByTagName("UserID");
            if(userIDs.getLength()==1){
                accountEntity.userID =userIDs.item(0).getTextContent();
            }

            NodeList passwordNodes = root.getElementsByTagName("Password");
            if(passwordNodes.getLength()==1){
                accountEntity.password =passwordNodes.item(0).getTextContent();
            }
        }

        // Returned even when root is null, in which case it holds only the values set by its
        // constructor.
        return accountEntity;
    }
}
