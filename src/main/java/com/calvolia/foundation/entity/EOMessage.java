/*
 * Data holder for one message's sender; from holds a customer user key, not a name.
 */
package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * A message between customer users: the sender's name and picture and the sender's customer
 * user key (from).
 */
public class EOMessage extends HWEntityObject {

    public String sender;
    public String from_objUrl;
    public long from;
}
