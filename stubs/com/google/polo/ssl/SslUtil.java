package com.google.polo.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

// SKELETON: to be written for real.
public class SslUtil {
    public static X509Certificate generateX509V3Certificate(KeyPair pair, String name) throws GeneralSecurityException { return null; }
}
