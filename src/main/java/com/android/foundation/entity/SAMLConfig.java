package com.android.foundation.entity;

import java.io.Serializable;

/**
 * An identity provider sign-in: the page URL, the query part that signs the user in
 * automatically, and the cookie that carries the user details back.
 */
public class SAMLConfig implements Serializable {
    public String url;
    public String autoLoginInfo;
    public String cookieName;
}
