package id.welmevio.ulinapi.daos;

import java.io.Serializable;

/**
 * Answer of the licence check: a status ("0" when the licence is refused) and the message to show.
 * Serializable so it can travel as an intent extra.
 */
public class PaymentDao implements Serializable {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
