/*
 * Empty class used as the upper bound on entity types that BaseDao.isDaoEnable accepts.
 */
package com.norveza.database.dao;

public class EmptyDao {
}
