/*
 * Tinker entry class. The two strings must match the fully qualified names of the delegate and
 * loader classes.
 */
package com.norveza.controller.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class NorvezaApplicationShellApp extends TinkerApplication {

    public NorvezaApplicationShellApp() {
        super(15,
                "com.norveza.controller.app.NorvezaApplicationShellLike",
                "com.norveza.controller.app.CustomTinkerLoader",
                false);
    }

}
