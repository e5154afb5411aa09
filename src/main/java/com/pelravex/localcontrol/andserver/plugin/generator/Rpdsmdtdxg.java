package com.pelravex.localcontrol.andserver.plugin.generator;

/**
 * Declares no members, and being final it cannot be subclassed.
 */
public final class Rpdsmdtdxg {
}
