package app.database.dao;

import kotlinx.coroutines.flow.Flow;

/**
 * Hands out the rewarded-ad unlocks (table unlocked_by_rewarded_ads) as a Flow, so callers
 * collect it.
 */
public interface DaoProvider {
    Flow observeUnlocks();
}
