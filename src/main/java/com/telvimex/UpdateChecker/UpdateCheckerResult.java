package com.telvimex.UpdateChecker;

public interface UpdateCheckerResult {
    /** A newer version is out; update_url is where it is downloaded (may be blank). */
    void returnUpdatable(String update_url);

    /** The installed version is current, or the check could not tell. */
    void returnPassUpdate();
}
