package com.belnotec.adversdk.loader;

/**
 * The result of installing an ad source's controller: the controller, or why it failed (the
 * loader's {@link AdInstallCallback}, under the name the banner code uses).
 */
public interface AdControllerInstallCallback extends AdInstallCallback {
}
