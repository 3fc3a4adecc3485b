package com.telsarix.enginesdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * Holds the SMTP connection and message settings. The Context-based constructor also derives the
 * app name and creates the temp directory.
 */
public class SmtpConfig {

    final String tempDirName = "smtp_temp";

    final String tempDir;
    final String appName;
    final String host;
    final String username;
    final String password;
    final String sender;
    final String recipient;

    /**
     * Takes every value as given, with no temp subdirectory appended and no directory created.
     */
    SmtpConfig(@NonNull String appName, @NonNull String host, @NonNull String tempDir,
               @NonNull String username, @NonNull String password, @NonNull String sender, @NonNull String recipient) {
        this.appName = appName;
        this.host = host;
        this.tempDir = tempDir;
        this.username = username;
        this.password = password;
        this.sender = sender;
        this.recipient = recipient;
    }

    private SmtpConfig(@NonNull Context context, @NonNull String host, @NonNull String tempDir,
                       @NonNull String username, @NonNull String password, @Nullable String sender, @Nullable String recipient) {
        this.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        this.host = host;
        // The fixed "smtp_temp" subdirectory is always appended, so tempDir is never used directly
        // as the working folder.
        this.tempDir = tempDir + File.separator + tempDirName;
        // The mkdirs result is ignored; a directory that could not be created is noticed only when
        // it is first used.
        new File(this.tempDir).mkdirs();
        this.username = username;
        this.password = password;
        this.sender = sender;
        this.recipient = recipient;
    }

    protected static class  SmtpConfigBuilder {
        String host;
        String tempDir;
        String username;
        String password;
        Context context;
        String sender = null;
        String recipient = null;

        SmtpConfigBuilder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Requires host, tempDir, username and password. Sender and recipient may remain null.
         */
        SmtpConfig build() {
            if (context == null || host == null || tempDir == null || username == null || password == null)
                throw new IllegalStateException("Insufficient Properties.");

            return new SmtpConfig(context, host, tempDir, username, password, sender, recipient);
        }

        public SmtpConfigBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public SmtpConfigBuilder setTempDir(String tempDir) {
            this.tempDir = tempDir;
            return this;
        }

        public SmtpConfigBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        public SmtpConfigBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        SmtpConfigBuilder setSender(String sender) {
            this.sender = sender;
            return this;
        }

        SmtpConfigBuilder setRecipient(String recipient) {
            this.recipient = recipient;
            return this;
        }
    }
}
