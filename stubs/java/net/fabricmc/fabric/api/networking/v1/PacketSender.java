// Stand-in for Fabric API's PacketSender; not the real Fabric API. Nothing is sent: the type is only handed on.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
