// Stand-in for the game's options (intermediary name class_315).
package net.minecraft;

public class class_315 {
}
