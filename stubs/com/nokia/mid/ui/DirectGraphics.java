/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no package registry serves. The project
 * only keeps a reference to it, so it declares no members.
 */
package com.nokia.mid.ui;

/**
 * Nokia's DirectGraphics declares drawing methods such as drawPixels; nothing here draws.
 */
public interface DirectGraphics
{
}
