/*
 * Plain record of a note photo: owner ID, name, date, question text and ask-expert flag, all as
 * public strings.
 */
package app.AlroRex.LocalDataDAO.Entities;

public class NoteImageEntity {
    public String notePhotoUserID;
    public String notePhotoName;
    public String notePhotoDate;
    public String notePhotoQuestion;
    public String notePhotoAskExpert;
    /**
     * Every field gets a placeholder ("0", "NA" or the string "FALSE"), so none starts null.
     */
    public NoteImageEntity(){
        notePhotoUserID = "0";
        notePhotoName = "NA";
        notePhotoDate = "NA";
        notePhotoQuestion = "NA";
        notePhotoAskExpert = "FALSE";
    }

    @Override
    public String toString() {
        return "NoteImageEntity{" +
                "notePhotoUserID='" + notePhotoUserID + '\'' +
                ", notePhotoName='" + notePhotoName + '\'' +
                ", notePhotoDate='" + notePhotoDate + '\'' +
                ", notePhotoQuestion='" + notePhotoQuestion + '\'' +
                ", notePhotoAskExpert='" + notePhotoAskExpert + '\'' +
                '}';
    }
}
