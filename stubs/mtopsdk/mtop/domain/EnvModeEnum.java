/*
 * Stand-in for mtop's mtopsdk.mtop.domain.EnvModeEnum (the maker's gateway SDK, not fetched here).
 */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE, PREPARE, TEST
}
