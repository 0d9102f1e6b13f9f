package app.AlroRex.LocalDataDAO.Entities;

/**
 * The Entity class of a brand
 */
public class BrandEntity {
public String brandID;
public String brandName;
public String homePage;
public String logoURL;

/**
 * Instantiates a new BrandEntity
 *
 */
public BrandEntity(){
    brandID = "0";
    brandName = "";
    homePage = "";
    logoURL = "";

}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString(){


    return "BrandEntity{" +
            "brandID='" + brandID + '\'' +
            ", brandName='" + brandName + '\'' +
            ", homePage='" + homePage + '\'' +
            ", logoURL='" + logoURL + '\'' +
            '}';
}
}
