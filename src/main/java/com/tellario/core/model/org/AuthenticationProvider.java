/*
 * Maps authentication providers to fixed integer codes and back, using a static table built once
 * from the constants.
 */
package com.tellario.core.model.org;

import java.util.HashMap;
import java.util.Map;

public enum AuthenticationProvider{
   Cognito(1),
   IDM(2);

    private static Map<Integer, AuthenticationProvider> map = new HashMap<>();

    static {
        for (AuthenticationProvider legEnum : AuthenticationProvider.values()) {
            map.put(legEnum.value, legEnum);
        }
    }

    int value;

    AuthenticationProvider(int val) {
        value = val;
    }

    /**
     * Returns null for a code with no constant, such as 0 or 3.
     */
    public static AuthenticationProvider valueOf(int authenticationProviderValue) {
        return map.get(authenticationProviderValue);
    }

    public int getValue() {
        return value;
    }
}
