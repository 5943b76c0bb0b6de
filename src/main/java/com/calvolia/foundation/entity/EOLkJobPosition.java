package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A job position of the customer, looked up by primaryKey.
 */
public class EOLkJobPosition extends HWEntityObject {
}
