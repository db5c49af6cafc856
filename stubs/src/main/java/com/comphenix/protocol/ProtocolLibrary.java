// Stand-in for ProtocolLib.
package com.comphenix.protocol;

import org.bukkit.Bukkit;

public class ProtocolLibrary {

    // The host is the protocol manager.
    public static ProtocolManager getProtocolManager() {
        return (ProtocolManager) Bukkit.getServer();
    }
}
