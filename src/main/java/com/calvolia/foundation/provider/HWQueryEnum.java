/*
 * Kinds of provider operation a request carries: query, insert, update, delete.
 */
package com.calvolia.foundation.provider;

public enum HWQueryEnum {
    DB_QUERY, DB_INSERT, DB_UPDATE, DB_DELETE
}
