/*
 * Declares the operations a login implementation must provide, covering request building and
 * response storage, credential-based and SAML authentication, automatic and repeated login,
 * app-info retrieval, logout and the screens opened afterwards; the interface holds no state and
 * fixes no call order.
 */
package com.android.foundation.helper;

import com.android.foundation.bean.BNELoginInfo;
import com.android.foundation.entity.SAMLConfig;
import com.android.foundation.httpworker.FNHttpRequest;

import java.util.HashMap;

public interface ILoginService {

    FNHttpRequest loginRequest(Object postData);

    boolean reLogin(String actionId);

    void storeLoginResponse(Object data);

    void autoLogin(boolean isProgress);

    void autoLogin(final BNELoginInfo loginInfo, boolean isProgress);

    void authenticateUser(boolean isProgress, Object postData);

    void authenticateSAMLUser(String samlResponse, boolean isProgress);

    void getAppInfo(boolean isProgress, Object postData);

    void logout();

    void openMainPage(HashMap<String, Object> data);

    void openSAMLActivity(SAMLConfig samlConfig);

    void startSAMLLogin();

}
