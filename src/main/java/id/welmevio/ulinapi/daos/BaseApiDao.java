/*
 * Carries the error state that API responses share: an explicit error message and an optional
 * diagnostic block, which getErrorMessage combines into one message or null.
 */
package id.welmevio.ulinapi.daos;

import java.io.Serializable;

public class BaseApiDao implements Serializable {

    private String errorMessage;
    private DiagnosticDao diagnostic;

    public BaseApiDao() {

    }

    /**
     * Stores err as the explicit message and leaves diagnostic null, so getErrorMessage returns
     * err.
     */
    public BaseApiDao(String error, String err) {
        this.errorMessage = err;
    }

    public DiagnosticDao getDiagnostic() {
        return diagnostic;
    }

    /**
     * The explicit message takes priority. With errorMessage "timeout" and diagnostic error_msgs
     * "bad key", it returns "timeout". If errorMessage is null, it falls back to error_msgs, and
     * it returns null when both are absent.
     */
    public String getErrorMessage() {

        if (errorMessage != null) {
            return errorMessage;
        }
        if (diagnostic != null && diagnostic.getError_msgs() != null) {
            return diagnostic.getError_msgs();
        }
        return null;
    }

    public void setErrorMessage(String errorMsg) {
        this.errorMessage = errorMsg;
    }

    /**
     * Inner (non-static) class, so each instance is tied to an enclosing BaseApiDao; it is
     * Serializable too, so a response that carries it can be serialized whole.
     */
    public class DiagnosticDao implements Serializable {
        private String unix_timestamp;
        private String lang;
        private String currency;
        private String status;
        private String error_msgs;

        public String getUnix_timestamp() {
            return unix_timestamp;
        }

        public String getLang() {
            return lang;
        }

        public String getCurrency() {
            return currency;
        }

        public String getStatus() {
            return status;
        }

        public String getError_msgs() {
            return error_msgs;
        }
    }


}
