/*
 * Holds the options of a signature request, assembled through the nested builder, which checks
 * that a signature-enabled request has a random string, a handler and a timeout runnable before
 * the private constructor copies its fields. Boolean options are kept as 0 or 1 ints and read back
 * through the is- methods. The package-private no-argument constructor skips the builder, its
 * defaults and its checks.
 */
package com.telsarix.enginesdk;

import android.os.Handler;

import androidx.annotation.IntRange;

public class SignatureRequest {
    /**
     * Starts as true so an instance from the no-argument constructor is enabled, while its other
     * fields stay zero or null.
     */
    boolean enabled = true;
    int timeout;
    int flag;
    private int signatureFlag;
    String[] tags;
    private int timeoutMillis;
    Handler handler;
    boolean debug;
    private String random;
    private Runnable timeOutRunnable;
    private int mode;
    int priority;
    static SignatureRequest instance;

    int offsetX = 0;
    int offsetY = 0;

    public boolean isFlag() {
        return flag == 1;
    }

    public Handler getHandler() {
        return handler;
    }

    String message = null;

    String getMessage() {
        return message;
    }

    public int getTimeout() {
        return timeout;
    }

    public String[] getTags() {
        return tags;
    }

    public int getPriority() {
        return priority;
    }

    public String getRandom() {
        return random;
    }

    public boolean isSignatureEnabled() {
        return signatureFlag > 0;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public Runnable getTimeOutRunnable() {
        return timeOutRunnable;
    }

    public boolean isMode() {
        return mode == 1;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Offsets are kept only when flag is 1; otherwise both become 0, e.g. setOffset(4, 7) on a
     * request built with setFlag(false) leaves 0, 0.
     */
    public void setOffset(int offsetX, int offsetY) {
        if (isFlag()) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        } else {
            this.offsetX = 0;
            this.offsetY = 0;
        }
    }

    private SignatureRequest(SignatureRequestBuilder builder) {
        handler = builder.handler;
        debug = builder.debug;
        timeout = builder.timeout;
        tags = builder.tags;
        mode = builder.mode;
        signatureFlag = builder.signatureEnabled ? 1 : 0;
        random = builder.random;
        timeoutMillis = builder.timeoutMillis;
        timeOutRunnable = builder.timeOutRunnable;
        enabled = builder.enabled;
        // Priority ignores the builder and is -17 for every built request; the no-argument
        // constructor leaves it 0.
        priority = -17;
        flag = builder.flag ? 1 : 0;
        message = builder.message;
    }

    SignatureRequest() {
    }

    public static class SignatureRequestBuilder {
        private boolean debug = false;
        /**
         * Builder defaults: timeout 600, timeoutMillis 10000, mode 1 so isMode is true unless
         * setMode(false) is called, and signature checks off.
         */
        private int timeout = 600;
        private String[] tags = null;
        private int mode = 1;
        private boolean signatureEnabled = false;
        private String random = null;
        Handler handler;
        private int timeoutMillis = 10000;
        private Runnable timeOutRunnable = null;
        private boolean enabled = true;
        private boolean flag = false;
        private String message = null;
        public SignatureRequestBuilder setFlag(boolean flag) {
            this.flag = flag;
            return this;
        }
        public SignatureRequestBuilder() {
        }

        public SignatureRequestBuilder setHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public SignatureRequestBuilder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * The three null checks run only after setSignatureEnabled(true); otherwise random,
         * handler and the runnable may all stay null. The first missing value, checked in the
         * order random, handler, runnable, throws InstantiationException.
         */
        public SignatureRequest build() throws InstantiationException {
            if (signatureEnabled) {
                if (this.random == null) {
                    throw new InstantiationException("random is null for signature, set random string");
                }
                if (this.handler == null) {
                    throw new InstantiationException("handler is null for signature, set handler");

                }
                if (this.timeOutRunnable == null) {
                    throw new InstantiationException("timeOutRunnable is null for signature, set timeOutRunnable");
                }
            }
            return new SignatureRequest(this);
        }

        public SignatureRequestBuilder setMessage(String message) {
            this.message = message;
            return this;
        }


        public SignatureRequestBuilder setTimeout(@IntRange(from = 5L, to = 600L) int timeout) {
            if (timeout < 5) {
                this.timeout = 5;
            } else if (timeout > 600) {
                this.timeout = 600;
            } else {
                this.timeout = timeout;
            }
            return this;
        }

        public SignatureRequestBuilder setRandom(String random) {
            this.random = random;
            return this;
        }

        public SignatureRequestBuilder setSignatureEnabled(boolean signatureEnabled) {
            this.signatureEnabled = signatureEnabled;
            return this;
        }

        public SignatureRequestBuilder setTags(String[] tags) {
            this.tags = tags;
            return this;
        }

        /**
         * Converts to milliseconds, e.g. 15 gives 15000; it is independent of setTimeout, which
         * sets the separate timeout field.
         */
        public SignatureRequestBuilder setTimeoutSeconds(int timeoutSeconds) {
            this.timeoutMillis = timeoutSeconds * 1000;
            return this;
        }

        public SignatureRequestBuilder setTimeOutRunnable(Runnable timeOutRunnable) {
            this.timeOutRunnable = timeOutRunnable;
            return this;
        }

        /**
         * Stored as 1 or 0 and read back by isMode.
         */
        public SignatureRequestBuilder setMode(boolean mode) {
            this.mode = mode ? 1 : 0;
            return this;
        }

        public SignatureRequestBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }
}
