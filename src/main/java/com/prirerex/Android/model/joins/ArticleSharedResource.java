/*
 * ORMLite table row joining an article, a resource and a shared-resource reference, saved through
 * persist. Its DAO is created lazily from the statically injected persistence manager, and every
 * write holds one class-wide lock.
 */
package com.prirerex.Android.model.joins;

import com.prirerex.Android.model.Article;
import com.prirerex.Android.model.SharedResource;
import com.prirerex.Android.model.vo.Resource;
import com.prirerex.Android.persistence.PersistenceManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import javax.inject.Inject;

@DatabaseTable
public class ArticleSharedResource extends DynamicContentSharedResource {

	@Inject
    static PersistenceManager _persistenceManager;

	static Dao<ArticleSharedResource, Integer> _dao = null;

	public static final Object DATABASE_LOCK = new Object();

	public static Dao<ArticleSharedResource, Integer> getDao() throws SQLException {

		// Created on the first call and reused afterward; _persistenceManager must already be
		// injected.
		if (_dao == null) {
			_dao = _persistenceManager.createDao(ArticleSharedResource.class, Integer.class);
		}

		return _dao;
	}

	ArticleSharedResource() {

		super();
	}

    public ArticleSharedResource(Article article, Resource resource, UnversionedReference<SharedResource> sharedResource) {
		super(article, resource, sharedResource);
	}

	public void persist() throws SQLException {

		_readLock.lock();

		try {
			// getAndSet claims the save so only one caller writes; the write is skipped when
			// _unpersisted is set.
			if (!_persisted.getAndSet(true) && _unpersisted.get() == false) {
				try {
					synchronized (DATABASE_LOCK) {
						getDao().createOrUpdate(this);
					}
				} catch (SQLException | RuntimeException e) {
					// Releases the claim so a later persist can retry.
					_persisted.set(false);
					throw e;
				}
			}
		} finally {
			_readLock.unlock();
		}
	}
}
