/*
 * Adds a numeric primary key field to HWObject for server entities.
 */
package com.calvolia.foundation;

/**
 * Base of the server entities: an HWObject with the entity's key.
 */
public class HWEntityObject extends HWObject {

    public long primaryKey;
}
