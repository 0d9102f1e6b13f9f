package app.AlroRex.MealRecord.AddFoodItems;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.AlroRex.Configuration.AlroRexConfiguration;

import com.AlroRex.GlucoGuideplus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/***********************************************************************************************
 * <br>  This class gives access to the local food database (Canadian Nutrient File tables
 * <br>  FOOD_NM, FOOD_GRP, NT_NM, NT_AMT, MEASURE, CONV_FAC).
 * <br>  The database is shipped prebuilt in the assets and copied to the databases folder
 * <br>  of the application on first use; it is opened read-only.
 **********************************************************************************************/
public class AlroRexFoodDataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "FDBH";
    private static final String DB_NAME = AlroRexConfiguration.FOOD_DB_NAME;

    private static AlroRexFoodDataBaseHelper instance;

    private final Context myContext;
    private SQLiteDatabase myDataBase;

    public static synchronized AlroRexFoodDataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AlroRexFoodDataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private AlroRexFoodDataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    private File getDataBaseFile() {
        String DB_PATH = myContext.getString(R.string.DB_filepath);
        return myContext.getDatabasePath(DB_PATH + DB_NAME);
    }

    /**
     * Copy the food database from the assets if it is not there yet.
     */
    public synchronized void createDataBase() throws IOException {
        if (!checkDataBase()) {
            copyDataBase();
        }
    }

    /**
     * Check if the food database has been copied already.
     * @return true if it exists, false if it doesn't
     */
    public boolean checkDataBase() {
        return getDataBaseFile().exists();
    }

    /**
     * Copy the database from the assets folder to the databases folder, as a stream of bytes.
     */
    private void copyDataBase() throws IOException {
        File dbFile = getDataBaseFile();
        File folder = dbFile.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        File tmpFile = new File(dbFile.getPath() + ".tmp");
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        OutputStream myOutput = new FileOutputStream(tmpFile);
        try {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            myOutput.close();
            myInput.close();
        }
        if (!tmpFile.renameTo(dbFile)) {
            throw new IOException("Can not copy the food database to " + dbFile.getPath());
        }
        Log.i(TAG, "Food database copied to " + dbFile.getPath());
    }

    public synchronized SQLiteDatabase openDataBase() throws SQLiteException {
        if (myDataBase == null || !myDataBase.isOpen()) {
            myDataBase = SQLiteDatabase.openDatabase(getDataBaseFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
        }
        return myDataBase;
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
