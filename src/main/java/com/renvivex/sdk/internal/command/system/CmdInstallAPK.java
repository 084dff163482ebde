/*
 * Both constructors pass null first and label path "path" and replace "replace"; the second
 * inserts an installer string labelled "installer" between them, so pair order differs.
 */
package com.renvivex.sdk.internal.command.system;

import com.renvivex.sdk.internal.command.SDKCommand;

public class CmdInstallAPK extends SDKCommand {
    public CmdInstallAPK(String path, boolean replace) {
        super(null, "path", path, "replace", replace);
    }

    public CmdInstallAPK(String path, String installer, boolean replace) {
        super(null, "path", path, "installer", installer, "replace", replace);
    }
}
