/*
 * Request options whose setters accept values but keep nothing, so fetchAd gets an object carrying
 * no settings.
 */
package dfp.com.criteomediation.model;

import java.util.Set;

public class CriteoDfpAdRequest {

    public void setShouldAddAwesomeSauce(boolean should){

    }

    public void setTestMode(boolean isEnabled) {

    }

    public void setIncome(int income) {

    }

    public void setKeywords(Set<String> keywords) {

    }
}
