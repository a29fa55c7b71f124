/*
 * Checks that UtilsDB.enableSearchCriteriaArrayObj hands back the very same array while
 * ENABLE_SEARCH_CRITERIA is on and an empty one when it is off, and that the two-argument form
 * follows its boolean instead of the switch.
 */
package eu.quanemex.db.wservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import eu.quanemex.StorageComponentMain;
import eu.quanemex.db.xsd.SearchCriteria;

import org.junit.After;
import org.junit.Test;

public class UtilsDBTest {

	private final SearchCriteria[] criteria = { new SearchCriteria(), new SearchCriteria() };

	/**
	 * The switch is static and shared by every test, so it is put back on, the state the first
	 * assertion relies on.
	 */
	@After
	public void restoreSwitch() {
		StorageComponentMain.ENABLE_SEARCH_CRITERIA = true;
	}

	@Test
	public void criteriaFollowTheSwitchUnlessBypassed() {
		assertSame(criteria, UtilsDB.enableSearchCriteriaArrayObj(criteria));
		StorageComponentMain.ENABLE_SEARCH_CRITERIA = false;
		assertEquals(0, UtilsDB.enableSearchCriteriaArrayObj(criteria).length);
		assertEquals(0, UtilsDB.enableSearchCriteriaArrayObj(criteria, false).length);
		assertSame(criteria, UtilsDB.enableSearchCriteriaArrayObj(criteria, true));
	}
}
