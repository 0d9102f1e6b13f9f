/*
 * Holds one note record: its text, time, type, photo and audio references. The strings default to
 * empty text, while recordedTime stays null until assigned.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

/**
 * 笔记记录实体信息类
 */
public class RecordNoteEntity {
    public String noteContent = "";
    public Date recordedTime;
    public String noteType = "";
    public String notePhoto = "";
    public String noteAudio = "";

    @Override
    public String toString() {
        return "RecordNoteEntity{" +
                "noteContent='" + noteContent + '\'' +
                ", recordedTime=" + recordedTime +
                ", noteType='" + noteType + '\'' +
                ", notePhoto='" + notePhoto + '\'' +
                ", noteAudio='" + noteAudio + '\'' +
                '}';
    }
}
