/* Stand-in for the Paper API (org.bukkit): only the members this project calls. Not the real Paper code. */
package org.bukkit;

/** A position with a facing, in one world. */
public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;
    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0f, 0f); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setY(double y) { this.y = y; }
    public float getYaw() { return yaw; }
    public float getPitch() { return pitch; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    /**
     * Unlike Paper, whose distance throws IllegalArgumentException for a null location or one in
     * another world, this stub ignores the worlds and measures straight across.
     */
    public double distance(Location o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return Math.sqrt(dx * dx + dy * dy + dz * dz); }
    @Override public Location clone() {
        try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }
    @Override public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z + ",yaw=" + yaw + ",pitch=" + pitch + "}";
    }
}
