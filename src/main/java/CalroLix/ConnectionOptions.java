package CalroLix;

/**
 * Represents the option settings for a connection to the database.
 */
class ConnectionOptions extends OptionBase {

  /**
   * Get the Timeout option value.
   * @return Option value.
   */
  public long getTimeout() {
    // Slot indices must stay in step with the setters: 0 Enabled, 1 Timeout, 2 Limit, 3 Secure, 4
    // option buffer, 5 Strict.
    return readLong(slot(1),
                                   0L);
  }

  /**
   * Get the Limit option parameter.
   * @return Option parameter.
   */
  public long getLimit() {
    return readLong(slot(2),
                                   0L);
  }

  /**
   * Get the Secure option parameter.
   * @return Option parameter.
   */
  public boolean isSecure() {
    return readBoolean(slot(3), false);
  }

  /**
   * Get the option settings.
   * @return An option buffer containing the options.
   */
  public ValueBuffer getOptions() {
    ValueBuffer vb = new ValueBuffer();
    // A new ValueBuffer is built from slot 4 on every call.
    vb.load(slot(4));
    return vb;
  }

  /**
   * Is the Limit option currently active?
   * @return <code>true</code> if the limit option is enabled.
   */
  public boolean isLimitSet() {
    return hasOption(2);
  }

  /**  Set the Enabled flag */
  public void setEnabled(boolean enabled) {
    writeOption(encodeBoolean(enabled), 0);
  }

  /** Set the Timeout value */
  public void setTimeout(long timeout) {
    writeOption(encodeLong(timeout), 1);
  }

  /**  Set the Secure flag */
  public void setSecure(boolean secure) {
    writeOption(encodeBoolean(secure), 3);
  }

  /** Set the options.  */
  public void setOptions(ValueBuffer opts) {
    writeOption(opts, 4);
  }

    /**
     * Sets the Strict flag in slot 5; the constructor turns it on.
     */
    public void setStrict(boolean doStrict) {
    writeOption(encodeBoolean(doStrict), 5);
  }

    /**
   * Create connection options with the default flags and mask,
   * and strict mode enabled.
   */
  public ConnectionOptions() {
    setHeader(encodeWideLong(21L));
    setTagClass(192);
    setStrict(true);
  }
}
