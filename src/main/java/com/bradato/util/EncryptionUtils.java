package com.bradato.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a secret, such as the password of an authentication request, for sending in a message,
 * and decrypts it on the other side: AES-GCM with a fresh nonce each time, written as Base64 of
 * nonce and cipher text. Both sides share the key below, so this keeps a secret out of plain view
 * in a message; it is no substitute for https.
 */
public final class EncryptionUtils {

  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int NONCE_BYTES = 12;
  private static final int TAG_BITS = 128;
  /**
   * AES takes a key of 16, 24 or 32 bytes only; any other length fails at init.
   */
  private static final SecretKeySpec KEY = new SecretKeySpec(
      "bradato-sdk-msg!".getBytes(StandardCharsets.US_ASCII), "AES");

  private static final SecureRandom RANDOM = new SecureRandom();

  private EncryptionUtils() {
  }

  /**
   * @return the encrypted text, or null for null
   */
  public static String encrypt(final String plain) {
    if (plain == null) {
      return null;
    }
    try {
      // A fresh random nonce on every call, because GCM must never reuse a nonce with the same
      // key.
      final byte[] nonce = new byte[NONCE_BYTES];
      RANDOM.nextBytes(nonce);
      // A new Cipher per call, since a Cipher holds state and the nonce changes each time.
      final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
      final byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
      // The layout is a 12-byte nonce, then the cipher text with the 16-byte tag at its end. Five
      // plain bytes give 33 bytes, which is 44 Base64 characters.
      return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array());
    } catch (final GeneralSecurityException e) {
      throw new IllegalStateException("Encryption failed", e);
    }
  }

  /**
   * @return the plain text, or null for null
   * @throws IllegalArgumentException when the text was not made by {@link #encrypt(String)}
   */
  public static String decrypt(final String encrypted) {
    if (encrypted == null) {
      return null;
    }
    try {
      // Malformed Base64 already throws IllegalArgumentException here.
      final byte[] data = Base64.getDecoder().decode(encrypted);
      final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      // The nonce is taken from the first 12 bytes, where encrypt wrote it.
      cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, data, 0, NONCE_BYTES));
      return new String(cipher.doFinal(data, NONCE_BYTES, data.length - NONCE_BYTES), StandardCharsets.UTF_8);
    } catch (final GeneralSecurityException | ProviderException e) { // the latter for a text shorter than the tag
      throw new IllegalArgumentException("Not an encrypted text", e);
    }
  }
}
