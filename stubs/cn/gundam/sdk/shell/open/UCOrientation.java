/* Stand-in for the UC game SDK (sign-in and billing). */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
