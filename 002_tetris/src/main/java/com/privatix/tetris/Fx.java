package com.privatix.tetris;
// SKELETON: compiles only; the real class replaces this file.
import java.awt.Color;
public class Fx {
    public void clear() { }
    public boolean isActive() { return false; }
    public void shake(double s) { }
    public void spawnParticles(double x, double y, Color c, int count, String kind) { }
    public void spawnShockwave(double x, double y, Color c, double radius) { }
    public void hardDropTrail(double left, double width, int topRow, int bottomRow, Color c) { }
    public void lineFlash(int row, Color c) { }
    public void flashScreen(Color c, double strength) { }
    public void spawnFloatingText(double x, double y, String text, Color c) { }
    public void flashLevelUp() { }
}
