/*
 * A marker interface with no methods; implementers gain only a shared type.
 */
package com.weldevio.dao.base;

public interface IDbEntity {
}
