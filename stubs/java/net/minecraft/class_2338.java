// Stand-in for Minecraft's BlockPos (class_2338); not the real game.
package net.minecraft;

public final class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public long method_10063() {
        return method_10064(x, y, z);
    }

    /** 26 bits of x, 26 of z, 12 of y. */
    public static long method_10064(int x, int y, int z) {
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    public String method_23854() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(method_10063());
    }

    @Override
    public String toString() {
        // Prints BlockPos{1, 2, 3}, where the game labels each value, as in BlockPos{x=1, y=2,
        // z=3}.
        return "BlockPos{" + method_23854() + "}";
    }
}
