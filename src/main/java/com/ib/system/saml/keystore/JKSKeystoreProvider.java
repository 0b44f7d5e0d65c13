/*
 * Declares an empty public class; it holds no state and has no behaviour.
 */
package com.ib.system.saml.keystore;

public class JKSKeystoreProvider {
}
