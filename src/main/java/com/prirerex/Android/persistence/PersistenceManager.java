/*
 * Gives the app ORMLite DAOs that share one injected ModelObjectCache. createDao makes sure the
 * table exists, builds the DAO over the ApplicationOpenHelper's connection source and attaches the
 * shared cache. The String-keyed overloads wrap that DAO in CacheDao or EntityDao. CacheDao
 * forwards every Dao call to the wrapped DAO after calling DpsUIThreadCatcher.catchMeIfYouCan, and
 * answers queryForId from the cache before asking the database. clearTable empties a table and
 * then drops that class from the same cache, so the table and the cache stay in step.
 */
package com.prirerex.Android.persistence;

import com.prirerex.Android.debug.log.DpsLog;
import com.prirerex.Android.debug.log.DpsLogCategory;
import com.prirerex.Android.model.Entity;
import com.prirerex.Android.utils.performance.DpsUIThreadCatcher;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton, so every DAO built here shares one _modelObjectCache. Both injected fields stay null
 * until Dagger's members injection runs, so createDao and clearTable need an instance obtained
 * from the graph, not one made with plain new.
 */
@Singleton
public class PersistenceManager {

	/**
	 * Supplies the ConnectionSource that every DAO and every table operation here runs against.
	 */
	@Inject
	ApplicationOpenHelper _helper;
	
	/**
	 * Shared cache handed to each DAO through setObjectCache and cleared per class in clearTable;
	 * CacheDao.queryForId reads it back through the wrapped DAO.
	 */
	@Inject
	ModelObjectCache _modelObjectCache;

	/**
	 * Empty because Dagger fills both fields after construction through members injection.
	 */
	@Inject
    public PersistenceManager() {

    }
	
    /**
     * Returns the plain ORMLite DAO, not a CacheDao; the String-keyed overloads call this method
     * and wrap its result.
     */
    public <T,ID> Dao<T,ID> createDao(Class<T> clazz, Class<ID> idClass) throws java.sql.SQLException {
        ConnectionSource source = _helper.getConnectionSource();
        // The table is created before the DAO is built, so the first call for a new class gets a
        // DAO over an empty table instead of a missing one; an existing table is left as is.
        TableUtils.createTableIfNotExists(source, clazz);
        Dao<T,ID> dao = DaoManager.<Dao<T,ID>,T>createDao(source, clazz);
        // Every DAO receives the same cache instance, so CacheDao.queryForId, which reads
        // getObjectCache from the wrapped DAO, sees this shared cache rather than a cache of its
        // own.
        dao.setObjectCache(_modelObjectCache);
        return dao;
    }
    
    /**
     * A SQLException is logged under the DATABASE category and swallowed, so the caller gets no
     * signal that the clear failed.
     */
    public void clearTable(Class<?> clazz) {
    	try {
			TableUtils.clearTable(_helper.getConnectionSource(), clazz);
			// Runs only after the table clear succeeds; if clearTable throws, the cached objects
			// for the class stay in place. Clearing the cache keeps queryForId from returning
			// objects whose rows are gone.
			_modelObjectCache.clear(clazz);
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to clear table");
		}
    }
    
    /**
     * IDs are Strings here. createDao(clazz, String.class) builds the DAO with the shared cache,
     * and CacheDao adds the catchMeIfYouCan call and the cache-first queryForId.
     */
    public <T> Dao<T,String> createDao(Class<T> clazz) throws SQLException {
    	return new CacheDao<T, String>(createDao(clazz, String.class), clazz);
    }
    
    /**
     * Works like the one-argument overload, but T must be an Entity, and className is stored in
     * the returned EntityDao.
     */
    public <T extends Entity> Dao<T,String> createDao(Class<T> clazz, String className) throws SQLException {
    	return new EntityDao<T>(createDao(clazz, String.class), clazz, className);
    }
    
    /**
     * CacheDao for Entity types keyed by String; it keeps a class name next to the wrapped DAO and
     * inherits all delegation unchanged.
     */
    public static class EntityDao<T extends Entity> extends CacheDao<T, String> {
    	private static final String DELIMITER = "::::";
    	
    	private String _className;
    	
		/**
		 * The wrapped dao should come from createDao, so that it carries the shared cache that
		 * queryForId reads.
		 */
		public EntityDao(Dao<T, String> dao, Class<T> clazz, String className) {
			super(dao, clazz);
			
			_className = className;
		}
		
    	/**
    	 * Same cache-first lookup as CacheDao.
    	 */
    	@Override
    	public T queryForId(String id) throws SQLException {
    		return super.queryForId(id);
    	}
    }
    
