/*
 * Groups MedicationEntity items under one name; the list starts empty rather than null, so callers
 * can add to it at once.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;

/**
 * 药物分组实体信息类
 */
public class RecordMedicationGroupEntity {
    public String medicationGroupName = "";
    public ArrayList<MedicationEntity> medications = new ArrayList<>();
}
