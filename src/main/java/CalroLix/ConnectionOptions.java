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
    return toLong(getOption(1),
                                   0L);
  }

  /**
   * Get the Limit option parameter.
   * @return Option parameter.
   */
  public long getLimit() {
    return toLong(getOption(2),
                                   0L);
  }

  /**
   * Get the Secure option parameter.
   * @return Option parameter.
   */
  public boolean isSecure() {
    return toBoolean(getOption(3), false);
  }

  /**
   * Get the option settings.
   * @return An option buffer containing the options.
   */
  public ValueBuffer getOptions() {
    ValueBuffer vb = new ValueBuffer();
    // A new ValueBuffer is built from slot 4 on every call.
    vb.load(getOption(4));
    return vb;
  }

  /**
   * Is the Limit option currently active?
   * @return <code>true</code> if the limit option is enabled.
   */
  public boolean isLimitSet() {
    return isOptionSet(2);
  }

  /**  Set the Enabled flag */
  public void setEnabled(boolean enabled) {
    setOption(fromBoolean(enabled), 0);
  }

  /** Set the Timeout value */
  public void setTimeout(long flag) {
    setOption(fromLong(flag), 1);
  }

  /**  Set the Secure flag */
  public void setSecure(boolean secure) {
    setOption(fromBoolean(secure), 3);
  }

  /** Set the options.  */
  public void setOptions(ValueBuffer opts) {
    setOption(opts, 4);
  }

    /**
     * Sets the Strict flag in slot 5; the constructor turns it on.
     */
    public void setStrict(boolean doStrict) {
    setOption(fromBoolean(doStrict), 5);
  }

    /**
   * Create connection options with the default flags and mask,
   * and strict mode enabled.
   */
  public ConnectionOptions() {
    setFlags(createFlags(21L));
    setMask(192);
    setStrict(true);
  }
}
