/*
 * Maps exceptions to small integer codes, either from a fully qualified class name or from a
 * thrown object. Both lookups compare the exact name against a fixed list of platform and library
 * exception names plus three SDK-specific names. Both return 0 when nothing matches. A subclass is
 * not given its parent's code. The SDK-specific names come from class literals in a static
 * initializer, so they always equal those classes' runtime names. The nested ExceptionCodes and
 * ExceptionClassNames repeat the same codes and names as constants, so any change must be made
 * there and in both lookup methods.
 */
package com.telsarix.enginesdk;

import com.telsarix.enginesdk.exception.PatchRequiredException;

class ExceptionCodeMapper {
    /**
     * A null name throws IllegalArgumentException. Any other string is compared with equals, so
     * matching is exact and case-sensitive. Example: "java.io.IOException" gives 8, while
     * "java.io.EOFException" gives 0 even though it extends IOException.
     */
    static int codeForClassName(String className) {
        if(className == null) {
            throw new IllegalArgumentException("Invalid param");
        } else if(className.equals("java.lang.IllegalStateException")) {
            return 1;
        } else if(className.equals("java.lang.IllegalArgumentException")) {
            return 2;
        } else if(className.equals("java.security.InvalidParameterException")) {
            return 3;
        } else if(className.equals("java.util.InvalidPropertiesFormatException")) {
            return 4;
        } else if(className.equals("java.lang.UnsupportedOperationException")) {
            return 5;
        } else if(className.equals("java.lang.NullPointerException")) {
            return 6;
        } else if(className.equals("java.lang.Exception")) {
            return 7;
        } else if(className.equals("java.io.IOException")) {
            return 8;
        } else if(className.equals("java.io.FileNotFoundException")) {
            return 9;
        } else if(className.equals("org.json.JSONException")) {
            return 10;
        } else if(className.equals("java.util.NoSuchElementException")) {
            return 11;
        } else if(className.equals("java.security.SignatureException")) {
            return 12;
        } else if(className.equals("java.security.NoSuchAlgorithmException")) {
            return 13;
        } else if(className.equals("java.io.UnsupportedEncodingException")) {
            return 14;
        } else if(className.equals("java.lang.InstantiationException")) {
            return 15;
        } else if(className.equals("java.lang.ExceptionInInitializerError")) {
            return 16;
        } else if(className.equals("android.os.RemoteException")) {
            return 17;
        } else if(className.equals("java.lang.RuntimeException")) {
            return 18;
        } else if(className.equals("java.lang.SecurityException")) {
            return 19;
        } else if(className.equals(ExceptionCodeMapper.ExceptionClassNames.INTEGRITY_EXCEPTION_NAME)) {
            return 100;
        } else if(className.equals(ExceptionCodeMapper.ExceptionClassNames.INVALID_DATA_EXCEPTION_NAME)) {
            return 101;
        } else {
            // The last known name maps to 102; any name not listed, including an empty string,
            // falls through to 0.
            return className.equals(ExceptionCodeMapper.ExceptionClassNames.PATCH_REQUIRED_EXCEPTION_NAME)?102:0;
        }
    }

    /**
     * A null throwable throws IllegalArgumentException. Otherwise the result matches
     * codeForClassName for the throwable's runtime class name. Example: an anonymous subclass of
     * RuntimeException has its own generated name and gets 0, not 18.
     */
    static int codeForThrowable(Throwable throwable) {
        if(throwable == null) {
            throw new IllegalArgumentException("Invalid param");
        } else {
            // getName returns the binary name, so a nested exception class appears with '$'
            // between outer and inner class. The static block builds the SDK names the same way,
            // so the two stay comparable.
            String className = throwable.getClass().getName();
            if(className.equals("java.lang.IllegalStateException")) {
                return 1;
            } else if(className.equals("java.lang.IllegalArgumentException")) {
                return 2;
            } else if(className.equals("java.security.InvalidParameterException")) {
                return 3;
            } else if(className.equals("java.util.InvalidPropertiesFormatException")) {
                return 4;
            } else if(className.equals("java.lang.UnsupportedOperationException")) {
                return 5;
            } else if(className.equals("java.lang.NullPointerException")) {
                return 6;
            } else if(className.equals("java.lang.Exception")) {
                return 7;
            } else if(className.equals("java.io.IOException")) {
                return 8;
            } else if(className.equals("java.io.FileNotFoundException")) {
                return 9;
            } else if(className.equals("org.json.JSONException")) {
                return 10;
            } else if(className.equals("java.util.NoSuchElementException")) {
                return 11;
            } else if(className.equals("java.security.SignatureException")) {
                return 12;
            } else if(className.equals("java.security.NoSuchAlgorithmException")) {
                return 13;
            } else if(className.equals("java.io.UnsupportedEncodingException")) {
                return 14;
            } else if(className.equals("java.lang.InstantiationException")) {
                return 15;
            } else if(className.equals("java.lang.ExceptionInInitializerError")) {
                return 16;
            } else if(className.equals("android.os.RemoteException")) {
                return 17;
            } else if(className.equals("java.lang.RuntimeException")) {
                return 18;
            } else if(className.equals("java.lang.SecurityException")) {
                return 19;
            } else if(className.equals(ExceptionCodeMapper.ExceptionClassNames.INTEGRITY_EXCEPTION_NAME)) {
                return 100;
            } else if(className.equals(ExceptionCodeMapper.ExceptionClassNames.INVALID_DATA_EXCEPTION_NAME)) {
                return 101;
            } else {
                return className.equals(ExceptionCodeMapper.ExceptionClassNames.PATCH_REQUIRED_EXCEPTION_NAME)?102:0;
            }
        }
    }

