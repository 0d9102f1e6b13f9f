package app.AlroRex.LocalDataDAO.Entities;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The Entity class of the food group
 */
public class DietFoodGroupEntity { 
	
	
/**a brief intro about this food group, this is a broad concept of the
 * food group, between category and food item
 *  a food group will have a group of food item
 */
public String foodGroupName;

public int itemsNumber;

public float bonues;

public ArrayList<FoodItemEntity> foodItems;

/**Instantiates an empty FoodGroupEntity  */
public DietFoodGroupEntity(){
	foodGroupName = "";
	foodItems = new ArrayList<FoodItemEntity>();
}

/**
 * Compares food groups by number (i.e. by their bonus scores)
 */
public static class CompNumber implements Comparator<DietFoodGroupEntity>{

	@Override
	public int compare(DietFoodGroupEntity arg0, DietFoodGroupEntity arg1) {
		return Float.compare(arg1.bonues, arg0.bonues);
	}
	
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){

    
    return "DietFoodGroupEntity{" +
            "foodGroupName='" + foodGroupName + '\'' +
            ", itemsNumber=" + itemsNumber +
            ", bonues=" + bonues +
            ", foodItems=" + foodItems +
            '}';
}





}
