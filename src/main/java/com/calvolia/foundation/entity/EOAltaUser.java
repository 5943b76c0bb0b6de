package com.calvolia.foundation.entity;

import com.calvolia.foundation.HWEntityObject;

/**
 * The alta (SSO) account behind a customer user.
 */
public class EOAltaUser extends HWEntityObject {
}
