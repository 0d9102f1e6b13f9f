package app.AlroRex.UploadingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.AlroRex.LocalDataDAO.Entities.FoodItemEntity;
import app.AlroRex.LocalDataDAO.Entities.FoodWebLabelEntity;
import app.AlroRex.LocalDataDAO.Entities.ServingSizeOption;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemSearchWebInterfaceNutritionDetailsManager;
import app.AlroRex.MealRecord.AddFoodItems.FoodItemsSearch.FoodItemSearchWebInterfaceSearchingManager;
import app.AlroRex.testing.BackendStubRule;

import com.AlroRex.GlucoGuideplus.R;

import java.util.ArrayList;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The food searches over HTTPS through the shared httpclient-android client (multipart posts):
 * foods/search/, foods/item/ and foods/autocomplete/ over the stand-in's food table.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodSearchExchangeTest {
    @Rule
    public BackendStubRule backend = new BackendStubRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void searchFindsFoodsAndTheirServingsOverHttpClient() throws Exception {
        ArrayList<FoodItemEntity> foods = new FoodItemSearchWebInterfaceSearchingManager(context).doSearch("apple");
        assertNotNull(foods);
        assertEquals(3, foods.size());
        FoodItemEntity apple = foods.get(0);
        assertEquals("Apple", apple.name);
        assertEquals("Fruits", apple.category);
        assertEquals("4", apple.ProviderID);
        assertEquals(4, apple.foodItemType);

        FoodWebLabelEntity label = new FoodItemSearchWebInterfaceNutritionDetailsManager(context, apple).doFoodItemWebQuery();
        assertNotNull(label);
        assertEquals(2, label.servingSizeOptions.size());
        ServingSizeOption medium = label.servingSizeOptions.get(0);
        assertEquals("1 medium (182 g)", medium.getServingSize());
        assertEquals(95f, medium.getCalories(), 0.01f);
        assertEquals(25.1f, medium.getCarbs(), 0.01f);
        assertEquals(4.4f, medium.getFibre(), 0.01f);
    }

    @Test
    public void searchWithoutMatchIsEmptyNotAnError() throws Exception {
        ArrayList<FoodItemEntity> foods = new FoodItemSearchWebInterfaceSearchingManager(context).doSearch("quinoa");
        assertNotNull(foods);   // null would send the app to its offline database
        assertTrue(foods.isEmpty());
    }

    @Test
    public void autocompleteSuggestsFoodNames() {
        // the parts FoodItemSearchWebInterfaceSuggestionSearchAsyncTask.getSuggestions posts
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.addPart("key", new StringBody("orang", ContentType.TEXT_PLAIN));
        String reply = new AlroRexServerCommunication(context).postMultipartFormData(
                context.getString(R.string.ServerURL) + "foods/autocomplete/", builder.build());
        assertEquals("<Suggestions><Suggestion>Orange</Suggestion><Suggestion>Orange juice</Suggestion></Suggestions>", reply);
    }
}
