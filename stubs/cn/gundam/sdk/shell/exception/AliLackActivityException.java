/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
    public AliLackActivityException() {
        super("no Activity given");
    }
}
