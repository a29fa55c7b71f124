package eu.quanemex.db.xsd;

/**
 * One search criterion of a database query. UtilsDB only passes arrays of them on.
 */
public class SearchCriteria {
}
