package com.quavavo.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key and initialization vector that AESEncryption is built with.
 */
public class AESKey {

    private Key key;
    private AlgorithmParameterSpec ivspec;

    /**
     * @param secretKey the key text, 16, 24 or 32 bytes long
     * @param ivKey the initialization vector text, 16 bytes long
     */
    public AESKey(String secretKey, String ivKey) {
        this.key = new SecretKeySpec(secretKey.getBytes(), "AES");
        this.ivspec = new IvParameterSpec(ivKey.getBytes());
    }

    public Key getKey() {
        return key;
    }

    public AlgorithmParameterSpec getIvspec() {
        return ivspec;
    }
}
