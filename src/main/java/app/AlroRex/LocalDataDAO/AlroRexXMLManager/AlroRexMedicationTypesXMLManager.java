/*
 * Builds the medication choices shown to the user, grouped as CUSTOM, MEDICINE and INSULIN. The
 * groups are filled from the bundled medicine.xml asset and from the current profile's user
 * medication rows in the local database. generateRootElement parses the asset into the root field.
 * generateMedicineGroupsFromXMLFile then depends on that root: it sorts asset entries into
 * MEDICINE or INSULIN by ID prefix and puts every database row into CUSTOM. The group entities and
 * the result list are fields that are rebuilt on each successful call.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.AlroRex.LocalDataDAO.Entities.MedicationEntity;
import app.AlroRex.LocalDataDAO.Entities.RecordMedicationGroupEntity;
import app.AlroRex.LocalDataDAO.AlroRexDBManager;
import app.AlroRex.Main.AlroRexPreference;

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

public class AlroRexMedicationTypesXMLManager
{
    private final String TAG = "GGMTXMLM";
    private final static String medicineFileName = "medicine.xml";
    private Context context = null;
    private Element root = null;

    private DocumentBuilderFactory docBuilderFactory = null;
    private DocumentBuilder docBuilder = null;
    private Document doc = null;

    private RecordMedicationGroupEntity medicationGroupEntity;
    private RecordMedicationGroupEntity customGroupEntity;
    private RecordMedicationGroupEntity insulinGroupEntity;
    private ArrayList<RecordMedicationGroupEntity> medicationGroupEntities;

    private AlroRexPreference preference;
    private AlroRexDBManager dbManager;

    /**
     * The preference and DB manager are built once from the context and reused by every later
     * call, so the profile ID is read again on each call.
     */
    public AlroRexMedicationTypesXMLManager(Context _context)
    {
        this.context = _context;
        this.preference = new AlroRexPreference(this.context);
        this.dbManager = new AlroRexDBManager(this.context);
    }

    /**
     * Re-parses the asset on each call and stores both doc and root. A parse failure is logged and
     * returns null, while a missing asset makes open throw an IOException to the caller.
     */
    public Element generateRootElement() throws ParserConfigurationException, SAXException, IOException
    {
        docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilder = docBuilderFactory.newDocumentBuilder();

        InputStream is = this.context.getAssets().open(medicineFileName);
        if(is != null)
        {
            try
            {
                // Malformed XML is caught here rather than thrown, so callers see only a null
                // root. The finally block closes the stream on both paths.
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
     * Returns the groups with their medications. If the asset cannot be parsed, the field is
     * returned unchanged, which is null on a fresh instance.
     */
    public ArrayList<RecordMedicationGroupEntity> generateMedicineGroupsFromXMLFile() throws ParserConfigurationException, SAXException, IOException
    {
        // Must run first, because everything below reads the root field it sets.
        this.generateRootElement();

        if(root != null)
        {
            boolean userMedExists = false;

            // A new list is made on each call so repeated calls do not pile up groups. The add
            // order fixes the result order as CUSTOM, MEDICINE, INSULIN.
            this.medicationGroupEntities = new ArrayList<>();
            this.customGroupEntity = new RecordMedicationGroupEntity();
            this.customGroupEntity.medicationGroupName = "CUSTOM";
            this.medicationGroupEntities.add(this.customGroupEntity);

            this.medicationGroupEntity = new RecordMedicationGroupEntity();
            this.medicationGroupEntity.medicationGroupName = "MEDICINE";
            this.medicationGroupEntities.add(this.medicationGroupEntity);

            this.insulinGroupEntity = new RecordMedicationGroupEntity();
            this.insulinGroupEntity.medicationGroupName = "INSULIN";
            this.medicationGroupEntities.add(this.insulinGroupEntity);

            // getElementsByTagName matches Medicine elements at any depth, in document order.
            NodeList medicineNodes = root.getElementsByTagName("Medicine");
            int listSize = medicineNodes.getLength();
            Element medicineNode;
            for(int i = 0; i < listSize; i++)
            {
                medicineNode = (Element) medicineNodes.item(i);
                MedicationEntity recordMedicationEntity = new MedicationEntity();

                recordMedicationEntity.ID = medicineNode.getAttribute("ID");
                recordMedicationEntity.name = medicineNode.getAttribute("Name");
                recordMedicationEntity.type = medicineNode.getAttribute("Type");
                // A missing attribute reads as an empty string, so Integer.parseInt throws
                // NumberFormatException here and it escapes the method.
                recordMedicationEntity.isCommon = Integer.parseInt(medicineNode.getAttribute("IsCommon"));
                recordMedicationEntity.doseUnits = medicineNode.getAttribute("Unit");

                // Routing is by ID prefix only. For example, "med12" goes to MEDICINE and "in3"
                // goes to INSULIN, while an entry like "x1" is parsed but joins no group.
                if(recordMedicationEntity.ID.startsWith("med"))
                {
                    this.medicationGroupEntity.medications.add(recordMedicationEntity);
                }
                else if(recordMedicationEntity.ID.startsWith("in"))
                {
                    this.insulinGroupEntity.medications.add(recordMedicationEntity);
                }
            }

            // read user medication records from sqlite DB
            this.dbManager.open(this.preference.getProfileID());
            // The database must be opened for the current profile before this query, so CUSTOM
            // holds only that profile's rows.
            Cursor csrUserMedicationRecords = this.dbManager.getAllUserMedicationRecords();

            MedicationEntity recordMedicationEntity;
            // Every row goes to CUSTOM, with each column mapped to the matching field. Seeing any
            // row sets the flag that keeps the CUSTOM group.
            while(!csrUserMedicationRecords.isAfterLast())
            {
                userMedExists = true;
                recordMedicationEntity = new MedicationEntity();
                recordMedicationEntity.ID = csrUserMedicationRecords.getString(csrUserMedicationRecords.getColumnIndexOrThrow("userMedicationActualID"));
                recordMedicationEntity.name = csrUserMedicationRecords.getString(csrUserMedicationRecords.getColumnIndexOrThrow("userMedicationName"));
                recordMedicationEntity.type = csrUserMedicationRecords.getString(csrUserMedicationRecords.getColumnIndexOrThrow("userMedicationType"));
                recordMedicationEntity.isCommon = csrUserMedicationRecords.getInt(csrUserMedicationRecords.getColumnIndexOrThrow("userMedicationIsCommon"));
                recordMedicationEntity.doseUnits = csrUserMedicationRecords.getString(csrUserMedicationRecords.getColumnIndexOrThrow("userMedicationDoseUnits"));

                this.customGroupEntity.medications.add(recordMedicationEntity);

                csrUserMedicationRecords.moveToNext();
            }
            if(csrUserMedicationRecords != null)
                csrUserMedicationRecords.close();
            // The database is closed only after the cursor, because the cursor reads through the
            // open connection.
            this.dbManager.close();

            // Without user rows, the empty CUSTOM group is dropped and callers get just MEDICINE
            // and INSULIN.
            if(!userMedExists)
            {
                this.medicationGroupEntities.remove(this.customGroupEntity);
            }
        }

        return this.medicationGroupEntities;
    }
}
