/*
 * An AsyncTask that uploads locally cached health records and cached media. doInBackground loads
 * the pending-records XML root and, if any of twelve record tag types is present, posts the XML
 * string captured in the constructor as "userRecord" to "Write". It then uploads meal photos, note
 * photos and note audio in that order, each pruning its in-memory list of entries that were
 * confirmed or whose file is gone. onPostExecute runs afterwards on the UI thread and reads the
 * result strings left in the public fields. It shows toasts, rewrites the cached-media XML files
 * from the pruned lists, and deletes the records file when the server answers "success". Media is
 * uploaded only when there are records to send.
 */
package app.AlroRex.UploadingManager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.MealImageEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteAudioEntity;
import app.AlroRex.LocalDataDAO.Entities.NoteImageEntity;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.MealCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedAudioXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.NoteCachedImagesXMLManager;
import app.AlroRex.LocalDataDAO.AlroRexXMLManager.RecordsUploadingXMLManager;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RawDataUploadingAsyncTask extends AsyncTask<Integer, Integer, String> {
    private Context mContext;
    private RecordsUploadingXMLManager uploadingXMLManager;
    private AlroRexServerCommunication communication;
    /**
     * These result fields start as "" so that, when a step never runs, the equals and contains
     * checks in onPostExecute simply find no match.
     */
    public String mealPhotoCommunicationResult = "";
    public String notePhotoCommunicationResult = "";
    public String audioCommunicationResult = "";
    /**
     * The lists are kept as fields so the update*CachedFileXMLs methods, called later from
     * onPostExecute, can write back whatever entries the upload loops left in them.
     */
    private Iterator<NoteAudioEntity> noteAudioIter;
    private Iterator<MealImageEntity> mealImageIter;
    private Iterator<NoteImageEntity> noteImageIter;
    private ArrayList<NoteAudioEntity> noteAudios;
    private ArrayList<MealImageEntity> mealImages;
    private ArrayList<NoteImageEntity> noteImages;

    public String communicationResult = "";
    /**
     * Captured from rootToString in the constructor, before doInBackground calls
     * obtainRootElement, and posted as is by the records upload.
     */
    public String uploadingContent = null;

    public RawDataUploadingAsyncTask(Context mcontext) {
        mContext = mcontext;
        communication = new AlroRexServerCommunication(mContext);
        uploadingXMLManager = new RecordsUploadingXMLManager(mContext);
        uploadingContent = uploadingXMLManager.rootToString();
    }

    @Override
    protected String doInBackground(Integer... params) {
        String returnString = "";

        try {
            // Fills uploadingXMLManager.root; exceptions are only printed, and the null check
            // below decides what happens next.
            uploadingXMLManager.obtainRootElement();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When the root is null, communicationResult stays "", so onPostExecute shows no records
        // toast.
        if (uploadingXMLManager.root == null) {
            returnString = "Invalid Root Element";
        } else {
        NodeList GlucoseRecord = uploadingXMLManager.root.getElementsByTagName("Glucose_Record");
        NodeList MealRecord = uploadingXMLManager.root.getElementsByTagName("Meal_Record");
        NodeList SleepRecord = uploadingXMLManager.root.getElementsByTagName("Sleep_Record");
        NodeList ExerciseRecord = uploadingXMLManager.root.getElementsByTagName("Exercise_Record");
        NodeList NoteRecord = uploadingXMLManager.root.getElementsByTagName("Note_Record");
        NodeList WeightRecord = uploadingXMLManager.root.getElementsByTagName("Weight_Record");
        NodeList A1CRecord = uploadingXMLManager.root.getElementsByTagName("A1C_Record");
        NodeList MedicineRecord = uploadingXMLManager.root.getElementsByTagName("Medicine_Record");

        NodeList WeightGoalRecord = uploadingXMLManager.root.getElementsByTagName("WeightGoal");
        NodeList ExerciseGoalRecord = uploadingXMLManager.root.getElementsByTagName("ExerciseGoal");
        NodeList ReminderRecord = uploadingXMLManager.root.getElementsByTagName("Reminder");
        NodeList BloodPressureRecord = uploadingXMLManager.root.getElementsByTagName("BloodPressureRecord");
        // A single non-empty list among these twelve tag lookups is enough to trigger the records
        // upload and all three media uploads.
        if (GlucoseRecord.getLength() != 0 || MedicineRecord.getLength() != 0 || MealRecord.getLength() != 0
                || SleepRecord.getLength() != 0 || NoteRecord.getLength() != 0 || ExerciseRecord.getLength() != 0
                ||WeightRecord.getLength()!=0||A1CRecord.getLength()!=0
                ||WeightGoalRecord.getLength()!=0||ExerciseGoalRecord.getLength()!=0 ||ReminderRecord.getLength()!=0 || BloodPressureRecord.getLength()!=0) {
            // The result is kept for onPostExecute, which acts on "success", "duplicated" or the
            // 898 failure marker.
            communicationResult = communication.communicationRequestPost("Write", "userRecord", uploadingContent);

            // Upload cached meal images, note images and note audio
            try {
                uploadingMealImages();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                uploadingNoteImages();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                uploadingNoteAudios();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Set regardless of how the individual uploads turned out; onPostExecute ignores this
            // value and reads the public result fields instead.
            returnString = "done!";

        } else {
            // Setting "No Contents" here means none of onPostExecute's records checks can match.
            communicationResult = "No Contents";
            returnString = "No Contents";
        }
        }
        return returnString;
    }

    /**
     * Loads cached meal-image entities and, when the network is available, posts each existing
     * file with user id, date, expert-review flag and photo type to the PhotoUplodingURL resource.
     * A response holding a Photo_upload element is parsed, and a first Photo_type text of "0"
     * counts as accepted: the local file is deleted and the entry dropped. Entries whose upload is
     * not confirmed stay in mealImages for the next run.
     */
    public void uploadingMealImages() throws DOMException, ParserConfigurationException, SAXException, IOException, ParseException {
        String photoServerString = mContext.getString(R.string.PhotoUplodingURL);

        MealCachedImagesXMLManager mealCachedImagesXMLManager = new MealCachedImagesXMLManager();;
        mealImages = mealCachedImagesXMLManager.generateMealImagesEntitiesFromXMLFile();

        if(mealImages!=null&&mealImages.size()>0)
        {
        mealImageIter = mealImages.iterator();
        // Without a network connection nothing is posted, and mealImages keeps every entry it
        // read.
        if (mealImages.size() > 0 && AlroRexConfiguration.checkNetworkConnection(mContext)) {
            while (mealImageIter.hasNext()) {
                MealImageEntity mealImageEntity = mealImageIter.next();
                File picture = new File(mealImageEntity.mealPhotoName);
                if (picture.exists()) {
                    FileBody pictureBody = new FileBody(picture);

                    MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
                    // BROWSER_COMPATIBLE mode writes only a Content-Disposition header for each
                    // part, matching what browsers send for form uploads.
                    multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    multipartBuilder.addPart("meal_photo", pictureBody);
                    multipartBuilder.addPart("user_id", new StringBody("" + mealImageEntity.mealPhotoUserID, ContentType.TEXT_PLAIN));
                    multipartBuilder.addPart("date", new StringBody("" + mealImageEntity.mealPhotoDate, ContentType.TEXT_PLAIN));
                    multipartBuilder.addPart("expert_review", new StringBody("" + mealImageEntity.mealPhotoAskExpert, ContentType.TEXT_PLAIN));
                    multipartBuilder.addPart("photo_type", new StringBody("" + mealImageEntity.mealPhotoType, ContentType.TEXT_PLAIN));

                    mealPhotoCommunicationResult = communication.postMultipartFormData(photoServerString, multipartBuilder.build());
                    // The substring test keeps "error", "" and other non-XML bodies away from the
                    // parser.
                    if (mealPhotoCommunicationResult.contains("<Photo_upload>") && mealPhotoCommunicationResult.contains("</Photo_upload>")) {


                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance(); //DocumentBuilder factory
                    // Entity expansion and external entities are turned off so that parsing the
                    // server response does not load content referenced from inside it. Parsers
                    // that reject a feature are left with their defaults.
                    docFactory.setExpandEntityReferences(false);
                    try {
                        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                    Document doc = docBuilder.parse(new InputSource(new StringReader(mealPhotoCommunicationResult)));
                    Element portion = (Element) doc.getDocumentElement().getElementsByTagName("Photo_type").item(0);
                    if (portion.getTextContent().equals("0")) {
                        picture.delete();

                            // Removing through the iterator keeps the loop over mealImages valid
                            // while it shrinks.
                            mealImageIter.remove();

                        }


                    }
                }else {mealImageIter.remove();}

            }
        }
        }
    }

    /**
     * Replaces the cached meal-images XML with the entries still in mealImages. onPostExecute
     * calls this only when the last meal response contained Photo_type 0, because
     * mealPhotoCommunicationResult holds just the final post. For example, with three images where
     * only the third is confirmed, the file is rewritten and drops every entry removed in that
     * run.
     */
    public void updateMealImagesCachedFileXMLs() {
        MealCachedImagesXMLManager mealCachedImagesXMLManager = new MealCachedImagesXMLManager();;
        mealCachedImagesXMLManager.deleteXMLFile();
        mealCachedImagesXMLManager = new MealCachedImagesXMLManager();
        try {
            // mealImages is null when the records upload was skipped or the XML manager returned
            // null; the old file is already deleted by then.
            if(mealImages!=null) {
                mealCachedImagesXMLManager.appendMealImagesXMLEntityToRecording(mealImages);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same flow as uploadingMealImages but sends the file as "photo_name" with
     * photo_type fixed at "0" and no expert-review part. It uses its own local communication
     * instance in place of the field.
     */
    public void uploadingNoteImages() throws DOMException, ParserConfigurationException, SAXException, IOException, ParseException {
        AlroRexServerCommunication communication = new AlroRexServerCommunication(mContext);
        String photoServerString = mContext.getString(R.string.PhotoUplodingURL);
        NoteCachedImagesXMLManager noteCachedImagesFileManager = new NoteCachedImagesXMLManager();;

        noteImages = noteCachedImagesFileManager.generateNoteImagesEntitiesFromXMLFile();
        if (noteImages!=null&&noteImages.size() > 0) {
            noteImageIter = noteImages.iterator();
            if (noteImages.size() > 0 && AlroRexConfiguration.checkNetworkConnection(mContext)) {
                while (noteImageIter.hasNext()) {
                    NoteImageEntity noteImageEntity = noteImageIter.next();
                    // Despite the name, this points at the cached image file itself, which is
                    // deleted once the server accepts it.
                    File folder = new File(noteImageEntity.notePhotoName);
                    if(folder.exists()) {
                        FileBody pictureBody = new FileBody(folder);

                        MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
                        multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                        multipartBuilder.addPart("photo_name", pictureBody);
                        multipartBuilder.addPart("user_id", new StringBody("" + noteImageEntity.notePhotoUserID, ContentType.TEXT_PLAIN));
                        multipartBuilder.addPart("date", new StringBody("" + noteImageEntity.notePhotoDate, ContentType.TEXT_PLAIN));
                        multipartBuilder.addPart("photo_type", new StringBody("0", ContentType.TEXT_PLAIN));

                        notePhotoCommunicationResult = communication.postMultipartFormData(photoServerString, multipartBuilder.build());
                        if(notePhotoCommunicationResult.contains("<Photo_upload>")&&notePhotoCommunicationResult.contains("</Photo_upload>")){

                        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance(); //DocumentBuilder factory
                        docFactory.setExpandEntityReferences(false);
                        try {
                            docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (ParserConfigurationException ignored) {
                        }
                        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        Document doc = docBuilder.parse(new InputSource(new StringReader(notePhotoCommunicationResult)));
                        Element portion = (Element) doc.getDocumentElement().getElementsByTagName("Photo_type").item(0);
                        if(portion.getTextContent().equals("0")){
                        folder.delete();

                        noteImageIter.remove();}
                        }
                        }
                    else{
                        noteImageIter.remove();
                    }

                }

            }
        }
    }

    /**
     * This is reached from onPostExecute only when a note-photo response contained Photo_type 0,
     * which requires uploadingNoteImages to have assigned noteImages earlier in the same task.
     */
    public void updateNoteImagesCachedFileXMLs() {
        NoteCachedImagesXMLManager noteCachedImagesXMLManager = new NoteCachedImagesXMLManager();;
        noteCachedImagesXMLManager.deleteXMLFile();
        noteCachedImagesXMLManager = new NoteCachedImagesXMLManager();
        try {
            noteCachedImagesXMLManager.appendNoteImagesXMLEntityToRecording(noteImages);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }


    /**
     * This is reached only after an "OK" or "success" audio response, so noteAudios has already
     * been loaded in the same task.
     */
    public void updateNoteAudioCachedFileXMLs() {
        NoteCachedAudioXMLManager noteCachedAudioXMLManager = new NoteCachedAudioXMLManager();;
        noteCachedAudioXMLManager.deleteXMLFile();
        noteCachedAudioXMLManager = new NoteCachedAudioXMLManager();
        try {
            noteCachedAudioXMLManager.appendNoteAudioXMLEntityToRecording(noteAudios);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads cached note audio files as "file_name" with type "audio/mpeg" to the
     * AudioUplodingURL resource. Unlike the photo uploads, success is a plain "OK" or "success"
     * body, and no XML is parsed.
     */
    public void uploadingNoteAudios() throws DOMException, ParserConfigurationException, SAXException, IOException, ParseException {
        AlroRexServerCommunication communication = new AlroRexServerCommunication(mContext);
        String audioServerString = mContext.getString(R.string.AudioUplodingURL);
        NoteCachedAudioXMLManager noteCachedAudioFileManager = new NoteCachedAudioXMLManager();;

        noteAudios = noteCachedAudioFileManager.generateNoteAudioEntitiesFromXMLFile();
        if (noteAudios!=null&&noteAudios.size() > 0) {
            noteAudioIter = noteAudios.iterator();
            if (noteAudios.size() > 0 && AlroRexConfiguration.checkNetworkConnection(mContext)) {
                while (noteAudioIter.hasNext()) {
                    NoteAudioEntity noteAudioEntity = noteAudioIter.next();
                    File folder = new File(noteAudioEntity.noteAudioName);
                    if(folder.exists()) {
                            FileBody pictureBody = new FileBody(folder);

                            MultipartEntityBuilder multipartBuilder = MultipartEntityBuilder.create();
                            multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                            multipartBuilder.addPart("file_name", pictureBody);
                            multipartBuilder.addPart("user_id", new StringBody("" + noteAudioEntity.noteAudioUserID, ContentType.TEXT_PLAIN));
                            multipartBuilder.addPart("date", new StringBody("" + noteAudioEntity.noteAudioDate, ContentType.TEXT_PLAIN));
                            multipartBuilder.addPart("type", new StringBody("audio/mpeg", ContentType.TEXT_PLAIN));


                            audioCommunicationResult = communication.postMultipartFormData(audioServerString, multipartBuilder.build());
                            Log.d("AudioCommunication:",audioCommunicationResult);
                            // Only these two exact bodies remove the entry and delete the file;
                            // "error" and anything else leave both for a later run.
                            if(audioCommunicationResult.equals("OK")||audioCommunicationResult.equals("success")) {
                                noteAudioIter.remove();
                                folder.delete();

                            }
                    }
                    else{
                        noteAudioIter.remove();
                    }


                }

            }
        }
    }

    /**
     * Runs on the UI thread after doInBackground. The checks are independent, so more than one
     * toast can appear, and the result argument is not used.
     */
    @Override
    protected void onPostExecute(String result) {
        if (communicationResult != null) {
            if (communicationResult.equals("{\"ret\":\"898\"}")) {
                Toast bad_connection;
                bad_connection = Toast.makeText(mContext, "Bad Networking Conditions, Please check your 3G or Wi-Fi network connection.", Toast.LENGTH_LONG);

                bad_connection.show();
            }
            // On "duplicated" the records file is left in place and only the manager object is
            // recreated.
            if (communicationResult.equals("duplicated")) {
                uploadingXMLManager = null;
                uploadingXMLManager = new RecordsUploadingXMLManager(mContext);
                Toast duplicated = Toast.makeText(mContext, "Uploading Failed", Toast.LENGTH_SHORT);
                duplicated.show();
            }


            /**AUDIO**/
            if (audioCommunicationResult.equals("OK")||audioCommunicationResult.equals("success")) {
                updateNoteAudioCachedFileXMLs();

            }
            // This is an exact substring match against the raw last response, so
            // "<Photo_type>0</Photo_type>" must appear with no spaces, whereas the upload loop
            // compared parsed text content.
            if (notePhotoCommunicationResult.contains("<Photo_type>0</Photo_type>")) {
                updateNoteImagesCachedFileXMLs();

            }
            if (mealPhotoCommunicationResult.contains("<Photo_type>0</Photo_type>")) {
                updateMealImagesCachedFileXMLs();

            }



            // Deleting the records file and recreating the manager after "success" keeps the same
            // records from being posted again.
            if (communicationResult.equals("success")) {
                uploadingXMLManager.deleteXMLFile();
                uploadingXMLManager = null;
                uploadingXMLManager = new RecordsUploadingXMLManager(mContext);
                Toast success = Toast.makeText(mContext, "Data successfully recorded and uploaded", Toast.LENGTH_SHORT);
                success.show();
            }
        }

    }
}
