/*
 * Stand-in for QuickReturn's QuickReturnType (com.etiennelawlor.quickreturn.library.enums): which
 * views the quick-return listener moves. Only the value the app uses.
 */
package com.etiennelawlor.quickreturn.library.enums;

public enum QuickReturnType {
    /** Both the header and the footer slide out and back. */
    BOTH
}
