package app.database.dao;

import kotlinx.coroutines.flow.Flow;

/**
 * Hands out the DAO as a Flow, so callers collect it.
 */
public interface DaoProvider {
    Flow getDao();
}
