/*
 * Reads the bundled exercise.xml asset into exercise type entities. obtainExerciseTypeEntities
 * first re-parses the asset through parsingExerciseTypeXMLFile, which caches the document and root
 * element in fields. It then builds one entity per Exercise element from its name, cals and
 * shotDescription attributes. Each entity's adjusted name and the context go to
 * AlroRexConfiguration, and obtainExerciseExamples splits the semicolon-separated result into the
 * examples list. Parse failures are only printed.
 */
package app.AlroRex.LocalDataDAO.AlroRexXMLManager.XMLAsset;

import android.content.Context;
import android.content.res.AssetManager;

import app.AlroRex.Configuration.AlroRexConfiguration;
import app.AlroRex.LocalDataDAO.Entities.ExerciseTypeEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ExerciseTypeEntitiesXMLManager {
    private Document document;
    /**
     * Set by parsingExerciseTypeXMLFile and searched by obtainExerciseTypeEntities, so the parse
     * has to run first.
     */
    private Element rootElement = null;
    /**
     * Used both to open the asset and to resolve example strings through AlroRexConfiguration.
     */
    private Context ctx;

    /**
     * a Class for handling the xml file containing exercise type entities
     * @param _context the context used to access the assets
     */
    public ExerciseTypeEntitiesXMLManager(Context _context) {
        this.ctx = _context;
    }

    /**
     * parses the XML file
     */
    public void parsingExerciseTypeXMLFile() {
        final AssetManager assetManager = this.ctx.getAssets();

        InputStream in = null;

        try {
            in = assetManager.open("exercise.xml");
        } catch (IOException e) {
            e.printStackTrace();
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        try {
            // Exceptions from parsing are printed and swallowed, and the finally block closes the
            // asset stream in every case.
            this.document = db != null ? db.parse(in, null) : null;
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.rootElement = this.document.getDocumentElement();
    }

    /**
     * obtain the exercising examples for each type
     * @param exerciseExample the collections of the examples for each exercise in the form of a semicolon separated String
     * @return an ArrayList of the examples for this exercise
     */
    public ArrayList<String> obtainExerciseExamples(String exerciseExample) {
        ArrayList<String> examples = new ArrayList<>();

        String[] exerciseExamples;

        // String.split drops trailing empty pieces, so "Push-ups;Squats;" gives ["Push-ups",
        // "Squats"], while "" gives one empty string and the list is never empty; a null argument
        // throws NullPointerException.
        exerciseExamples = exerciseExample.split(";");

        Collections.addAll(examples, exerciseExamples);

        return examples;
    }

    /**
     * obtain the Exercise type entities
     * @return an ArrayList of different types of exercises
     */
    public ArrayList<ExerciseTypeEntity> obtainExerciseTypeEntities() {
        this.parsingExerciseTypeXMLFile();

        ArrayList<ExerciseTypeEntity> exerciseTypeEntities = new ArrayList<ExerciseTypeEntity>();
        String convertedExamples = null;

        NodeList exerciseTypes = this.rootElement.getElementsByTagName("Exercise");
        for (int i = 0; i < exerciseTypes.getLength(); i++) {
            ExerciseTypeEntity exerciseTypeEntity = new ExerciseTypeEntity();

            Element exerciseNode = (Element) exerciseTypes.item(i);
            exerciseTypeEntity.exerciseType = exerciseNode.getAttribute("name");
            // Semicolons in the name become line breaks before the name is used as the lookup key
            // below, so the key passed to AlroRexConfiguration holds newlines, not semicolons.
            exerciseTypeEntity.exerciseType = exerciseTypeEntity.exerciseType.replace(";", "\n");
            // Float.parseFloat throws NumberFormatException when cals is missing (getAttribute
            // then returns "") or is not numeric, and that aborts building the whole list.
            exerciseTypeEntity.calsPerUnit = Float.parseFloat(exerciseNode.getAttribute("cals"));
            // The attribute is read under the spelling shotDescription, and an element without it
            // yields an empty string.
            exerciseTypeEntity.shortDescription = exerciseNode.getAttribute("shotDescription");

            convertedExamples = AlroRexConfiguration.convertExerciseTypeExamplesToExternalizedStrins(this.ctx, exerciseTypeEntity.exerciseType);

            exerciseTypeEntity.examples = this.obtainExerciseExamples(convertedExamples);

            exerciseTypeEntities.add(exerciseTypeEntity);
        }

        return exerciseTypeEntities;
    }
}
