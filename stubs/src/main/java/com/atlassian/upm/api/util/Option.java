// Stand-in for Jira: a value that may be missing.
package com.atlassian.upm.api.util;

import java.util.NoSuchElementException;

public class Option<T> {

    private final T value;

    private Option(T value) {
        this.value = value;
    }

    /**
     * Only none() exists here, so isDefined() is always false, unlike UPM's Option, which also
     * offers some().
     */
    public static <T> Option<T> none() {
        return new Option<>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException();
        }
        return value;
    }
}
