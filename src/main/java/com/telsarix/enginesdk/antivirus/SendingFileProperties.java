/*
 * Describes a file to send, a path and a file type, built through Builder. build() throws
 * IllegalArgumentException unless a path is set and the type is 0 or 1, so an instance from the
 * builder always satisfies both.
 */
package com.telsarix.enginesdk.antivirus;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

public class SendingFileProperties {
    String path;
    int fileType;

    private SendingFileProperties(Builder builder) {
        this.path = builder.path;
        this.fileType = builder.fileType;
    }

    public static class Builder {
        private String path = null;
        /**
         * The -1 default fails build(), so the caller must set the file type explicitly.
         */
        private int fileType = -1;

        public SendingFileProperties build() {
            if (this.path == null) {
                throw new IllegalArgumentException("SendingFileProperties path cannot be null.");
            }
            if (this.fileType != 0 && this.fileType != 1) {
                throw new IllegalArgumentException("SendingFileProperties fileType is invalid.");
            }
            return new SendingFileProperties(this);
        }

        public Builder setFileType(@IntRange(from = 0L, to = 1L) int fileType) {
            this.fileType = fileType;
            return this;
        }

        public Builder setPath(@NonNull String path) {
            this.path = path;
            return this;
        }
    }

    /**
     * Skips the builder checks: path stays null and fileType 0.
     */
    SendingFileProperties() {

    }
}
