/*
 * Holds a recommendation's text, type code, date, image and details URLs and expert signature. The
 * constructor empties the four strings, leaving recommendationType 0 and recommendationDate null.
 */
package app.AlroRex.LocalDataDAO.Entities;

import java.util.Date;

public class RecommendationEntity {
    public String recommendationContent;
    public int recommendationType;
    public Date recommendationDate;
    public String imageURL;
    public String detailsURL;
    public String expertSignature;

    @Override
    public String toString() {
        return "RecommendationEntity{" +
                "recommendationContent='" + recommendationContent + '\'' +
                ", recommendationType=" + recommendationType +
                ", recommendationDate=" + recommendationDate +
                ", imageURL='" + imageURL + '\'' +
                ", detailsURL='" + detailsURL + '\'' +
                ", expertSignature='" + expertSignature + '\'' +
                '}';
    }

    public RecommendationEntity(){
        recommendationContent = "";
        imageURL = "";
        detailsURL = "";
        expertSignature = "";
    }

}