    /**
     * Named versions of the codes above. 0 means unmapped, 1 to 19 cover platform and library
     * exceptions, and 100 to 102 cover SDK exceptions. The lookup methods return literals and do
     * not read these constants, so the values must be kept in step by hand.
     */
    static class ExceptionCodes {
        static final int CODE_NONE = 0;
        static final int CODE_ILLEGAL_STATE = 1;
        static final int CODE_ILLEGAL_ARGUMENT = 2;
        static final int CODE_INVALID_PARAMETER = 3;
        static final int CODE_INVALID_PROPERTIES = 4;
        static final int CODE_UNSUPPORTED_OPERATION = 5;
        static final int CODE_NULL_POINTER = 6;
        static final int CODE_EXCEPTION = 7;
        static final int CODE_IO = 8;
        static final int CODE_FILE_NOT_FOUND = 9;
        static final int CODE_JSON = 10;
        static final int CODE_NO_SUCH_ELEMENT = 11;
        static final int CODE_SIGNATURE = 12;
        static final int CODE_NO_SUCH_ALGORITHM = 13;
        static final int CODE_UNSUPPORTED_ENCODING = 14;
        static final int CODE_INSTANTIATION = 15;
        static final int CODE_EXCEPTION_IN_INITIALIZER = 16;
        static final int CODE_REMOTE = 17;
        static final int CODE_RUNTIME = 18;
        static final int CODE_SECURITY = 19;
        static final int CODE_INTEGRITY = 100;
        static final int CODE_INVALID_DATA = 101;
        static final int CODE_PATCH_REQUIRED = 102;

        ExceptionCodes() {
        }
    }

    /**
     * The exception class names the lookups compare against. The first nineteen are literals; the
     * last three are filled in at class initialization.
     */
    static class ExceptionClassNames {
        static final String ILLEGAL_STATE_NAME = "java.lang.IllegalStateException";
        static final String ILLEGAL_ARGUMENT_NAME = "java.lang.IllegalArgumentException";
        static final String INVALID_PARAMETER_NAME = "java.security.InvalidParameterException";
        static final String INVALID_PROPERTIES_NAME = "java.util.InvalidPropertiesFormatException";
        static final String UNSUPPORTED_OPERATION_NAME = "java.lang.UnsupportedOperationException";
        static final String NULL_POINTER_NAME = "java.lang.NullPointerException";
        static final String EXCEPTION_NAME = "java.lang.Exception";
        static final String IO_EXCEPTION_NAME = "java.io.IOException";
        static final String FILE_NOT_FOUND_NAME = "java.io.FileNotFoundException";
        static final String JSON_EXCEPTION_NAME = "org.json.JSONException";
        static final String NO_SUCH_ELEMENT_NAME = "java.util.NoSuchElementException";
        static final String SIGNATURE_EXCEPTION_NAME = "java.security.SignatureException";
        static final String NO_SUCH_ALGORITHM_NAME = "java.security.NoSuchAlgorithmException";
        static final String UNSUPPORTED_ENCODING_NAME = "java.io.UnsupportedEncodingException";
        static final String INSTANTIATION_NAME = "java.lang.InstantiationException";
        static final String EXCEPTION_IN_INITIALIZER_NAME = "java.lang.ExceptionInInitializerError";
        static final String REMOTE_EXCEPTION_NAME = "android.os.RemoteException";
        static final String RUNTIME_EXCEPTION_NAME = "java.lang.RuntimeException";
        static final String SECURITY_EXCEPTION_NAME = "java.lang.SecurityException";
        /**
         * These three are not compile-time constants. They are assigned in the static block below,
         * so they are only set once this class has been initialized.
         */
        static final String INTEGRITY_EXCEPTION_NAME;
        static final String INVALID_DATA_EXCEPTION_NAME;
        static final String PATCH_REQUIRED_EXCEPTION_NAME;

        ExceptionClassNames() {
        }

        static {
            // Class.getName yields the '$'-separated binary name of a nested class, matching what
            // getClass().getName() returns for a thrown instance.
            INTEGRITY_EXCEPTION_NAME = SDKVerify.IntegrityException.class.getName();
            INVALID_DATA_EXCEPTION_NAME = SDKVerify.InvalidDataException.class.getName();
            PATCH_REQUIRED_EXCEPTION_NAME = PatchRequiredException.class.getName();
        }
    }
}