    /**
     * Wraps an ORMLite Dao. Each method calls DpsUIThreadCatcher.catchMeIfYouCan and then
     * delegates to _dao with the same arguments, returning its result or exception unchanged.
     * queryForId is the only method that does more.
     */
    public static class CacheDao<T,ID> implements Dao<T, ID> {
    	/**
    	 * The DAO built by createDao; all reads and writes go through it.
    	 */
    	private Dao<T,ID> _dao;
    	/**
    	 * Class passed as the cache key type in queryForId.
    	 */
    	private Class<T> _clazz;
    	    	
    	public CacheDao(Dao<T, ID> dao, Class<T> clazz) {
			_dao = dao;
			_clazz = clazz;
		}
    	
		@Override
		public T queryForId(ID id) throws SQLException {
			// Called before the cache lookup, so it runs even when the answer comes from memory.
			DpsUIThreadCatcher.catchMeIfYouCan();
			// Looks up by class and id in the wrapped DAO's cache; for a DAO from createDao that
			// cache is the shared _modelObjectCache. For example, with an object of id "a" cached,
			// queryForId("a") returns it without a query, and with nothing cached the database is
			// asked. This step relies on the wrapped DAO having a cache, which createDao sets.
			T ret = getObjectCache().get(_clazz, id);
			if (ret == null) {
				// A miss, including an id whose entry clearTable removed, falls through to the
				// database, and the result is null when no row matches.
				ret = _dao.queryForId(id);
			}
			return ret;
		}

		@Override
		public T queryForFirst(PreparedQuery<T> preparedQuery)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFirst(preparedQuery);
		}

