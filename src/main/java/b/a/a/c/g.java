package b.a.a.c;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.WhereCondition;

/**
 * Collects greenDAO where-conditions for WifiConfigurationQuery. With none added every record
 * matches.
 */
public class g {
    private final List<WhereCondition> conditions = new ArrayList<WhereCondition>();

    public g add(WhereCondition condition) {
        conditions.add(condition);
        return this;
    }

    public WhereCondition[] build() {
        return conditions.toArray(new WhereCondition[conditions.size()]);
    }
}
