/*
 * Plain record of an audio note: owner ID, file name, date, question text and ask-expert flag, all
 * as public strings.
 */
package app.AlroRex.LocalDataDAO.Entities;

public class NoteAudioEntity {
    public String noteAudioUserID;
    public String noteAudioName;
    public String noteAudioDate;
    public String noteAudioQuestion;
    public String noteAudioAskExpert;


    /**
     * Same placeholders as the photo entities: "0" for the user, "NA" for text and the string
     * "FALSE" for the flag, so none starts null.
     */
    public NoteAudioEntity(){
        noteAudioUserID = "0";
        noteAudioName = "NA";
        noteAudioDate = "NA";
        noteAudioQuestion = "NA";
        noteAudioAskExpert = "FALSE";
    }

    @Override
    public String toString() {
        return "NoteAudioEntity{" +
                "noteAudioUserID='" + noteAudioUserID + '\'' +
                ", noteAudioName='" + noteAudioName + '\'' +
                ", noteAudioDate='" + noteAudioDate + '\'' +
                ", noteAudioQuestion='" + noteAudioQuestion + '\'' +
                ", noteAudioAskExpert='" + noteAudioAskExpert + '\'' +
                '}';
    }
}
