package com.belnotec.adversdk.install;

import com.belnotec.adversdk.loader.AdInstallCallback;

/**
 * The result of installing an ad source for a splash: its controller, or why it failed (the
 * loader's {@link AdInstallCallback}, under the name the splash code uses).
 */
public interface InstallCallback extends AdInstallCallback {
}
