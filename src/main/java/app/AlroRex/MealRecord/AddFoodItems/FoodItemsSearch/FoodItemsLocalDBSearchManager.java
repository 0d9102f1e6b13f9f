package app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.MealRecord.AddFoodItems.AlroRexFoodDataBaseHelper;

import java.io.IOException;
import java.util.ArrayList;

// Searches the local food item db by keywords, results ordered by a relevance bonus
public class FoodItemsLocalDBSearchManager {
    public AlroRexFoodDataBaseHelper dbHelper;
    public SQLiteDatabase db;
    public Cursor cursor;

    private static final String TAG = "FISM";

    public ArrayList<FoodItemEntity> searchedFoodItems;

    private Context context;

    public FoodItemsLocalDBSearchManager(Context c) {
        context = c;
        searchedFoodItems = new ArrayList<>();
        dbHelper = AlroRexFoodDataBaseHelper.getInstance(c);
    }

    public void createDB(){
        try {
            dbHelper.createDataBase();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Search food items based on search conditions
     */
    public ArrayList<FoodItemEntity> doSearch (String searchText) {
        String []queryKeyWords = searchText.replace("Chalet","Charlet").split(" ");

        String querySQL = assemblerSearchingStatement(new String[]{"L_FD_NME", "FD_ID", "FD_SUP_GRP_NME", "FD_LABEL"}, queryKeyWords);
        queryData(querySQL);

        return searchedFoodItems;
    }

    /**
     * Runs the query and fills searchedFoodItems with the result rows
     *
     * @param query SQL statement to run
     */
    private void queryData(String query) {
        db = dbHelper.openDataBase();
        cursor = db.rawQuery(query, null);

        int nameIndex = cursor.getColumnIndexOrThrow("L_FD_NME");
        int IDIndex = cursor.getColumnIndexOrThrow("FD_ID");
        int foodGroupIndex = cursor.getColumnIndexOrThrow("FD_SUP_GRP_NME");
        int foodLabelIndex = cursor.getColumnIndexOrThrow("FD_LABEL");
        int foodBonus = cursor.getColumnIndexOrThrow("bonus");

        searchedFoodItems = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            FoodItemEntity tempFoodItem = new FoodItemEntity();
            tempFoodItem.name = tempFoodNameErrorCorrection(cursor.getString(nameIndex)); //This error is in file
            tempFoodItem.ID = cursor.getString(IDIndex);
            tempFoodItem.category = cursor.getString(foodGroupIndex);
            tempFoodItem.foodClass = cursor.getString(foodLabelIndex);
            tempFoodItem.foodItemType = AlroRexConfiguration.SEARCH_LOGTYPE;
            tempFoodItem.bonus = cursor.getInt(foodBonus);
            searchedFoodItems.add(tempFoodItem);

            cursor.moveToNext();
        }

        if (cursor!=null)
            cursor.close();

        dbHelper.close();
    }

    /**
     * Some food names in the foode item db should be cyhaged, have to make this correction here.
     * TODO: should be fixed in the database.
     */
    public String tempFoodNameErrorCorrection(String foodName) {
        String correctedFoodName = foodName.replace("Charlet","Chalet");
        return correctedFoodName;
    }

    /**
     * Builds the SQL statement for a search
     *
     * @param searchColums the colum name to return
     * @param keywords keywords input from search bar
     */
    public String assemblerSearchingStatement(String [] searchColums,  String []keywords) {

        return buildBonusSearch_algorithm_002(searchColums, keywords,100);
    }

    /**
     * build a basic SQL satement
     * SELECT <Columm names>, 0 AS bonus FROM FOOD_NM join FOOD_GRP on ... WHERE (L_FD_NME LIKE '%ham%') AND (L_FD_NME LIKE '%pre%') ORDER BY <orderby condition> LIMIT <limit number>
     */
    private String buildBasicSearch_algorithm_001(String [] selectColums,  String []keywords, String orderby, int recordLimit) {
        String selectSentence = "SELECT ";

        for (int i =0; i< selectColums.length; i++) {
            selectSentence += selectColums[i];
            if (i != selectColums.length - 1) selectSentence += ", ";
        }
        selectSentence += ", 0 AS bonus ";
        selectSentence += "FROM FOOD_NM join FOOD_GRP on FOOD_GRP.FD_GRP_ID = FOOD_NM.FD_GRP_ID " + "WHERE";

        // L_FD_NME is the full food name in DB
        for (int i =0; i< keywords.length; i++ ) {
            selectSentence += " (L_FD_NME LIKE '%" + keywords[i] + "%')"; //embedded search
            if (i != keywords.length - 1) selectSentence += " AND";
        } //end of For

        if (!orderby.equals("")) selectSentence += " ORDER BY " + orderby;

        if (recordLimit != -1) selectSentence += " LIMIT " + recordLimit;

        return  selectSentence;
    }

    /**
     * Build SQL Search satements which has ordering system,
     * relative keywords orders get highest weight in scoring
     */
    private String buildBonusSearch_algorithm_002(String [] searchColums,  String []keywords, int recordLimit) {
        String selectSentence = "SELECT DISTINCT";
        //select
        for (int i =0; i< searchColums.length; i++) {
            selectSentence += " " + searchColums[i] + ",";
        }
        // scoring

        //match phrase relativeled
        String orderString = " LIKE('";
        for (int i =0; i< keywords.length; i++ ) {
            keywords[i] = keywords[i].replace("'","''");
            if (keywords.length == 1 || i == 0)
                orderString += "%" + keywords[i] + "%";
            else {
                orderString += keywords[i] + "%";
            }
        }
        orderString += "', L_FD_NME) * 2 + ";

        selectSentence += orderString ;

        // Name starts with a keyword: first keyword weighs 2 (1 if it is the only one), the others 1
        orderString = "";
        for (int i =0; i< keywords.length; i++ ) {

            if (i == 0 && keywords.length == 1)
                orderString += "LIKE('" + keywords[i] + "%', L_FD_NME) * 1";
            else if(i == 0 && keywords.length != 1) {
                orderString += "LIKE('" + keywords[i] + "%', L_FD_NME) * 2 + ";
            } else
            if (i != keywords.length - 1){
                    orderString += "LIKE('" + keywords[i] + "%', L_FD_NME) * 1 + ";
                } else{
                    orderString += "LIKE('" + keywords[i] + "%', L_FD_NME) * 1";
            }
        } //end of For

        selectSentence += orderString + " + ";


        // Name contains a keyword: first keyword weighs 2 (1 if it is the only one), the others 1
        orderString = "";
        for (int i =0; i< keywords.length; i++ ) {

            if (i == 0 && keywords.length == 1)
                orderString += "LIKE('%" + keywords[i] + "%', L_FD_NME) * 1";
            else if(i == 0 && keywords.length != 1) {
                orderString += "LIKE('%" + keywords[i] + "%', L_FD_NME) * 2 + ";
            } else
            if (i != keywords.length - 1){
                orderString += "LIKE('%" + keywords[i] + "%', L_FD_NME) * 1 + ";
            } else{
                orderString += "LIKE('%" + keywords[i] + "%', L_FD_NME) * 1";
            }
        } //end of For

        //minus the length of foodName /(two times of key words length)
        selectSentence += orderString + " - length(L_FD_NME) / " + (keywords.length * 2) +  " AS bonus ";

        selectSentence += "FROM FOOD_NM join FOOD_GRP on FOOD_GRP.FD_GRP_ID = FOOD_NM.FD_GRP_ID " + "WHERE ";

        // L_FD_NME is the full food name in DB
        for (int i =0; i< keywords.length; i++ ) {
            if (i == 0 && keywords.length == 1){
                selectSentence += "(L_FD_NME LIKE '%" + keywords[i] + "%') ";
                break;
            } else

            if (i == 0 && keywords.length != 1) {
                selectSentence += "(L_FD_NME LIKE '%" + keywords[i] + "%') AND ";
            } else
            if (i != keywords.length - 1){
                selectSentence += "(L_FD_NME LIKE '%" + keywords[i] + "%') AND ";
            } else{
                selectSentence += "(L_FD_NME LIKE '%" + keywords[i] + "%') ";
            }
        } //end of For

        selectSentence += "ORDER BY bonus DESC LIMIT " + recordLimit;
        return  selectSentence;
    }
}
