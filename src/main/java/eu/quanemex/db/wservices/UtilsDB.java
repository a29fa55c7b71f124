/*
 * Returns the caller's search criteria only while StorageComponentMain.ENABLE_SEARCH_CRITERIA is
 * on, otherwise an empty array; the two-argument form can skip that check.
 */
package eu.quanemex.db.wservices;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.db.xsd.SearchCriteria;

public class UtilsDB {
	
	public static SearchCriteria[] enableSearchCriteriaArrayObj( SearchCriteria[] criteria ) {
		if( ! StorageComponentMain.ENABLE_SEARCH_CRITERIA ) {
			// The catch keeps a null array, whose length access throws here, from escaping, so it
			// still yields an empty array.
			try { StorageComponentMain.scLog("DEBUG", "enableSearchCriteriaArrayObj ... disabled : " + criteria.length ); } catch(Exception e) {}
			return new SearchCriteria[0];
		} else {
			return criteria;
		}
	}

	public static SearchCriteria[] enableSearchCriteriaArrayObj( SearchCriteria[] criteria, boolean bypass ) {
		if(bypass) {
			return criteria;
		} else {
			return UtilsDB.enableSearchCriteriaArrayObj( criteria );
		}
	}
	
}
