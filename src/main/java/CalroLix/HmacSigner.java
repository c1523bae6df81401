/*
 * Computes an HMAC step by step: setAlgorithm and setKey must come first, update feeds data, and
 * finish produces the signature. finish also resets, so the next update starts a new HMAC with the
 * same key.
 */
package CalroLix;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs data with an HMAC. Algorithm 13 is HMAC-SHA256.
 */
public class HmacSigner {
  private String algorithm;
  private boolean hexOutput;
  private byte[] key;
  private Mac mac;
  private byte[] signature;

  public void setAlgorithm(int algorithm) throws Exception {
    if (algorithm != 13)
      throw new Exception("Unsupported HMAC algorithm: " + algorithm);
    this.algorithm = "HmacSHA256";
  }

  /** With hex output the signature is the hex text of the HMAC; else its raw bytes. */
  public void setHexOutput(boolean hexOutput) {
    this.hexOutput = hexOutput;
  }

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void update(byte[] data) throws Exception {
    // The Mac is created on the first update, so a key set before that call is the one used.
    if (mac == null) {
      mac = Mac.getInstance(algorithm);
      mac.init(new SecretKeySpec(key, algorithm));
    }
    mac.update(data);
  }

  public void finish() throws Exception {
    if (mac == null)
      update(new byte[0]);
    signature = mac.doFinal();
    mac = null;
    if (hexOutput)
      signature = StringUtils.getBytes(StringUtils.toHexString(signature).toLowerCase());
  }

  public byte[] getSignature() {
    return signature;
  }
}