		@Override
		public List<T> queryForAll() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForAll();
		}

		@Override
		public List<T> queryForEq(String fieldName, Object value)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForEq(fieldName, value);
		}

		@Override
		public List<T> queryForMatching(T matchObj) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForMatching(matchObj);
		}

		@Override
		public List<T> queryForMatchingArgs(T matchObj) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForMatchingArgs(matchObj);
		}

		@Override
		public List<T> queryForFieldValues(Map<String, Object> fieldValues)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFieldValues(fieldValues);
		}

		@Override
		public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForFieldValuesArgs(fieldValues);
		}

		@Override
		public T queryForSameId(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryForSameId(data);
		}

		@Override
		public QueryBuilder<T, ID> queryBuilder() {
			// The builder comes from the wrapped DAO, so queries built with it and run through
			// query or iterator skip the cache-first step in queryForId.
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryBuilder();
		}

		@Override
		public UpdateBuilder<T, ID> updateBuilder() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateBuilder();
		}

		@Override
		public DeleteBuilder<T, ID> deleteBuilder() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteBuilder();
		}

		@Override
		public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.query(preparedQuery);
		}

		/**
		 * Passed straight through. No code here writes the cache, so caching of created objects is
		 * left to the wrapped DAO.
		 */
		@Override
		public int create(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.create(data);
		}

		@Override
		public T createIfNotExists(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.createIfNotExists(data);
		}

		@Override
		public CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.createOrUpdate(data);
		}

		@Override
		public int update(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.update(data);
		}

		@Override
		public int updateId(T data, ID newId) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateId(data, newId);
		}

		@Override
		public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.update(preparedUpdate);
		}

		@Override
		public int refresh(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.refresh(data);
		}

		@Override
		public int delete(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(data);
		}

		@Override
		public int deleteById(ID id) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteById(id);
		}

		@Override
		public int delete(Collection<T> datas) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(datas);
		}

		@Override
		public int deleteIds(Collection<ID> ids) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.deleteIds(ids);
		}

		@Override
		public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.delete(preparedDelete);
		}

		/**
		 * The returned iterator holds database resources until it is closed; closeLastIterator and
		 * closeableIterator forward to the same wrapped DAO.
		 */
		@Override
		public CloseableIterator<T> iterator() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator();
		}

		@Override
		public CloseableIterator<T> iterator(int resultFlags) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(resultFlags);
		}

		@Override
		public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(preparedQuery);
		}

		@Override
		public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery,
				int resultFlags) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.iterator(preparedQuery, resultFlags);
		}

		@Override
		public CloseableWrappedIterable<T> getWrappedIterable() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getWrappedIterable();
		}

		@Override
		public CloseableWrappedIterable<T> getWrappedIterable(
				PreparedQuery<T> preparedQuery) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getWrappedIterable(preparedQuery);
		}

		@Override
		public void closeLastIterator() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.closeLastIterator();
		}

		@Override
		public GenericRawResults<String[]> queryRaw(String query,
				String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, arguments);
		}

		@Override
		public <UO> GenericRawResults<UO> queryRaw(String query,
				RawRowMapper<UO> mapper, String... arguments)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, mapper, arguments);
		}

		@Override
		public <UO> GenericRawResults<UO> queryRaw(String query,
				DataType[] columnTypes, RawRowObjectMapper<UO> mapper,
				String... arguments) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, columnTypes, mapper, arguments);
		}

		@Override
		public GenericRawResults<Object[]> queryRaw(String query,
				DataType[] columnTypes, String... arguments)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRaw(query, columnTypes, arguments);
		}

		@Override
		public long queryRawValue(String query, String... arguments)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.queryRawValue(query, arguments);
		}

		@Override
		public int executeRaw(String statement, String... arguments)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.executeRaw(statement, arguments);
		}

		@Override
		public int executeRawNoArgs(String statement) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.executeRawNoArgs(statement);
		}

		@Override
		public int updateRaw(String statement, String... arguments)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.updateRaw(statement, arguments);
		}

		@Override
		public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.callBatchTasks(callable);
		}

		@Override
		public String objectToString(T data) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.objectToString(data);
		}

		@Override
		public boolean objectsEqual(T data1, T data2) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.objectsEqual(data1, data2);
		}

		@Override
		public ID extractId(T data) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.extractId(data);
		}

		@Override
		public Class<T> getDataClass() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getDataClass();
		}

		@Override
		public FieldType findForeignFieldType(Class<?> clazz) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.findForeignFieldType(clazz);
		}

		@Override
		public boolean isUpdatable() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isUpdatable();
		}

		@Override
		public boolean isTableExists() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isTableExists();
		}

		@Override
		public long countOf() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.countOf();
		}

		@Override
		public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.countOf(preparedQuery);
		}

		@Override
		public void assignEmptyForeignCollection(T parent, String fieldName)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.assignEmptyForeignCollection(parent, fieldName);
		}

		@Override
		public <FT> ForeignCollection<FT> getEmptyForeignCollection(
				String fieldName) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getEmptyForeignCollection(fieldName);
		}

		@Override
		public void setObjectCache(boolean enabled) throws SQLException {
			// Disabling or replacing the cache here changes what queryForId reads, because it
			// fetches the cache from the wrapped DAO on every call. clearTable still clears only
			// the shared cache.
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectCache(enabled);
		}

		@Override
		public void setObjectCache(ObjectCache objectCache) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectCache(objectCache);
		}

		@Override
		public ObjectCache getObjectCache() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getObjectCache();
		}

		@Override
		public void clearObjectCache() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.clearObjectCache();
		}

		@Override
		public T mapSelectStarRow(DatabaseResults results) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.mapSelectStarRow(results);
		}

		@Override
		public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getSelectStarRowMapper();
		}

		@Override
		public RawRowMapper<T> getRawRowMapper() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getRawRowMapper();
		}

		@Override
		public boolean idExists(ID id) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.idExists(id);
		}

		/**
		 * Connections come from the wrapped DAO's ConnectionSource, which is the
		 * ApplicationOpenHelper's. A connection obtained here should be handed back through
		 * endThreadConnection.
		 */
		@Override
		public DatabaseConnection startThreadConnection() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.startThreadConnection();
		}

		@Override
		public void endThreadConnection(DatabaseConnection connection)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.endThreadConnection(connection);
		}

		@Override
		public void setAutoCommit(boolean autoCommit) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setAutoCommit(autoCommit);
		}

		@Override
		public void setAutoCommit(DatabaseConnection connection,
				boolean autoCommit) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setAutoCommit(connection, autoCommit);
		}

		@Override
		public boolean isAutoCommit() throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isAutoCommit();
		}

		@Override
		public boolean isAutoCommit(DatabaseConnection connection)
				throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.isAutoCommit(connection);
		}

		@Override
		public void commit(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.commit(connection);
		}

		@Override
		public void rollBack(DatabaseConnection connection) throws SQLException {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.rollBack(connection);
		}

		@Override
		public ConnectionSource getConnectionSource() {
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.getConnectionSource();
		}

		@Override
		public void setObjectFactory(ObjectFactory<T> objectFactory) {
			DpsUIThreadCatcher.catchMeIfYouCan();
			_dao.setObjectFactory(objectFactory);
		}

		@Override
		public CloseableIterator<T> closeableIterator() {
			// The last forwarded Dao method; as with iterator(), the caller must close the result.
			DpsUIThreadCatcher.catchMeIfYouCan();
			return _dao.closeableIterator();
		}
    }
}
