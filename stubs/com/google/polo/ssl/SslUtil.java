/*
 * Stand-in for the Polo pairing library's SslUtil (outside code that no registry serves).
 * Only the call this app makes: a self-signed X.509 v3 certificate for a key pair, built with
 * BouncyCastle. The name is parsed as an X.500 name; a name that does not parse throws
 * IllegalArgumentException.
 */
package com.google.polo.ssl;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class SslUtil {

    private static final long DAY = 24L * 60 * 60 * 1000;

    public static X509Certificate generateX509V3Certificate(KeyPair pair, String name)
            throws GeneralSecurityException {
        X500Name subject = new X500Name(name);
        BigInteger serial = new BigInteger(63, new SecureRandom()).add(BigInteger.ONE);
        long now = System.currentTimeMillis();
        Date notBefore = new Date(now - DAY);
        Date notAfter = new Date(now + 10 * 365 * DAY);
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, serial,
                notBefore, notAfter, subject, pair.getPublic());
        try {
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        } catch (OperatorCreationException e) {
            throw new GeneralSecurityException("Unable to sign certificate", e);
        }
    }
}
